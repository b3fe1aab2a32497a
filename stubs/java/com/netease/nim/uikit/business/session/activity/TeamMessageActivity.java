package com.netease.nim.uikit.business.session.activity;

/** Stand-in for the NIM UIKit's team chat. */
public class TeamMessageActivity extends BaseMessageActivity {
}
