/*
 * Wraps a User in an anonymous IContact that reads the user's fields each time a getter is called
 * and always reports the Friend contact type.
 */
package com.netease.nim.uikit.business.contact.core.util;

import com.dalvomex.hap.plugin.android.personselector.entity.User;
import com.netease.nim.uikit.business.contact.core.model.IContact;

public class UserContactHelper {
    public static IContact makeContactFromUserInfo(final User userInfo) {
        return new IContact() {
            @Override
            public String getContactId() {
                // String concatenation turns the numeric user id into its text form, so 42 becomes
                // "42".
                return userInfo.getUserid() + "";
            }

            @Override
            public int getContactType() {
                return IContact.Type.Friend;
            }

            @Override
            public String getDisplayName() {
                return userInfo.getUsername();
            }

            @Override
            public int getIs_active() {
                // Any exception from getCu_is_active is printed and swallowed, and the method then
                // returns the default 0.
                int is_active = 0;
                try {
                    is_active = userInfo.getCu_is_active();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return is_active;
            }

            @Override
            public String getOrgName() {
                return userInfo.getOrgname();
            }
        };
    }
}
