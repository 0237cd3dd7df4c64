/*
 * Unread message count plus the message list, which stays null until assigned.
 */
package com.jaltatia.mf.bean;

import java.util.List;

public class FeedbackFetchResultBean {
    public int unread;
    public List<FeedbackMsgItemBean> fbMsgs;
}
