/*
 * Keeps id, name and members as given; the count is members.size().
 */
package com.netease.nimlib.sdk.team.model;

import java.util.List;

/** Stand-in for NIM's team: id, name and member accounts (the creator first). */
public class Team {
    private final String id;
    private final String name;
    private final List<String> members;

    public Team(String id, String name, List<String> members) {
        this.id = id;
        this.name = name;
        this.members = members;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<String> getMembers() {
        return members;
    }

    public int getMemberCount() {
        return members.size();
    }
}
