package com.netease.nim.uikit.common.activity;

/** Stand-in for the NIM UIKit's title-bar options: title string and navigation icon resources (0 = none). */
public class ToolBarOptions {
    public int titleId;
    public int navigateId;
}
