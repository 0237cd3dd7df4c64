/*
 * Pairs a wired relay state code with an IP address held as an int.
 */
package com.jaltatia.mf.bean;

public class RouterWiredRelayStatusBean {

    public int state;
    public int ipAddr;

    public RouterWiredRelayStatusBean(int state, int ipAddr) {
        this.state = state;
        this.ipAddr = ipAddr;
    }
}
