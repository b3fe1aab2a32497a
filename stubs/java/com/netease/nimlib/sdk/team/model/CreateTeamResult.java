package com.netease.nimlib.sdk.team.model;

/** Stand-in for NIM's answer to creating a team. */
public class CreateTeamResult {
    private final Team team;

    public CreateTeamResult(Team team) {
        this.team = team;
    }

    public Team getTeam() {
        return team;
    }
}
