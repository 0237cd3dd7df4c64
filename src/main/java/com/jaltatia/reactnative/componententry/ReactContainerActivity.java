/*
 * Base activity for the app's React Native screens: each subclass names a component, and this
 * class mounts it into a FrameLayout from its own layout. The initial props are built from router
 * and login state. onCreate inflates the layout, runs the onPreCreate hook that sets appContext
 * and creates the custom delegate, all before the superclass onCreate, whose delegate loads the
 * app through loadApp and takes its launch options from createInitialProps. Subclasses override
 * createInitialProps to extend the bundle and navigateTo to handle navigation requests. They call
 * updateAppProperties or emitDeviceEvent to push data to JavaScript later.
 */
package com.jaltatia.reactnative.componententry;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.bean.RouterModuleSpec;
import com.jaltatia.mf.core.MFAppContext;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.InstallationId;
import com.jaltatia.mf.util.SharedPrefs;
import com.jaltatia.reactnative.rctmodule.MFRctControlModule;

public class ReactContainerActivity extends ReactActivity implements
    SettingsNavigator {

  /**
   * Null until onPreCreate runs inside onCreate, so createInitialProps and subclasses may use it
   * only after that.
   */
  protected MFAppContext appContext;
  /**
   * Replaced by createInitialProps at load time; subclasses may change it later and resend it
   * through updateAppProperties.
   */
  protected Bundle initialProps = new Bundle();

  // 0: no 5G, 1: 5G, 2: band steering, 3: two 5G bands, 4: band steering with two 5G bands
  public static int getRouterSupportType() {
    // Bands are inferred from channel list sizes: any mWireless5g1Channel entry means both a 5G
    // band and a second 5G band, and otherwise any mWireless5gChannel entry means one 5G band.
    RouterModuleSpec moduleSpec = MainApplication.instance.getAppContext().appGetModuleSpec();
    boolean hasWifi5g = false;
    boolean hasWifi5g1 = false;
    if (moduleSpec.mWireless5g1Channel.size() > 0) {
      hasWifi5g = true;
      hasWifi5g1 = true;
    } else if (moduleSpec.mWireless5gChannel.size() > 0) {
      hasWifi5g = true;
    }

    // With band steering the result is 4 when there are two 5G bands and 2 otherwise, even when no
    // 5G band was found. For example mIfSupportWlanBS 1 with only mWireless5gChannel non-empty
    // gives 2, and mIfSupportWlanBS 0 with mWireless5g1Channel non-empty gives 3.
    boolean hasBandSteering = (moduleSpec.mIfSupportWlanBS == 1);

    if (hasBandSteering) {
      if (hasWifi5g) {
        if (hasWifi5g1) return 4;
        else return 2;
      } else return 2;
    } else {
      if (hasWifi5g) {
        if (hasWifi5g1) return 3;
        else return 1;
      } else return 0;
    }
  }

  /**
   * Builds a new bundle on every call from MainApplication statics, appContext state and the
   * router's module spec, with the feature flags nested under capabilities. Cloud mode adds the
   * cloud token, isBind true, the stored email as username and the deviceID; local mode adds only
   * the admin token.
   */
  public static Bundle buildLaunchBundle(MFAppContext appContext) {
    Bundle props = new Bundle();
    props.putString("routerIP", MainApplication.getRouterIp());
    String routerMac = AppUtil.formatMacAddress(appContext.appGetLanMac());
    props.putString("mac", routerMac);
    props.putString("deviceName", MainApplication.currentDeviceAlias);
    boolean isCloudMode = MainApplication.isCloudMode();
    props.putBoolean("isCloudLogin", isCloudMode);

    //add support feature
    Bundle capabilities = new Bundle();
    capabilities.putBoolean("ifSupportHyfi", appContext.supportFeature(MFAppContext.HYFI));
    capabilities.putBoolean("ifSupportGuest5G", appContext.supportFeature(MFAppContext.GUEST_5G));
    capabilities.putBoolean("ifSupportWifiSon", appContext.supportFeature(MFAppContext.WIFI_SON));
    capabilities.putBoolean("ifSupportHnat", appContext.supportFeature(MFAppContext.HNAT));
    capabilities.putBoolean("ifSupportElink", appContext.supportFeature(MFAppContext.ELINK_MODULE));
    capabilities.putBoolean("ifSupportModeSwitch", appContext.supportFeature(MFAppContext.MODE_SWITCH));
    capabilities.putBoolean("ifSupportWifiSonMesh", appContext.supportFeature(MFAppContext.WIFI_SON_MESH));
    // Module spec flags use 1 for supported, and any other value is sent as false.
    capabilities.putBoolean("ifSupportIPv6", appContext.appGetModuleSpec().mIfSupportIPv6 == 1);
    capabilities.putBoolean("ifSupport11Ax2g", appContext.supportFeature(MFAppContext.WLAN_11AX_2G));
    capabilities.putBoolean("ifSupportSmartDfsWait", appContext.appGetModuleSpec().mIfSupportSmartDfsWait == 1);
    capabilities.putBoolean("ifSupport11Ax5g", appContext.supportFeature(MFAppContext.WLAN_11AX_5G));
    capabilities.putBoolean("ifSupport11Ax5g1", appContext.supportFeature(MFAppContext.WLAN_11AX_5G_1));
    capabilities.putBoolean("ifSupport11Ax5g4", appContext.supportFeature(MFAppContext.WLAN_11AX_5G_4));
    capabilities.putInt("hostnameMaxLength", appContext.appGetModuleSpec().mHostnameMaxLength);
    capabilities.putString("parentControlVer", appContext.appGetModuleSpec().mParentControlVer);
    capabilities.putBoolean("ifSupportWanPortDetect", appContext.supportFeature(MFAppContext.WAN_PORT_DETECT));
    capabilities.putBoolean("ifSupportSFP", appContext.appGetModuleSpec().supportSFP == 1);
    capabilities.putBoolean("ifSupportPortCustom", appContext.appGetModuleSpec().supportPortCustom == 1);
    capabilities.putStringArrayList("portCustomSubFuncList", appContext.appGetModuleSpec().portCustomSubFuncList);
    capabilities.putStringArrayList("mwanLoadBalanceMode",appContext.appGetModuleSpec().mwanLoadBalanceModeList);
    capabilities.putIntegerArrayList("sysMode",appContext.appGetModuleSpec().sysModeList);

    props.putBundle("capabilities", capabilities);

    if (isCloudMode) {
      props.putString("token", appContext.appGetCloudToken());
      props.putBoolean("isBind",true);
      props.putString("username",SharedPrefs.getUserEmail());
      props.putString("deviceID",appContext.appGetDeviceID());
    } else {
      props.putString("token", appContext.appGetAdminToken());
    }
    props.putBoolean("isMercury", false);
    props.putInt("routerSupportType",getRouterSupportType());
    // cloudExtraInfo packs the device model, normalized OS version, app version, installation id,
    // network type and locale into one query string built by AppUtil.buildRequestQuery.
    props.putString("cloudExtraInfo", AppUtil.buildRequestQuery(AppUtil.getDeviceModel(), AppUtil.normalizeVersion(AppUtil.getOsVersion()),
        AppUtil.getAppVersionName(), InstallationId.getInstallationId(),
        AppUtil.getNetworkType(MainApplication.getContext(), false), AppUtil.getLocaleTag()));

    return props;
  }

  /**
   * The delegate's getLaunchOptions calls this when the app loads; it also keeps the bundle in
   * initialProps so later updates resend the same object with changes.
   */
  protected Bundle createInitialProps() {
    initialProps =  buildLaunchBundle(appContext);
    return initialProps;
  }

  private FrameLayout container;
  /**
   * React instance manager taken from the host; when it is null, loadApp adds an empty root view.
   */
  private ReactInstanceManager backPressDelegate;

  protected ReactAppDelegate reactDelegate;

  @Override
  protected ReactActivityDelegate createReactActivityDelegate() {
    // onCreate may already have made the delegate, and the null check keeps a single delegate per
    // activity whichever path runs first.
    if (reactDelegate == null ) {
      reactDelegate = new ReactAppDelegate(this, getMainComponentName());
    }
    return reactDelegate;
  }

  protected void onPreCreate() {
    appContext = MainApplication.instance.getAppContext();
  }

  /**
   * Works only after loadApp has created the root view; called earlier, reactRootView is still
   * null.
   */
  public void updateAppProperties(Bundle initialProps) {
    reactDelegate.setAppProperties(initialProps);
  }

  @Override
  public void navigateTo(String target) {

  }

  /**
   * Reads the React context from MFRctControlModule's static field. If that context is null or
   * emit throws, the event is dropped without notice, so callers get no delivery guarantee.
   */
  public void emitDeviceEvent(String eventName, int data) {
    ReactContext reactContext = MFRctControlModule.sReactContext;
    if (reactContext != null) {
      try {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
            .emit(eventName, data);
      } catch (Exception e) {
        // the event is dropped when it cannot be delivered
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The layout has to be set before super.onCreate so that container exists when the delegate's
    // loadApp adds the root view.
    setContentView(R.layout.activity_react_native_container);
    container = findViewById(R.id.container);
    // Runs before the delegate exists and before super.onCreate, so any state a subclass sets here
    // is ready when createInitialProps runs during loading.
    onPreCreate();
    backPressDelegate = getReactNativeHost().getReactInstanceManager();
    if (reactDelegate == null) {
      reactDelegate = new ReactAppDelegate(this, getMainComponentName());
    }
    super.onCreate(savedInstanceState);
  }

  @Override
  public void invokeDefaultOnBackPressed() {
    if (backPressDelegate != null) {
      super.invokeDefaultOnBackPressed();
    } else {
      super.invokeDefaultOnBackPressed();
    }
  }

  /**
   * Adds the root view to this activity's container and takes its launch options from
   * createInitialProps.
   */
  private class ReactAppDelegate extends ReactActivityDelegate {

    private ReactRootView reactRootView;

    public ReactAppDelegate(androidx.fragment.app.FragmentActivity activity, String mainComponentName) {
      super(activity, mainComponentName);
    }

    @Override
    protected void loadApp(String mainComponentName) {
      // Loading a second time without an onDestroy in between throws.
      if (reactRootView != null) {
        throw new IllegalStateException("Cannot loadApp while app is already running.");
      }
      // Refreshes backPressDelegate with the host's manager as it is at load time.
      backPressDelegate = getReactNativeHost().getReactInstanceManager();
      reactRootView = createRootView();
      // No instance without the JS bundle (see MainApplication): the root view then stays empty.
      if (backPressDelegate != null) {
        reactRootView.startReactApplication(backPressDelegate, mainComponentName, getLaunchOptions());
      }
      container.addView(reactRootView);

    }

    public void setAppProperties(Bundle initialProps) {
      reactRootView.setAppProperties(initialProps);
    }

    @Override
    protected Bundle getLaunchOptions() {
      // Builds the props each time it is called, so a load reflects the router and login state at
      // that moment.
      return createInitialProps();
    }

    /**
     * Unmounts and forgets the root view, so a later loadApp() can load again without throwing.
     */
    @Override
    protected void onDestroy() {
      if (reactRootView != null) {
        reactRootView.unmountReactApplication();
        reactRootView = null;
      }
      super.onDestroy();
    }
  }
}
