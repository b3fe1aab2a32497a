/*
 * Declares the team operations an implementation must provide: looking up a user and teams,
 * creating, dismissing and leaving teams, and managing members and ownership. Methods that return
 * a value give their result directly, while the rest report their outcome through SDK request
 * callbacks instead of return values.
 */
package com.netease.nim.uikit.business.team.business;

import com.dalvomex.hap.plugin.android.personselector.entity.User;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;
import com.netease.nimlib.sdk.team.model.Team;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface TeamBusinessInterface {

    User qureyUser(String account);

    List<Team> queryTeamList();

    int queryTeamListCount();

    /**
     * Callback variant of queryTeamList: the list arrives through the RequestCallback rather than
     * as a return value.
     */
    void queryTeamList(RequestCallback<List<Team>> callback);

    void createTeam(Map<TeamFieldEnum, Serializable> fields, List<String> accounts, RequestCallback<CreateTeamResult> callback);

    void queryMemberList(String teamId, RequestCallbackWrapper callback);

    void dismissTeam(String teamId, RequestCallback callback);

    void quitTeam(String teamId, RequestCallback callback);

    void addMembers(String teamId, List<String> accounts, RequestCallback<List<String>> callback);

    void removeMembers(String teamId, List<String> accounts, RequestCallback callback);

    void removeMember(String teamId, String account, RequestCallback callback);

    void transferTeam(String teamId, String account, boolean isLeave, RequestCallback callback);
}
