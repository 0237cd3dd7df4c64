package com.jaltatia.mf.service;

/**
 * Action and permission of the router-status broadcasts, which are the push-message broadcasts
 * of BasePushService.
 */
public class ServiceConstants {
    /**
     * Aliases: changing BasePushService's action or permission changes these too.
     */
    public static final String ROUTER_STATUS_ACTION = BasePushService.msgBroadcastAction;
    public static final String BROADCAST_PERMISSION = BasePushService.pushPermission;
}
