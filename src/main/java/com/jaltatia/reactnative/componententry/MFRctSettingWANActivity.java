/*
 * Hosts the SettingWan React screen, using the unchanged shared launch bundle as its initial
 * props.
 */
package com.jaltatia.reactnative.componententry;

public class MFRctSettingWANActivity extends ReactContainerActivity {
    @Override
    protected String getMainComponentName() {
        return "SettingWan";
    }
}
