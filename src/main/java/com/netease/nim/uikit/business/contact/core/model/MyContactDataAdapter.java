/*
 * Adapter variant that lets the base class add its bottom items first, then cuts every group that
 * has a head and more than three items down to its first three. It then appends a BottomItem whose
 * type tag depends on the item type of the group's first row.
 */
package com.netease.nim.uikit.business.contact.core.model;

import android.content.Context;

import com.netease.nim.uikit.business.contact.core.item.BottomItem;
import com.netease.nim.uikit.business.contact.core.query.IContactDataProvider;

import java.util.List;

public class MyContactDataAdapter extends ContactDataAdapter {
    public MyContactDataAdapter(Context context, ContactGroupStrategy groupStrategy, IContactDataProvider dataProvider) {
        super(context, groupStrategy, dataProvider);
    }

    @Override
    protected void addBottomItem(AbsContactDataList datas) {
        super.addBottomItem(datas);
        List<AbsContactDataList.Group> groups = datas.getGroups();
        for (AbsContactDataList.Group group : groups) {
            // Groups without a head, or with three or fewer items, are left as they are.
            if (group.getHead() != null && group.getItems() != null && group.getItems().size() > 3) {
                // keep only the first three items and append a "see more" row
                while (group.getItems().size() > 3) {
                    // Removing index 3 again and again drops the tail one item at a time; a
                    // six-item group loops three times.
                    group.getItems().remove(3);
                }
                // The first remaining row picks the tag: 1 gives FRIEND, 2 gives TEAM, 4 gives
                // MSG. Any other type is still trimmed but gets no bottom row; for example, five
                // items of type 3 end as three items with nothing appended.
                switch (group.getItems().get(0).getItemType()) {
                    case 1:
                        group.getItems().add(new BottomItem("查看更多联系人", "FRIEND"));
                        break;
                    case 2:
                        group.getItems().add(new BottomItem("查看更多我的群组", "TEAM"));
                        break;
                    case 4:
                        group.getItems().add(new BottomItem("查看更多聊天记录", "MSG"));
                        break;
                }
            }
        }

    }
}
