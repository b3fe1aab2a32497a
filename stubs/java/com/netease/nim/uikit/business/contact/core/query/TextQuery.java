package com.netease.nim.uikit.business.contact.core.query;

/** Stand-in for the NIM UIKit's text query. */
public class TextQuery {
    public final String text;

    public TextQuery(String text) {
        this.text = text;
    }
}
