package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.CloudCall;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;
import com.netease.nimlib.sdk.team.model.Team;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for NIM's TeamService, with the in-memory cloud's teams. Creating one needs a login (else code 408) and a
 * name (else 414); its members are the creator, then the given accounts. Ids count up from 100001.
 */
public class TeamService {
    private final Map<String, Team> teams = new LinkedHashMap<>();

    public InvocationFuture<CreateTeamResult> createTeam(Map<TeamFieldEnum, Serializable> fields, List<String> members) {
        String me = NIMClient.getAccount();
        Serializable name = fields.get(TeamFieldEnum.Name);
        CloudCall<CreateTeamResult> call = new CloudCall<>();
        if (me == null) return call.answer(408, null);
        if (name == null || name.toString().trim().isEmpty()) return call.answer(414, null);
        Set<String> all = new LinkedHashSet<>();
        all.add(me);
        all.addAll(members);
        Team t = new Team(String.valueOf(100001 + teams.size()), name.toString(), new ArrayList<>(all));
        teams.put(t.getId(), t);
        return call.answer(200, new CreateTeamResult(t));
    }

    public Team queryTeamBlock(String teamId) {
        return teams.get(teamId);
    }

    /** The teams of the logged-in account. */
    public List<Team> queryTeamListBlock() {
        List<Team> list = new ArrayList<>();
        for (Team t : teams.values()) if (t.getMembers().contains(NIMClient.getAccount())) list.add(t);
        return list;
    }
}
