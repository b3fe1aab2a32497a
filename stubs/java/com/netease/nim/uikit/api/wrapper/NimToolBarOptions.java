package com.netease.nim.uikit.api.wrapper;

import com.netease.nim.uikit.common.activity.ToolBarOptions;

/** Stand-in for the NIM UIKit's default title-bar options. */
public class NimToolBarOptions extends ToolBarOptions {
}
