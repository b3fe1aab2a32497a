package com.netease.nim.uikit.business.contact.core.query;

import com.netease.nim.uikit.business.contact.core.item.AbsContactItem;

import java.util.List;

/** Stand-in for the NIM UIKit's source of contact-list items for a query (null: everything). */
public interface IContactDataProvider {
    List<AbsContactItem> provide(TextQuery query);
}
