/*
 * Result wrapper whose only field is a CloudStatus, which nests RouterClientInfo.
 */
package com.jaltatia.mf.bean.entity;

public class RouterConnectWithCloudStatusResult {
    public CloudStatus cloud_status;
}
