package com.netease.nim.uikit.common.util.storage;

/** Stand-in for the NIM UIKit's storage kinds, each a folder. */
public enum StorageType {
    TYPE_VIDEO("video");

    final String folder;

    StorageType(String folder) {
        this.folder = folder;
    }
}
