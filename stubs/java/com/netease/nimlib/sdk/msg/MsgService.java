package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.CloudCall;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.search.model.MsgIndexRecord;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for NIM's MsgService, with the in-memory cloud's messages: each account has its own store, oldest first.
 * A message sent goes into the stores of the sender and of the other party (P2P) or of every team member, and counts
 * as unread for each receiver until that account clears the session's unread count. The logged-in account's recent
 * contacts (one per session with messages, newest first) and its full-text search come from its store; every change
 * to them is told to MsgServiceObserve's recent-contact observers. Sending needs a login (else code 408) and an
 * existing team (else 404).
 */
public class MsgService {
    private final Map<String, List<IMMessage>> stores = new HashMap<>();
    private final Map<String, Integer> unread = new HashMap<>();

    public InvocationFuture<Void> sendMessage(IMMessage msg) {
        String me = NIMClient.getAccount();
        CloudCall<Void> call = new CloudCall<>();
        if (me == null) return call.answer(408, null);
        boolean team = msg.getSessionType() == SessionTypeEnum.Team;
        Team t = team ? NIMClient.getService(TeamService.class).queryTeamBlock(msg.getSessionId()) : null;
        if (team && t == null) return call.answer(404, null);
        store(me).add(msg);
        for (String a : new LinkedHashSet<>(team ? t.getMembers() : Arrays.asList(msg.getSessionId()))) {
            if (a.equals(me)) continue;
            IMMessage copy = msg.copyFor(team ? msg.getSessionId() : me);
            store(a).add(copy);
            unread.merge(key(a, copy.getSessionId(), copy.getSessionType()), 1, Integer::sum);
        }
        changed();
        return call.answer(200, null);
    }

    /** The logged-in account's messages of a session, oldest first. */
    public List<IMMessage> queryMessageListBlock(String sessionId, SessionTypeEnum type) {
        List<IMMessage> list = new ArrayList<>();
        for (IMMessage m : store(NIMClient.getAccount())) if (m.isIn(sessionId, type)) list.add(m);
        return list;
    }

    public List<IMMessage> queryMessageListByUuidBlock(List<String> uuids) {
        List<IMMessage> list = new ArrayList<>();
        for (IMMessage m : store(NIMClient.getAccount())) if (uuids.contains(m.getUuid())) list.add(m);
        return list;
    }

    public void clearChattingHistory(String sessionId, SessionTypeEnum type) {
        String me = NIMClient.getAccount();
        store(me).removeIf(m -> m.isIn(sessionId, type));
        unread.remove(key(me, sessionId, type));
        changed();
    }

    public void clearUnreadCount(String sessionId, SessionTypeEnum type) {
        if (unread.remove(key(NIMClient.getAccount(), sessionId, type)) != null) changed();
    }

    /** The logged-in account's sessions, newest first. */
    public List<RecentContact> queryRecentContactsBlock() {
        String me = NIMClient.getAccount();
        Map<String, RecentContact> recent = new LinkedHashMap<>();
        List<IMMessage> all = new ArrayList<>(store(me));
        Collections.reverse(all);
        for (IMMessage m : all) {
            String k = key(me, m.getSessionId(), m.getSessionType());
            if (!recent.containsKey(k)) recent.put(k, new RecentContact(m, unread.getOrDefault(k, 0)));
        }
        return new ArrayList<>(recent.values());
    }

    /** Full-text search of the logged-in account's messages: one record per session, newest first. */
    public List<MsgIndexRecord> searchAllSessionBlock(String query) {
        Map<String, List<IMMessage>> hits = new LinkedHashMap<>();
        for (IMMessage m : search(query, null, null)) hits.computeIfAbsent(m.getSessionType() + "\n" + m.getSessionId(), k -> new ArrayList<>()).add(m);
        List<MsgIndexRecord> records = new ArrayList<>();
        for (List<IMMessage> l : hits.values()) records.add(new MsgIndexRecord(l.get(0), l.size(), query));
        return records;
    }

    /** The messages of one session that hold the query, newest first. */
    public List<IMMessage> searchSessionBlock(String query, SessionTypeEnum type, String sessionId) {
        return search(query, sessionId, type);
    }

    private List<IMMessage> search(String query, String sessionId, SessionTypeEnum type) {
        List<IMMessage> list = new ArrayList<>();
        String q = query.toLowerCase();
        for (IMMessage m : store(NIMClient.getAccount()))
            if ((sessionId == null || m.isIn(sessionId, type)) && m.getContent() != null && m.getContent().toLowerCase().contains(q)) list.add(0, m);
        return list;
    }

    private List<IMMessage> store(String account) {
        if (account == null) return new ArrayList<>();
        return stores.computeIfAbsent(account, a -> new ArrayList<>());
    }

    private static String key(String account, String sessionId, SessionTypeEnum type) {
        return account + "\n" + type + "\n" + sessionId;
    }

    private void changed() {
        NIMClient.getService(MsgServiceObserve.class).tell(queryRecentContactsBlock());
    }
}
