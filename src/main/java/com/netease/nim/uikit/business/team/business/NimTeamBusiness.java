/*
 * Implements TeamBusinessInterface on the NIM TeamService. Listing teams and creating a team go to
 * the SDK; every other operation throws UnsupportedOperationException with one shared message. The
 * list methods work synchronously, and even the callback form answers on the caller's thread
 * before it returns.
 */
package com.netease.nim.uikit.business.team.business;

import com.dalvomex.hap.plugin.android.personselector.entity.User;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;
import com.netease.nimlib.sdk.team.model.Team;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 群聊业务的 NIM 实现：查询登录帐号的群、创建群(创建者为群主)。其余操作应用未用到，调用即报不支持。
 */
public class NimTeamBusiness implements TeamBusinessInterface {

    @Override
    public List<Team> queryTeamList() {
        // Uses the blocking query, which returns the list directly rather than through a callback.
        return NIMClient.getService(TeamService.class).queryTeamListBlock();
    }

    @Override
    public int queryTeamListCount() {
        // Fetches the whole list again to count it; no count is kept.
        return queryTeamList().size();
    }

    @Override
    public void queryTeamList(RequestCallback<List<Team>> callback) {
        // Calls onSuccess before returning and never calls onFailed or onException.
        callback.onSuccess(queryTeamList());
    }

    @Override
    public void createTeam(Map<TeamFieldEnum, Serializable> fields, List<String> accounts, RequestCallback<CreateTeamResult> callback) {
        // The only asynchronous operation here: the SDK call's result goes straight to the given
        // callback. fields sets the new team's properties, such as TeamFieldEnum.Name, and
        // accounts lists the other members.
        NIMClient.getService(TeamService.class).createTeam(fields, accounts).setCallback(callback);
    }

    @Override
    public User qureyUser(String account) {
        // This and each method below throw at once and never call their callbacks, so callers must
        // not reach them through this implementation.
        throw unsupported();
    }

    @Override
    public void queryMemberList(String teamId, RequestCallbackWrapper callback) {
        throw unsupported();
    }

    @Override
    public void dismissTeam(String teamId, RequestCallback callback) {
        throw unsupported();
    }

    @Override
    public void quitTeam(String teamId, RequestCallback callback) {
        throw unsupported();
    }

    @Override
    public void addMembers(String teamId, List<String> accounts, RequestCallback<List<String>> callback) {
        throw unsupported();
    }

    @Override
    public void removeMembers(String teamId, List<String> accounts, RequestCallback callback) {
        throw unsupported();
    }

    @Override
    public void removeMember(String teamId, String account, RequestCallback callback) {
        throw unsupported();
    }

    @Override
    public void transferTeam(String teamId, String account, boolean isLeave, RequestCallback callback) {
        throw unsupported();
    }

    private static UnsupportedOperationException unsupported() {
        // Returned rather than thrown, so each caller writes throw unsupported() and the method
        // visibly ends there.
        return new UnsupportedOperationException("群业务未实现此操作");
    }
}
