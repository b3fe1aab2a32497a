package com.dalvomex.hap.fv.im.reminder;

/**
 * Keeps the unread total of the IM conversations, as the conversation list reports it.
 */
public class ReminderManager {

    private static final ReminderManager instance = new ReminderManager();

    private int sessionUnreadNum;

    public static ReminderManager getInstance() {
        return instance;
    }

    public void updateSessionUnreadNum(int unreadNum) {
        sessionUnreadNum = unreadNum;
    }

    public int getSessionUnreadNum() {
        return sessionUnreadNum;
    }
}
