package com.dalvomex.hap.plugin.weex.photoSelector.entity;

import java.util.ArrayList;

/**
 * An album of the picker: the media of one folder, or of all.
 */
public class Folder {
    public final String name;
    public final ArrayList<Media> medias = new ArrayList<>();

    public Folder(String name) {
        this.name = name;
    }
}
