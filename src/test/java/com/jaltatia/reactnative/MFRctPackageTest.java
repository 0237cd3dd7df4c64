/*
 * Builds every native module and view manager that MFRctPackage creates, keyed by the name each
 * reports, and calls them as the JS pages would. setUp starts MFRctSettingsActivity and resumes
 * the react context with it as host, so the modules have that screen as their current activity.
 * Each test reads back what its call leaves behind. That is the next activity the application was
 * asked to start, the latest dialog, popup or toast, or the value a callback put in answer[0].
 */
package com.jaltatia.reactnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.fast.cloudrouter.R;
import com.jaltatia.mf.ui.advancesetting.RouterRebootActivity;
import com.jaltatia.mf.ui.advancesetting.RouterWdsSettingsMainActivity;
import com.jaltatia.mf.ui.initsetting.SettingWirelessActivity;
import com.jaltatia.mf.ui.widget.ConfirmDialog;
import com.jaltatia.mf.ui.widget.SlipButton;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.reactnative.componententry.MFRctFeatureConflictTipActivity;
import com.jaltatia.reactnative.componententry.MFRctSettingsActivity;
import com.jaltatia.reactnative.rctmodule.MFRctActionSheetAndroidModule;
import com.jaltatia.reactnative.rctmodule.MFRctAppUtilModule;
import com.jaltatia.reactnative.rctmodule.MFRctControlModule;
import com.jaltatia.reactnative.rctmodule.MFRctTipModule;
import com.jaltatia.reactnative.rctmodule.WifiModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/**
 * The modules and views of the package the app registers, called as the JS pages call them, on the
 * settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MFRctPackageTest {

    private MFRctSettingsActivity screen;
    private ReactApplicationContext reactContext;
    /**
     * Modules and view managers share one map. If a name were used by both, the view manager,
     * stored later, would replace the module.
     */
    private final Map<String, Object> parts = new HashMap<>();
    /**
     * A one-slot holder the callback lambdas write into. Each test reads it right after its call,
     * so the callback has to run before that call returns.
     */
    private final Object[] answer = new Object[1];

    @Before
    public void setUp() {
        screen = Robolectric.buildActivity(MFRctSettingsActivity.class).setup().get();
        // Runs work posted during the activity's startup before the react context is built on it.
        ShadowLooper.idleMainLooper();
        reactContext = new ReactApplicationContext(screen.getApplication());
        reactContext.onHostResume(screen);
        MFRctPackage rctPackage = new MFRctPackage();
        for (NativeModule module : rctPackage.createNativeModules(reactContext)) {
            parts.put(module.getName(), module);
        }
        for (ViewManager manager : rctPackage.createViewManagers(reactContext)) {
            parts.put(manager.getName(), manager);
        }
    }

    private Intent nextStarted() {
        // Takes the next recorded start intent off the queue, so each call consumes one.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void wifiSettingGetsTheKeyOfEachRelayedEncryptedBand() {
        // Three bands are given. The first is relayed, with encryption "3" and a key. The second
        // is relayed, with encryption "0" and the key "old". The third failed to relay. The checks
        // show the first band's key is passed on, the second's password comes through as ""
        // because its encryption is "0", and the failed band adds no extras.
        JavaOnlyArray wlanList = JavaOnlyArray.of(
                JavaOnlyMap.of("isWRSuccess", true, "wlanType", "2.4G", "ssid", "Home", "encryption", "3",
                        "key", "secret12"),
                JavaOnlyMap.of("isWRSuccess", true, "wlanType", "5G1", "ssid", "Home5", "encryption", "0",
                        "key", "old"),
                JavaOnlyMap.of("isWRSuccess", false, "wlanType", "5G2", "ssid", "Failed"));
        ((MFRctControlModule) parts.get("MFAndroidControl"))
                .jumpToWiFiSetting(JavaOnlyMap.of("lanIp", "192.168.1.1"), wlanList);
        Intent intent = nextStarted();
        assertEquals(SettingWirelessActivity.class.getName(), intent.getComponent().getClassName());
        // A default of 0 means a missing extra would fail this check.
        assertEquals(5, intent.getIntExtra("guide_setting_type", 0));
        assertEquals("192.168.1.1", intent.getStringExtra("lan_ip"));
        assertEquals("secret12", intent.getStringExtra("2G4Pwd"));
        assertEquals("Home5", intent.getStringExtra("5GSsid"));
        assertEquals("", intent.getStringExtra("5GPwd"));
        assertFalse(intent.hasExtra("5G2Ssid"));
    }

    @Test
    public void featureConflictTipOpensFromThePage() {
        ((MFRctControlModule) parts.get("MFAndroidControl")).jumpToNativeFeatureConflictTip(2);
        Intent intent = nextStarted();
        assertEquals(MFRctFeatureConflictTipActivity.class.getName(), intent.getComponent().getClassName());
        // The entrance type passed to the module arrives unchanged as the extra.
        assertEquals(2, intent.getIntExtra("entrance_type", 0));
    }

    @Test
    public void cloudLoginAnswersThatTheRequestWasSent() {
        ((MFRctControlModule) parts.get("MFAndroidControl")).cloudLogin("a@example.com", "pass1234", args -> answer[0] = args[0]);
        // The callback receives exactly this fixed string, and a positive request id is left in
        // the static sLoginReqId.
        assertEquals("发送成功", answer[0]);
        assertTrue(MFRctControlModule.sLoginReqId > 0);
    }

    @Test
    public void loadingShowsAndDismisses() {
        MFRctAppUtilModule appUtil = (MFRctAppUtilModule) parts.get("MFAndroidAppUtil");
        appUtil.showLoading();
        // The latest dialog is the loading dialog, and dismissLoading hides that same dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        appUtil.dismissLoading();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void segueToWdsOpensItOnTheLan() {
        ((MFRctAppUtilModule) parts.get("MFAndroidAppUtil")).performSegue("showWds");
        // The "showWds" segue name leads to the WDS settings activity.
        assertEquals(RouterWdsSettingsMainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void rebootAfterConfirmOpensTheRebootScreen() {
        ((MFRctAppUtilModule) parts.get("MFAndroidAppUtil")).rebootRouter(true);
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).getRightButton().performClick();
        // With true the module asks first, and the reboot screen starts only after the confirm
        // dialog's right button is clicked.
        assertEquals(RouterRebootActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void deviceInfoAnswersTheUpdatedName() {
        MFRctAppUtilModule appUtil = (MFRctAppUtilModule) parts.get("MFAndroidAppUtil");
        // The stored name is what updateCurrentDeviceInfo later reports under "deviceName" in its
        // map.
        appUtil.updateDeviceName("Study");
        appUtil.updateCurrentDeviceInfo(args -> answer[0] = args[0]);
        assertEquals("Study", ((ReadableMap) answer[0]).getString("deviceName"));
    }

    @Test
    public void tipShowsTheMessage() {
        ((MFRctTipModule) parts.get("MFAndroidTip")).show("Saved", Toast.LENGTH_LONG);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void macAddressResolvesAsJson() {
        ((WifiModule) parts.get("WifiModule")).getMacAddress(new PromiseImpl(args -> answer[0] = args[0], null));
        // The promise resolves with the MAC as a JSON string, that is, wrapped in double quotes.
        assertEquals("\"" + AppUtil.getWifiMacAddress() + "\"", answer[0]);
    }

    @Test
    public void actionSheetAnswersTheIndexTheCallerSent() {
        ((MFRctActionSheetAndroidModule) parts.get("MFAndroidActionSheet")).showActionSheetWithOptions(
                JavaOnlyMap.of("options", JavaOnlyArray.of("Rename", "Delete", "Back"), "cancelButtonIndex", 2,
                        "destructiveButtonIndex", 1),
                args -> answer[0] = args[0]);
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        findButton(sheet.getContentView(), "Delete").performClick();
        assertEquals(1, answer[0]);
        assertNull(findButton(sheet.getContentView(), "Back"));
    }

    /**
     * Depth-first search that returns the first Button whose text equals the given text, or null
     * if none does.
     */
    private static Button findButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void loadingViewTypeOneShowsTheLargeImage() {
        // View tag 1 with the prop "type" = 1; the loading image is then expected to come from
        // R.drawable.loading.
        View view = ((ViewManager) parts.get("RCTMFLoading")).createView(1, new ThemedReactContext(reactContext, screen),
                new ReactStylesDiffMap(JavaOnlyMap.of("type", 1)), null, null);
        ImageView image = view.findViewById(R.id.iv_view_loading);
        // getCreatedFromResId names the resource the drawable was loaded from.
        assertEquals(R.drawable.loading, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void switchTakesValueAndDisabledProps() {
        // The value prop sets the switch on, and disabled = false leaves it enabled.
        SlipButton view = (SlipButton) ((ViewManager) parts.get("RCTMFSwitch")).createView(1,
                new ThemedReactContext(reactContext, screen),
                new ReactStylesDiffMap(JavaOnlyMap.of("value", true, "disabled", false)), null, null);
        assertTrue(view.getTurnOn());
        assertTrue(view.isEnabled());
    }
}
