/*
 * Holds shared key strings and two tenant checks that read the current login from AppData;
 * isShowIM combines its own tenant test with shapYard and FlavorConfig.privateService.
 */
package com.dalvomex.hap.fv.utils;

import com.dalvomex.hap.fv.base.AppData;
import com.dalvomex.hap.fv.login.business.LoginInfo;
import com.dalvomex.hap.fv.netkit.FlavorConfig;

/**
 * 常量定义
 */

public class Constant {

    public static final String INDUSTRY = "industry";

    public static final String NICKNAME = "nick_name";

    public static final String USER_PHONE = "phone";

    public static final String USER_PASSWORD = "password";

    public static final String TENANTID = "tenantid";

    public static final String TEST_SELECTOR="test_selector";

    /**
     * 租户ID为1、不是私有化部署并且不是bhcc租户时显示IM。
     */
    public static boolean isShowIM() {
        LoginInfo loginInfo = AppData.getInstance().getLoginInfo();
        if (loginInfo != null) {
            // Once a login exists, getTenantVO() must be non-null, and the tenant id must be
            // non-null because the comparison with 1 unboxes the Long.
            Long tenantid = loginInfo.getTenantVO().getTenantid();
            if (tenantid == 1) {
                // With the flags in FlavorConfig fixed to false, the result here rests on shapYard
                // alone.
                if (!FlavorConfig.privateService() && !shapYard()) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean shapYard() {
        LoginInfo loginInfo = AppData.getInstance().getLoginInfo();
        boolean isBhcc = false;
        if (loginInfo != null) {
            String tenantCode = loginInfo.getTenantVO().getTenantcode();
            // Putting the literal first keeps a null tenant code from throwing; it simply counts
            // as not bhcc, as does having no login.
            if ("bhcc".equals(tenantCode)) {
                isBhcc = true;
            }
        }
        return isBhcc;
    }
}
