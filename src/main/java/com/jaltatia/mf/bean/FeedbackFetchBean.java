/*
 * Pairs an error code with a result object holding the unread count and messages.
 */
package com.jaltatia.mf.bean;

/**
 * 获取问题反馈消息初始的相关Bean
 */
public class FeedbackFetchBean {
    public int error_code;
    public FeedbackFetchResultBean result;
}
