/*
 * Holds the capability set of a router module: int switches, lists of integer option codes per
 * feature and per radio band, lists of WAN and port strings, and two version strings. The object
 * is filled in two halves. The public long constructor stores the list fields. The private
 * setModuleSpecSupport stores the scalar switches together with mDhcpServerMode and mLinkType.
 * Every field is public and mutable, and no method here checks or normalises a value.
 */
package com.jaltatia.mf.bean;

import java.util.ArrayList;

public class RouterModuleSpec {
    /**
     * One of the six lists the no-arg constructor creates empty; the String lists hold text
     * entries, while sysModeList holds Integer codes.
     */
    public ArrayList<String> portCustomSubFuncList;
    public ArrayList<String> mwanLoadBalanceModeList;
    public String mModuleSpecVersion;
    public ArrayList<Integer> sysModeList;
    public ArrayList<String> wanPortIndexList;
    public ArrayList<String> wanPortList;
    public ArrayList<String> wanPortRateDescList;
    /**
     * Set only through the long constructor, so it stays null after the no-arg one.
     */
    public ArrayList<Integer> mPowerList;
    /**
     * Scalar ints start at 0 and change only by direct assignment or through setModuleSpecSupport;
     * the shown code gives their values no meaning.
     */
    public int mIfSupport5g;
    public int mIfSupport5g15g4;
    public int mIfSupportEptMng;
    public int mIfSupportHnat;
    public int mIfSupportHyfi;
    public int mIfSupportPPPoETransfer;
    public int mIfSupportWlanBS;
    public int mIfSupportSmartDfsWait;
    public int mHostTimeMng;
    public int mHostDomainMng;
    public int mEthBandwidth;

    /**
     * Integer code lists grouped by feature and by the 2g, 5g, 5g1 and 5g4 radios; the no-arg
     * constructor creates none of them, so each is null until assigned.
     */
    public ArrayList<Integer> mEptMngOption;
    public ArrayList<Integer> mWanRate;
    public ArrayList<Integer> mPppoeConnMode;
    public ArrayList<Integer> mPppoeDialMode;
    public ArrayList<Integer> mLanMode;
    public ArrayList<Integer> mWireless2gMode;
    public ArrayList<Integer> mWireless2gChannel;
    public ArrayList<Integer> mWireless5gMode;
    public ArrayList<Integer> mWireless5gChannel;
    public ArrayList<Integer> mWireless5gBandwidth;
    public ArrayList<Integer> mWireless5g1Mode;
    public ArrayList<Integer> mWireless5g1Channel;
    public ArrayList<Integer> mWireless5g1Bandwidth;
    public ArrayList<Integer> mWireless5g4Mode;
    public ArrayList<Integer> mWireless5g4Channel;
    public ArrayList<Integer> mWireless5g4Bandwidth;
    public ArrayList<Integer> mWlanServiceAttr2g;
    public ArrayList<Integer> mWlanServiceAttr5g;
    public ArrayList<Integer> mWlanServiceAttr5g1;
    public ArrayList<Integer> mWlanServiceAttr5g4;
    public ArrayList<Integer> mWlanAuthType2g;
    public ArrayList<Integer> mWlanAuthType5g;
    public ArrayList<Integer> mWlanAuthType5g1;
    public ArrayList<Integer> mWlanAuthType5g4;
    /**
     * The four MIMO values, like the other scalars, are written only by setModuleSpecSupport or by
     * direct assignment.
     */
    public int mMIMO2g;
    public int mMIMO5g;
    public int mMIMO5g1;
    public int mMIMO5g4;
    public int supportPortCustom;
    public int supportSFP;

    public int mIfSupportIPv6; //用于标记是否支持 IPv6 功能
    public int mIfSupportWifiSon; //用于标记是否支持 Wi-Fi SON 功能
    public int mIfSupportWifiSonMesh; //用于标记是否支持 Mesh SON 功能
    public int mIfSupportElink;
    public ArrayList<Integer> mDhcpServerMode; //Dhcp配置功能对应的内容
    public int mIfSupportGuest5g; // 是否支持5G访客网
    /**
     * Like mDhcpServerMode, this list is assigned by setModuleSpecSupport and not by either
     * constructor, so it is null after both.
     */
    public ArrayList<Integer> mLinkType;
    public String mParentControlVer; // 家长控制功能的版本
    public int mHostnameMaxLength; //客户端名称字段的最大长度
    public int mUserNameChangeable; //用于标记用户名是否可配置
    public int mIfSupportWifiSwitch; //用于标记是否支持 Wi-Fi开关
    public int mIfSupportWanPortDetect; // 用于标记是否支持wan口网络检测诊断
    public int mIfSupportModeSwitch; //用于标记是否支持工作模式开关
    public int mIfSupportWiredRelayCompatMode;

    /**
     * Creating these six lists lets callers add entries at once; every other list stays null and
     * every int stays 0 until set.
     */
    public RouterModuleSpec() {
        portCustomSubFuncList = new ArrayList<>();
        mwanLoadBalanceModeList = new ArrayList<>();
        sysModeList = new ArrayList<>();
        wanPortList = new ArrayList<>();
        wanPortIndexList = new ArrayList<>();
        wanPortRateDescList = new ArrayList<>();
    }

    /**
     * Stores each argument by reference, so later changes to a passed list show up here and the
     * other way round; nothing is copied or null-checked. The parameter order differs from the
     * field order: all Mode/Channel pairs for 5g, 5g1 and 5g4 come before the three Bandwidth
     * lists, and wanPortList comes before wanPortIndexList. Swapping two lists of the same type
     * still compiles. Scalars, mDhcpServerMode and mLinkType are not set here.
     */
    public RouterModuleSpec(ArrayList<Integer> mEptMngOption, ArrayList<Integer> mWanRate, ArrayList<Integer> mPppoeConnMode, ArrayList<Integer>
        mPppoeDialMode, ArrayList<Integer> mLanMode, ArrayList<Integer> mWireless2gMode, ArrayList<Integer> mWireless2gChannel,
            ArrayList<Integer> mWireless5gMode, ArrayList<Integer> mWireless5gChannel, ArrayList<Integer> mWireless5g1Mode,
            ArrayList<Integer> mWireless5g1Channel, ArrayList<Integer> mWireless5g4Mode, ArrayList<Integer> mWireless5g4Channel,
            ArrayList<Integer> mWireless5gBandwidth, ArrayList<Integer> mWireless5g1Bandwidth, ArrayList<Integer> mWireless5g4Bandwidth,
            ArrayList<Integer> mWlanServiceAttr2g, ArrayList<Integer> mWlanServiceAttr5g, ArrayList<Integer> mWlanServiceAttr5g1,
            ArrayList<Integer> mWlanServiceAttr5g4, ArrayList<Integer> mWlanAuthType2g, ArrayList<Integer> mWlanAuthType5g,
            ArrayList<Integer> mWlanAuthType5g1, ArrayList<Integer> mWlanAuthType5g4, ArrayList<Integer> mPowerList,
            ArrayList<String> portCustomSubFuncList, ArrayList<String> mwanLoadBalanceModeList, ArrayList<Integer>
            sysModeList, ArrayList<String> wanPortList, ArrayList<String> wanPortIndexList, ArrayList<String> wanPortRateDescList) {
        this.mEptMngOption = mEptMngOption;
        this.mWanRate = mWanRate;
        this.mPppoeConnMode = mPppoeConnMode;
        this.mPppoeDialMode = mPppoeDialMode;
        this.mLanMode = mLanMode;
        this.mWireless2gMode = mWireless2gMode;
        this.mWireless2gChannel = mWireless2gChannel;
        this.mWireless5gMode = mWireless5gMode;
        this.mWireless5gChannel = mWireless5gChannel;
        this.mWireless5gBandwidth = mWireless5gBandwidth;
        this.mWireless5g1Mode = mWireless5g1Mode;
        this.mWireless5g1Channel = mWireless5g1Channel;
        this.mWireless5g1Bandwidth = mWireless5g1Bandwidth;
        this.mWireless5g4Mode = mWireless5g4Mode;
        this.mWireless5g4Channel = mWireless5g4Channel;
        this.mWireless5g4Bandwidth = mWireless5g4Bandwidth;
        this.mWlanServiceAttr2g = mWlanServiceAttr2g;
        this.mWlanServiceAttr5g = mWlanServiceAttr5g;
        this.mWlanServiceAttr5g1 = mWlanServiceAttr5g1;
        this.mWlanServiceAttr5g4 = mWlanServiceAttr5g4;
        this.mWlanAuthType2g = mWlanAuthType2g;
        this.mWlanAuthType5g = mWlanAuthType5g;
        this.mWlanAuthType5g1 = mWlanAuthType5g1;
        this.mWlanAuthType5g4 = mWlanAuthType5g4;
        this.mPowerList = mPowerList;
        this.portCustomSubFuncList = portCustomSubFuncList;
        this.mwanLoadBalanceModeList = mwanLoadBalanceModeList;

        this.sysModeList = sysModeList;
        this.wanPortList = wanPortList;
        this.wanPortIndexList = wanPortIndexList;
        this.wanPortRateDescList = wanPortRateDescList;
    }

    /**
     * Copies the scalar capability values, mModuleSpecVersion, mParentControlVer and the
     * mDhcpServerMode and mLinkType lists into the fields by plain assignment, with no validation.
     * Its parameter order also departs from the field order and starts with mIfSupport5g15g4
     * before mIfSupport5g. Since most parameters are int, a swapped argument still compiles. Being
     * private, it can be called only from inside this class.
     */
    private void setModuleSpecSupport(int mIfSupport5g15g4, int mIfSupport5g,
                                      int mIfSupportWlanBS, int mIfSupportEptMng,
                                      int mIfSupportPPPoETransfer, int mMIMO2g, int mMIMO5g,
                                      int mMIMO5g1, int mMIMO5g4, int mHostTimeMng, int mHostDomainMng,
                                      int mIfSupportHyfi, int mIfSupportHnat, String mModuleSpecVersion,
                                      int mEthBandwidth, int mIfSupportWifiSon, int mIfSupportWifiSonMesh,
                                      ArrayList<Integer> mDhcpServerMode, int mIfSupportGuest5g, int mIfSupportElink,
                                      ArrayList<Integer> mLinkType, int mUserNameChangeable, int mIfSupportWifiSwitch,
                                      int mIfSupportModeSwitch, int mIfSupportWanPortDetect, int mHostnameMaxLength,
                                      int mIfSupportIPv6, String mParentControlVer, int mIfSupportSmartDfsWait,
                                      int supportSFP, int supportPortCustom, int mIfSupportWiredRelayCompatMode) {
        this.mIfSupport5g15g4 = mIfSupport5g15g4;
        this.mIfSupport5g = mIfSupport5g;
        this.mIfSupportWlanBS = mIfSupportWlanBS;
        this.mIfSupportEptMng = mIfSupportEptMng;
        this.mIfSupportPPPoETransfer = mIfSupportPPPoETransfer;
        this.mMIMO2g = mMIMO2g;
        this.mMIMO5g = mMIMO5g;
        this.mMIMO5g1 = mMIMO5g1;
        this.mMIMO5g4 = mMIMO5g4;
        this.mHostTimeMng = mHostTimeMng;
        this.mHostDomainMng = mHostDomainMng;
        this.mIfSupportHyfi = mIfSupportHyfi;
        this.mIfSupportHnat = mIfSupportHnat;
        this.mModuleSpecVersion = mModuleSpecVersion;
        this.mEthBandwidth = mEthBandwidth;
        this.mIfSupportWifiSon = mIfSupportWifiSon;
        this.mIfSupportWifiSonMesh = mIfSupportWifiSonMesh;
        this.mDhcpServerMode = mDhcpServerMode;
        this.mIfSupportGuest5g = mIfSupportGuest5g;
        this.mIfSupportElink = mIfSupportElink;
        this.mLinkType = mLinkType;
        this.mUserNameChangeable = mUserNameChangeable;
        this.mIfSupportWifiSwitch = mIfSupportWifiSwitch;
        this.mIfSupportModeSwitch = mIfSupportModeSwitch;
        this.mIfSupportWanPortDetect = mIfSupportWanPortDetect;
        this.mHostnameMaxLength = mHostnameMaxLength;
        this.mIfSupportIPv6 = mIfSupportIPv6;
        this.mIfSupportSmartDfsWait = mIfSupportSmartDfsWait;
        this.mParentControlVer = mParentControlVer;
        this.supportSFP = supportSFP;
        this.supportPortCustom = supportPortCustom;
        this.mIfSupportWiredRelayCompatMode = mIfSupportWiredRelayCompatMode;
    }
}
