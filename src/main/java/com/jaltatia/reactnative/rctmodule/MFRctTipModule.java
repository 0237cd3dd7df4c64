/*
 * Shows native Android toasts for JS under the name "MFAndroidTip". getConstants publishes the two
 * toast duration values as SHORT and LONG, so JS can pass one of them back to show, which hands
 * its arguments straight to Toast.makeText.
 */
package com.jaltatia.reactnative.rctmodule;

import android.widget.Toast;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.HashMap;
import java.util.Map;

/**
 * Toast弹窗管理模块
 */
public class MFRctTipModule extends ReactContextBaseJavaModule {

    @Override
    public boolean canOverrideExistingModule() {
        // Lets this module replace any native module already registered under the same name.
        return true;
    }

    /** 用于定义Toast显示时长 */
    private static final String DURATION_SHORT_KEY = "SHORT";
    private static final String DURATION_LONG_KEY = "LONG";

    public MFRctTipModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "MFAndroidTip";
    }

    /**
     * Toast消息提示弹窗
     */
    @ReactMethod
    public void show(String message, int duration) {
        // The duration is passed to Toast unchanged, so JS should send one of the exported SHORT
        // or LONG values.
        Toast.makeText(getReactApplicationContext(), message, duration).show();
    }

    /**
     * Toast显示时长常量映射表
     */
    @Override
    public Map<String, Object> getConstants() {
        // Built once when JS reads the module's constants, so JS sees SHORT and LONG as fixed
        // values.
        final Map<String, Object> constants = new HashMap<>();
        //用来区分化使用 Toast显示时长
        constants.put(DURATION_SHORT_KEY, Toast.LENGTH_SHORT);
        constants.put(DURATION_LONG_KEY, Toast.LENGTH_LONG);
        return constants;
    }
}
