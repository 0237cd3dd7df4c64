/*
 * Groups the status of two WAN ports with the protocol settings into one Serializable object. The
 * no-arg constructor leaves all three fields null, and the other stores the given references as
 * passed.
 */
package com.jaltatia.mf.bean;

import java.io.Serializable;

/**
 * 获取各口联网信息 与 wan口联网方式信息 使用的bean类
 */
public class RouterProtocolBean implements Serializable {
    public CloudWanStatusBean mNetSettingWanStatus;
    public CloudWanStatusBean mNetSettingWan2Status;
    public NetSettingProtocolBean mNetSettingProtocol;

    public RouterProtocolBean() {
    }

    public RouterProtocolBean(CloudWanStatusBean wan1StatusBean, CloudWanStatusBean wan2StatusBean, NetSettingProtocolBean protocolBean) {
        mNetSettingWanStatus = wan1StatusBean;
        mNetSettingWan2Status = wan2StatusBean;
        mNetSettingProtocol = protocolBean;
    }
}
