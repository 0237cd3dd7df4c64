/*
 * React Native calls createNativeModules and createViewManagers when it builds its instance. Each
 * returns a fixed-size list of new objects; every module receives the same reactContext, while the
 * view managers take none.
 */
package com.jaltatia.reactnative;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.jaltatia.reactnative.rctmodule.MFRctActionSheetAndroidModule;
import com.jaltatia.reactnative.rctmodule.MFRctAppUtilModule;
import com.jaltatia.reactnative.rctmodule.MFRctControlModule;
import com.jaltatia.reactnative.rctmodule.MFRctTipModule;
import com.jaltatia.reactnative.rctmodule.WifiModule;
import com.jaltatia.reactnative.rctnativeviews.MFRctLoadingViewManager;
import com.jaltatia.reactnative.rctnativeviews.MFRctSwitchViewManager;

import java.util.Arrays;
import java.util.List;

/**
 * Registers the app's native modules and native views with React Native.
 */
public class MFRctPackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // Adding a module means adding it to this list; the name JavaScript uses for it comes from the
    // module itself, not from this class.
    return Arrays.<NativeModule>asList(new MFRctControlModule(reactContext),
        new MFRctAppUtilModule(reactContext), new MFRctTipModule(reactContext),
        new WifiModule(reactContext), new MFRctActionSheetAndroidModule(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    // Two native view managers, neither of which needs the context.
    return Arrays.<ViewManager>asList(new MFRctLoadingViewManager(), new MFRctSwitchViewManager());
  }
}
