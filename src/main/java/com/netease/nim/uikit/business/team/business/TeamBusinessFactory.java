/*
 * Maps a backend type code to a TeamBusinessInterface implementation: TYPE_NIM yields a new
 * NimTeamBusiness, and any other code yields null.
 */
package com.netease.nim.uikit.business.team.business;

/**
 * 创建群聊业务的工厂类
 */

public class TeamBusinessFactory {
    public static final int TYPE_NIM = 0x00000001;

    public static TeamBusinessInterface createTeamBusiness(int type){
        TeamBusinessInterface business = null;

        switch (type){
            case TYPE_NIM:
                business = new NimTeamBusiness();
                break;
        }

        return business;
    }
}
