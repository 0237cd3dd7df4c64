/*
 * Hosts the NetworkMode React screen and builds its initial props from the shared launch bundle
 * plus values read from the launching intent. The relay flags and type are always added,
 * defaulting to false, false and 0. The LAN address fields and the fields of a parcelled
 * WirelessSettingBean are collected into one nested bundle. That bundle is attached under wifiInfo
 * only when the bean is present.
 */
package com.jaltatia.reactnative.componententry;

import android.os.Bundle;
import android.text.TextUtils;

import com.jaltatia.mf.bean.WirelessSettingBean;

public class MFRctNetworkModeSettingActivity extends ReactContainerActivity {

    @Override
    protected Bundle createInitialProps() {
        initialProps = ReactContainerActivity.buildLaunchBundle(appContext);
        // Filled in two stages, first lanIp and mask and then the Wi-Fi fields; if the intent
        // carries no wifiInfo, lanIp and mask are dropped along with this bundle.
        Bundle ipBundle = new Bundle();
        String lanIp = getIntent().getStringExtra("lanIp");
        // mask is read only when lanIp is non-empty, so a mask without a lanIp is never forwarded;
        // a lanIp with no mask extra stores a null mask.
        if (!TextUtils.isEmpty(lanIp)) {
            ipBundle.putString("lanIp", lanIp);
            String mask = getIntent().getStringExtra("mask");
            ipBundle.putString("mask", mask);
        }
        boolean isWirelessRelay = getIntent().getBooleanExtra("isWirelessRelay", false);
        initialProps.putBoolean("isWirelessRelay", isWirelessRelay);
        boolean isWiredRelay = getIntent().getBooleanExtra("isWiredRelay", false);
        initialProps.putBoolean("isWiredRelay", isWiredRelay);
        int type = getIntent().getIntExtra("type", 0);
        initialProps.putInt("type", type);
        WirelessSettingBean itemWifiInfo = getIntent().getParcelableExtra("wifiInfo");
        if(null != itemWifiInfo){
            ipBundle.putString("ssid",itemWifiInfo.cSsid);
            ipBundle.putString("passwd",itemWifiInfo.cPassword);
            ipBundle.putInt("wifimanager_netid",itemWifiInfo.cNetID);
            ipBundle.putString("bssid",itemWifiInfo.cBSsid);
            ipBundle.putInt("offline_time",itemWifiInfo.cOfflineTime);
            ipBundle.putBoolean("need_reconnect",itemWifiInfo.cNeedReconnect);
            ipBundle.putInt("reconnectType",itemWifiInfo.cReconnectType);
            ipBundle.putString("mGet24GSsid",itemWifiInfo.mGet24GSsid);
            ipBundle.putString("mGet5GSsid",itemWifiInfo.mGet5GSsid);
            ipBundle.putString("mGet5G2Ssid", itemWifiInfo.mGet5G2Ssid);
            ipBundle.putString("mGetBSSsid", itemWifiInfo.mGetBSSsid);
            ipBundle.putInt("currentType",itemWifiInfo.currentType);
            ipBundle.putBoolean("enableBS",itemWifiInfo.enableBS);
            ipBundle.putString("bsssid",itemWifiInfo.bsssid);
            ipBundle.putString("bspwd",itemWifiInfo.bspwd);
            ipBundle.putString("m24gssid",itemWifiInfo.m24gssid);
            ipBundle.putString("m24gpwd",itemWifiInfo.m24gpwd);
            ipBundle.putString("m5gssid",itemWifiInfo.m5gssid);
            ipBundle.putString("m5gpwd",itemWifiInfo.m5gpwd);
            // The keys m5g4ssid and m5g4pwd take the bean's m5g2ssid and m5g2pwd values, so
            // JavaScript has to read this band under the m5g4 names.
            ipBundle.putString("m5g4ssid", itemWifiInfo.m5g2ssid);
            ipBundle.putString("m5g4pwd", itemWifiInfo.m5g2pwd);
            initialProps.putBundle("wifiInfo",ipBundle);
        }
        return initialProps;
    }

    @Override
    protected String getMainComponentName() {
        return "NetworkMode";
    }
}
