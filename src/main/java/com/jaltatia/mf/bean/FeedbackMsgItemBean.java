/*
 * One feedback message with a sender code and time; it orders by time so lists can be sorted.
 */
package com.jaltatia.mf.bean;

public class FeedbackMsgItemBean implements Comparable<FeedbackMsgItemBean> {
    public int from;
    public int time;
    public String msg;

    public FeedbackMsgItemBean(String msg,int from, int time) {
        this.msg = msg;
        this.from = from;
        this.time = time;
    }

    @Override
    public int compareTo(FeedbackMsgItemBean another) {
        if (this.time < another.time) {
            return -1;
        } else if (this.time == another.time) {
            return 0;
        }
        return 1;
    }
}
