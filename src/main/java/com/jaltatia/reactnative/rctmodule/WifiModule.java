/*
 * Gives JS, under the name "WifiModule", the device's Wi-Fi MAC address through a Promise.
 */
package com.jaltatia.reactnative.rctmodule;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.JacksonUtil;

/**
 * Wifi状态管理模块
 */
public class WifiModule extends ReactContextBaseJavaModule {

    public WifiModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void getMacAddress(Promise promise) {
        // The address is turned into JSON by JacksonUtil before resolving, so JS receives JSON
        // text rather than the bare string.
        String macAddr = AppUtil.getWifiMacAddress();

        //向控制器返回结果
        promise.resolve(JacksonUtil.toJson(macAddr));
    }

    @Override
    public String getName() {
        return "WifiModule";
    }
}
