/*
 * Single-method callback receiving a Context and the Team it concerns.
 */
package com.netease.nim.uikit.api.model.team;

import android.content.Context;

import com.netease.nimlib.sdk.team.model.Team;

public interface OnAddTeamMemberListener {
    void onAddTeamMember(Context context, Team team);
}
