/*
 * Hosts the WirelessRepeater React screen, using the unchanged shared launch bundle as its initial
 * props.
 */
package com.jaltatia.reactnative.componententry;

public class MFRctNetSettingWdsActivity extends ReactContainerActivity {
    @Override
    protected String getMainComponentName() {
        return "WirelessRepeater";
    }
}
