/*
 * Static helpers for an Android router-management app, with no state of their own. They cover
 * binding the process to a Wi-Fi network and rewriting saved Wi-Fi configurations after the
 * router's wireless settings change. They also match the connected access point's BSSID against
 * the router MAC, build password, alias, error and permission dialogs, and send the user back to
 * InitAppActivity with a login-type extra. Shared state lives in MainApplication, its app context
 * and SharedPrefs, which methods read (cloud mode, current device MAC, feature flags) or clear
 * (access tokens) before navigating. Input dialogs are built inside activity.runOnUiThread, so
 * they can be started from background threads, and they hand the entered values back as a Message
 * on the caller's Handler.
 */
package com.jaltatia.mf.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.bean.AdminNameAndPwdBean;
import com.jaltatia.mf.bean.MFSanityError;
import com.jaltatia.mf.bean.WirelessSettingBean;
import com.jaltatia.mf.core.MFAppConstants;
import com.jaltatia.mf.core.MFAppContext;
import com.jaltatia.mf.ui.accountmanage.CloudAccountManageBindDeviceActivity;
import com.jaltatia.mf.ui.base.InitAppActivity;
import com.jaltatia.mf.ui.entrysection.RegisterOrResetCloudAccountActivity;
import com.jaltatia.mf.ui.initsetting.SettingAdminPasswordActivity;
import com.jaltatia.mf.ui.widget.AgreementSpan;
import com.jaltatia.mf.ui.widget.BasicDialog;
import com.jaltatia.mf.ui.widget.ClearEditText;
import com.jaltatia.mf.ui.widget.ConfirmDialog;
import com.jaltatia.mf.ui.widget.DoubleTextImageViewItem;
import com.jaltatia.mf.ui.widget.InputDialog;
import com.jaltatia.mf.ui.widget.LeaseTimeUnitHint;
import com.jaltatia.mf.ui.widget.ProgressDialog;
import com.jaltatia.mf.ui.widget.TPEditor;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class AppUtil {

    /**
     * Chooses the binding call by API level: the ConnectivityManager instance method on API 23 and
     * up, the static setProcessDefaultNetwork on 21 and 22, and nothing below 21. A null network
     * clears the binding and is logged as "null". The boolean result is only logged, so callers
     * cannot tell whether the bind took effect.
     */
    public static void bindProcessToNetwork(Context context, Network network) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (connectivityManager.bindProcessToNetwork(network)) {
                Logger.logError("bind current process to network success in version larger than 23: " + (network != null ? network.toString() : "null"));
            } else {
                Logger.logError("bind current process to network fail in version larger than 23: " + (network != null ? network.toString() : "null"));
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (ConnectivityManager.setProcessDefaultNetwork(network)) {
                Logger.logError("bind current process to network success in version minor than 23: " + (network != null ? network.toString() : "null"));
            } else {
                Logger.logError("bind current process to network fail in version minor than 23: " + (network != null ? network.toString() : "null"));
            }
        }
    }

    /**
     * Only rewrites the value when isGhz is true: 5 becomes 2 and every other input becomes 1. For
     * example (5, true) gives 2, (3, true) gives 1, and (5, false) returns 5 unchanged.
     */
    public static int toBandwidthType(int apbandwidth, boolean isGhz) {
            if(isGhz){
                if(apbandwidth == 5){
                    apbandwidth = 2;
                }else{
                    apbandwidth = 1;
                }
            }
        return apbandwidth;
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and does not place the call. No
     * FLAG_ACTIVITY_NEW_TASK is added, so the context is expected to be an Activity.
     */
    public static void dialPhone(Context context, String phoneNum) {
        Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
        context.startActivity(i);
    }

    /**
     * fileSize is only tested for null and its value is not otherwise used. When both arguments
     * are present it shows the download-success toast and hands the file to the package installer.
     * When either is null it only shows the install-path error toast.
     */
    public static void installApk(Context context, String fileSize, String path) {
        if (null != fileSize && null != path) {
            ToastUtils.showRedDotToast(R.string.app_settings_download_success);
            Logger.logInfo("The apk is right!");
            Intent intent = new Intent();
            // NEW_TASK lets the installer start even when context is the application context
            // rather than an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            Uri fileUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider",
                                new File(path));
                // 给目标应用一个临时授权
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                // Before N the installer can read a plain file URI, so no provider or grant is
                // needed.
                fileUri = Uri.fromFile(new File(path));
            }
            intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } else {
            ToastUtils.showRedDotToast(R.string.app_settings_install_path_error);
        }
    }

    /**
     * Files a request for any network with Wi-Fi transport and, on the first onAvailable, binds
     * the whole process to it through bindProcessToNetwork. The request stays pending until such a
     * network appears. Below API 21 nothing is requested.
     */
    public static void requestWifiNetwork(final Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            NetworkRequest request = builder.build();
            final Context applicationContext = context;
            // The callback captures the manager so it can unregister itself.
            connectivityManager.requestNetwork(request, new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    bindProcessToNetwork(applicationContext, network);
                    // Unregistering inside onAvailable makes this a one-shot binding, so later
                    // Wi-Fi changes do not rebind the process.
                    connectivityManager.unregisterNetworkCallback(this);
                }
            });
        }
    }

    /**
     * Device model string reported by the platform.
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * User-visible Android release string, for example "10".
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Uses the application context's display density and adds 0.5 before truncating, which rounds
     * to the nearest pixel. For example 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0, so 28 px.
     */
    public static int dpToPx(float dp) {
        float scale = MainApplication.getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Inverse of dpToPx with the same rounding, using the caller's context. For example 30 px at
     * density 2.0 gives 15 + 0.5, truncated to 15 dp.
     */
    public static int pxToDp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Plain int multiplication, so inputs above 596523 hours overflow Integer.MAX_VALUE.
     */
    public static int hoursToSeconds(int hours) {
        return hours * 3600;
    }

    /**
     * Integer division truncates toward zero, so 7199 seconds gives 1 hour.
     */
    public static int secondsToHours(int seconds) {
        return seconds / 3600;
    }

    /**
     * A null or blank message hides the error text with INVISIBLE, which keeps its layout space,
     * and restores the normal underline. Any other message shows the text and a red underline. The
     * text is set first in both cases so a stale message is replaced; checkVerifyCode passes null
     * here to clear a previous error.
     */
    public static void showErrorText(final TextView mErrorMsgTv, final View mErrorLineView, final String message) {
        mErrorMsgTv.setText(message);
        int visibility;
        int bgResId;
        if (CommonUtils.isNullOrBlank(message)) {
            visibility = View.INVISIBLE;
            bgResId = R.drawable.common_edit_text_background;
        } else {
            visibility = View.VISIBLE;
            bgResId = R.drawable.edit_text_underline_red_layer_list;
        }
        mErrorMsgTv.setVisibility(visibility);
        mErrorLineView.setBackgroundResource(bgResId);
    }

    /**
     * Swaps the whole background between the focused and default underline layer lists. Callers
     * typically toggle this from a focus-change listener.
     */
    public static void setUnderlineFocused(View view, boolean focused) {
        Resources resources = view.getContext().getResources();
        int drawableId;
        if (focused) {
            drawableId = R.drawable.edit_text_underline_focus_layer_list;
        } else {
            drawableId = R.drawable.edit_text_underline_default_layer_list;
        }
        view.setBackgroundDrawable(resources.getDrawable(drawableId));
    }

    /**
     * Walks every saved configuration, removes the first and last character of each stored SSID
     * and compares the rest through CommonUtils.equalsUnquoted with false and isAndroid. It
     * returns the first match, or null if none matches. It relies on each stored SSID being at
     * least two characters long for the substring call. Every caller in this class passes
     * isAndroid as false.
     */
    public static WifiConfiguration findWifiConfigurationBySsid(WifiManager wifiManager, String ssid, boolean isAndroid) {
        Logger.logError("IsExsitsWifiConfiguration " + ssid + " is from Android " + isAndroid);
        for (WifiConfiguration configuration : wifiManager.getConfiguredNetworks()){
            String configuredSsid = configuration.SSID;
            // 去掉系统保存的SSID两端的引号后再比较
            if (CommonUtils.equalsUnquoted(configuredSsid.substring(1, configuredSsid.length() - 1), ssid, false, isAndroid)){
                return configuration;
            }
        }

        return null;
    }

    /**
     * Builds an unsaved configuration with the SSID wrapped in double quotes, the form the
     * platform uses for text SSIDs and the form findWifiConfigurationBySsid strips. hiddenSSID is
     * set so the device probes for the network even when it does not broadcast its name.
     */
    public static WifiConfiguration createWifiConfiguration(String ssid, String pwd) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        Logger.logError("CreateWifiInfo " + config.SSID);

        config.hiddenSSID = true;
        // A null or blank password makes an open network with KeyMgmt NONE. Anything else makes a
        // WPA-PSK network.
        if (CommonUtils.isNullOrBlank(pwd)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            // Exactly 64 hex digits are taken as a ready-made PSK and stored bare. Any other
            // password is a passphrase and must be quoted, for example 12345678 is stored as
            // "12345678" with quotes.
            if(pwd.matches("[0-9A-Fa-f]{64}")){
                config.preSharedKey = pwd;
            }else{
                config.preSharedKey = "\"" + pwd + "\"";
            }
        }
        return config;
    }

    /**
     * Keeps the phone's saved Wi-Fi list in step with the router's new wireless settings. For each
     * network it removes any saved entry under the new SSID, builds the new entry, removes the
     * entry under the old SSID (the mGet* fields) and adds the new one. The id returned by
     * addNetwork is written back into the bean, including -1 when the add fails. The bean's
     * password fields must be non-null, because their length() is read.
     */
    public static void updateWifiConfigurations(WirelessSettingBean bean) {
        WifiManager wifiManager = (WifiManager) MainApplication.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        boolean supportBs = MainApplication.instance.getAppContext().supportFeature(MFAppContext.WLAN_BS);
        // Band-steering branch: the band's SSIDs are merged under bsssid, so only one network is
        // added.
        if (supportBs && bean.enableBS) {
            // The separate per-band entries are removed so the phone does not keep joining the old
            // per-band SSIDs next to the merged one.
            WifiConfiguration old24GConfig = findWifiConfigurationBySsid(wifiManager, bean.mGet24GSsid, false);
            if (old24GConfig != null) {
                wifiManager.removeNetwork(old24GConfig.networkId);
            }
            // WLAN_DOUBLE and WLAN_TRIPLE are checked independently. When both are set, the 5G
            // lookup runs twice and the second lookup finds nothing left to remove.
            if (MainApplication.instance.getAppContext().supportFeature(MFAppContext.WLAN_DOUBLE)) {
                WifiConfiguration old5GConfig = findWifiConfigurationBySsid(wifiManager, bean.mGet5GSsid, false);
                if (old5GConfig != null) {
                    wifiManager.removeNetwork(old5GConfig.networkId);
                }
            }
            if (MainApplication.instance.getAppContext().supportFeature(MFAppContext.WLAN_TRIPLE)) {
                WifiConfiguration old5GConfig = findWifiConfigurationBySsid(wifiManager, bean.mGet5GSsid, false);
                if (old5GConfig != null) {
                    wifiManager.removeNetwork(old5GConfig.networkId);
                }
                WifiConfiguration old5G2Config = findWifiConfigurationBySsid(wifiManager, bean.mGet5G2Ssid, false);
                if (old5G2Config != null) {
                    wifiManager.removeNetwork(old5G2Config.networkId);
                }
            }
            // Removing any entry that already carries the new merged SSID keeps addNetwork from
            // producing a duplicate profile.
            WifiConfiguration existingBsConfig = findWifiConfigurationBySsid(wifiManager, bean.bsssid, false);
            if (existingBsConfig != null) {
                wifiManager.removeNetwork(existingBsConfig.networkId);
            }
            // An empty band-steering password becomes null, which createWifiConfiguration turns
            // into an open network.
            WifiConfiguration newBsConfig = createWifiConfiguration(bean.bsssid, bean.bspwd.length() != 0 ? bean.bspwd : null);
            // The previous merged network is disabled before removal, so the device does not stay
            // attached to it.
            WifiConfiguration oldBsConfig = findWifiConfigurationBySsid(wifiManager, bean.mGetBSSsid, false);
            if (oldBsConfig != null) {
                wifiManager.disableNetwork(oldBsConfig.networkId);
                wifiManager.removeNetwork(oldBsConfig.networkId);
            }
            // The new network id is stored for callers that later enable or connect to it.
            bean.mBSNetId = wifiManager.addNetwork(newBsConfig);
        } else {
            // Band steering is supported but switched off, so the stale merged profile is removed
            // before the per-band profiles are re-added.
            if (MainApplication.instance.getAppContext().supportFeature(MFAppContext.WLAN_BS) && !bean.enableBS) {
                WifiConfiguration oldBsConfig = findWifiConfigurationBySsid(wifiManager, bean.mGetBSSsid, false);
                if (oldBsConfig != null) {
                    wifiManager.removeNetwork(oldBsConfig.networkId);
                }
            }
            // The 2.4G network is always rewritten in this branch, and its id is stored in
            // m2GNetId.
            WifiConfiguration existing24GConfig = findWifiConfigurationBySsid(wifiManager, bean.m24gssid, false);
            if (existing24GConfig != null) {
                wifiManager.removeNetwork(existing24GConfig.networkId);
            }
            WifiConfiguration new24GConfig = createWifiConfiguration(bean.m24gssid, bean.m24gpwd.length() == 0 ? null : bean.m24gpwd);
            WifiConfiguration old24GConfig = findWifiConfigurationBySsid(wifiManager, bean.mGet24GSsid, false);
            if (old24GConfig != null) {
                wifiManager.disableNetwork(old24GConfig.networkId);
                wifiManager.removeNetwork(old24GConfig.networkId);
            }
            bean.m2GNetId = wifiManager.addNetwork(new24GConfig);
            // Dual-band routers also get the 5G profile, with its id stored in m5GNetId.
            if (MainApplication.instance.getAppContext().supportFeature(MFAppContext.WLAN_DOUBLE)) {
                WifiConfiguration existing5GConfig = findWifiConfigurationBySsid(wifiManager, bean.m5gssid, false);
                if (existing5GConfig != null) {
                    wifiManager.removeNetwork(existing5GConfig.networkId);
                }
                WifiConfiguration new5GConfig = createWifiConfiguration(bean.m5gssid, bean.m5gpwd.length() == 0 ? null : bean.m5gpwd);
                WifiConfiguration old5GConfig = findWifiConfigurationBySsid(wifiManager, bean.mGet5GSsid, false);
                if (old5GConfig != null) {
                    wifiManager.removeNetwork(old5GConfig.networkId);
                }
                bean.m5GNetId = wifiManager.addNetwork(new5GConfig);
            }
            // Tri-band routers rewrite both 5G profiles. Their ids go to m5G1NetId and m5G4NetId
            // rather than m5GNetId.
            if (MainApplication.instance.getAppContext().supportFeature(MFAppContext.WLAN_TRIPLE)) {
                WifiConfiguration existing5GConfig = findWifiConfigurationBySsid(wifiManager, bean.m5gssid, false);
                if (existing5GConfig != null) {
                    wifiManager.removeNetwork(existing5GConfig.networkId);
                }
                WifiConfiguration new5GConfig = createWifiConfiguration(bean.m5gssid, bean.m5gpwd.length() == 0 ? null : bean.m5gpwd);
                WifiConfiguration old5GConfig = findWifiConfigurationBySsid(wifiManager, bean.mGet5GSsid, false);
                if (old5GConfig != null) {
                    wifiManager.removeNetwork(old5GConfig.networkId);
                }
                bean.m5G1NetId = wifiManager.addNetwork(new5GConfig);
                WifiConfiguration existing5G2Config = findWifiConfigurationBySsid(wifiManager, bean.m5g2ssid, false);
                if (existing5G2Config != null) {
                    wifiManager.removeNetwork(existing5G2Config.networkId);
                }
                WifiConfiguration new5G2Config = createWifiConfiguration(bean.m5g2ssid, bean.m5g2pwd.length() != 0 ? bean.m5g2pwd : null);
                WifiConfiguration old5G2Config = findWifiConfigurationBySsid(wifiManager, bean.mGet5G2Ssid, false);
                if (old5G2Config != null) {
                    wifiManager.removeNetwork(old5G2Config.networkId);
                }
                // The second 5G network's id is kept in m5G4NetId.
                bean.m5G4NetId = wifiManager.addNetwork(new5G2Config);
            }
        }
    }

    /**
     * Takes screen coordinates. The search starts at the window's decor view and returns the first
     * clickable touchable leaf whose on-screen box contains the point, or null.
     */
    public static View findClickableViewAt(Activity activity, int x, int y) {
        return findClickableViewIn(activity.getWindow().getDecorView(), x, y);
    }

    /**
     * Dismisses the old dialog only if it is showing. It then returns a new dialog that has not
     * been shown, so the caller must replace its reference and call show().
     */
    public static ProgressDialog dismissAndCreateLoading(Activity activity, ProgressDialog loadingDialog, String message) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        return AppUtil.createLoadingDialog(activity, message);
    }



    /**
     * The dialog is only created, not shown. It cannot be cancelled by the user, so the caller
     * must dismiss it.
     */
    public static ProgressDialog createLoadingDialog(Activity activity, String loadingMessage) {
        // With a message, the text variant of the progress dialog is used; with null, the plain
        // spinner.
        ProgressDialog loading;

        if (loadingMessage != null) {
            loading = ProgressDialog.createWithText(activity, true);
            loading.setMessage(loadingMessage);
        } else {
            loading = ProgressDialog.create(activity);
        }

        loading.setCancelable(false);
        return loading;
    }

    /**
     * Non-cancelable, so Back and outside taps do not close it. The left button dismisses it, but
     * the right button only gets its label here, so the caller must attach the right button's
     * listener.
     */
    public static BasicDialog createCancelDialog(Activity activity) {
        final BasicDialog dialog = new BasicDialog(activity);
        dialog.setCancelable(false);
        dialog.setTitleText(R.string.dialog_activity_title);
        dialog.setContentGravity(Gravity.CENTER_HORIZONTAL);
        dialog.getLeftButton().setText(R.string.dialog_cancel);
        dialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getRightButton().setText(R.string.dialog_activity_right_btn);
        return dialog;
    }

    /**
     * Splits seconds into minutes and seconds, and adds hours only once there are 60 minutes or
     * more. For example 125 gives "2分5秒", and 3725 gives 62 minutes, then 1 hour 2 minutes:
     * "1时2分5秒". The unit labels are fixed Chinese characters whatever the locale.
     */
    public static String formatDuration(int seconds) {
        int minutes = seconds / 60;
        seconds %= 60;
        if (minutes < 60) {
            return String.format("%d分%d秒", minutes, seconds);
        }
        int hours = minutes / 60;
        minutes %= 60;
        return String.format("%d时%d分%d秒", hours, minutes, seconds);
    }

    /**
     * wifiType 0 is wired and 2 is visitor. Type 1 picks a label from wifiBand, and any other type
     * returns an empty string. For type 1, band 0 gets the 2.4G label when WLAN_TRIPLE or
     * WLAN_DOUBLE is supported and the master label otherwise. Bands 1 to 3 map to the 5G labels,
     * and any other band falls back to the visitor label.
     */
    public static String getWifiBandLabel(int wifiType, int wifiBand) {
        boolean support24G = MainApplication.instance.getAppContext().supportFeature(MFAppContext.WLAN_TRIPLE);
        boolean support5G = MainApplication.instance.getAppContext().supportFeature(MFAppContext.WLAN_DOUBLE);
        int textId;
        switch (wifiType) {
            case 0:
                textId = R.string.host_settings_info_type_wire;
                break;
            case 1:
                switch (wifiBand) {
                    case 0:
                        if (support24G || support5G) {
                            textId = R.string.host_settings_info_type_wireless_2G4;
                        } else {
                            textId = R.string.host_settings_info_type_wireless_master;
                        }
                        break;
                    case 1:
                        textId = R.string.host_settings_info_type_wireless_5G;
                        break;
                    case 2:
                        textId = R.string.host_settings_info_type_wireless_5G1;
                        break;
                    case 3:
                        textId = R.string.host_settings_info_type_wireless_5G2;
                        break;
                    default:
                        textId = R.string.host_settings_info_type_wireless_visitor;
                        break;
                }
                break;
            case 2:
                textId = R.string.host_settings_info_type_wireless_visitor;
                break;
            default:
                return "";
        }
        return CommonUtils.getString(textId);
    }

    /**
     * Router error codes go through the same table as cloud codes; the int is widened to long.
     */
    public static void handleRouterError(Activity activity, int errorCode) {
        handleCloudError(activity, errorCode);
    }

    /**
     * CLEAR_TOP removes every activity above an existing InitAppActivity in the task, or starts a
     * new one. No login-type extra is added, unlike the variants below. The calling activity is
     * then finished.
     */
    public static void redirectToInitAppPlain(Activity activity) {
        Intent intent = new Intent(activity, InitAppActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Reads the low 48 bits as six bytes, most significant first, and prints each as two lowercase
     * hex digits joined by '-'. For example 0x0011223344AAL gives "00-11-22-33-44-aa". Both arms
     * of the conditional compute the same byte.
     */
    public static String formatMacAddress(long mac) {
        String s = "";
        for(int i = 0; i < 6; ++i) {
            String item = String.format("%02x", (int)((i == 0) ? (mac >> 8 * (5 - i)) & ((long)0xffl)
                    : ((mac >> 8 * (5 - i))) & ((long)0xffl)));
            if(i == 0) {
                s = item;
            } else {
                s = s + "-" + item;
            }
        }
        return s;
    }

    /**
     * Drops the dashes and parses the rest as hex, so "00-11-22-33-44-aa" becomes 0x11223344AAL,
     * the inverse of formatMacAddress. Colon-separated input does not parse and throws
     * NumberFormatException.
     */
    public static long macToLong(String mac) {
        return Long.parseLong(mac.replaceAll("-", ""), 16);
    }

    /**
     * Posts the change to the UI thread, so it can be called from a network callback.
     */
    public static void setItemRightVisibility(final Activity activity, final DoubleTextImageViewItem item, final int visibility) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                item.getRightTextView().setVisibility(visibility);
            }
        });
    }

    /**
     * Same UI-thread posting as setItemRightVisibility, applied to the enabled state.
     */
    public static void setViewEnabledOnUi(final Activity activity, final View view, final boolean enabled) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(enabled);
            }
        });
    }

    public static void startActivity(Activity activity, Class<?> activityClass) {
        Intent intent = new Intent(activity, activityClass);
        activity.startActivity(intent);
    }

    /**
     * The caller is finished right after the start, so Back from the new screen does not return to
     * it.
     */
    public static void startActivityAndFinish(Activity activity, Class<?> activityClass) {
        Intent intent = new Intent(activity, activityClass);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Same as redirectToInitAppPlain, but InitAppActivity receives extra_login_type 3.
     */
    public static void redirectToInitAppOnLaunch(Activity activity) {
        Intent intent = new Intent(activity, InitAppActivity.class);
        intent.putExtra("extra_login_type", 3);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Same redirect with extra_login_type 4.
     */
    public static void redirectToInitAppOnUnbind(Activity activity) {
        Intent intent = new Intent(activity, InitAppActivity.class);
        intent.putExtra("extra_login_type", 4);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Same redirect with extra_login_type 5.
     */
    public static void redirectToInitAppOnReset(Activity activity) {
        Intent intent = new Intent(activity, InitAppActivity.class);
        intent.putExtra("extra_login_type", 5);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Same redirect with extra_login_type 6.
     */
    public static void redirectToInitAppOnSetup(Activity activity) {
        Intent intent = new Intent(activity, InitAppActivity.class);
        intent.putExtra("extra_login_type", 6);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Same redirect with extra_login_type 7. handleCloudErrorWithMessage and handleSessionError
     * use it after clearing the cloud token.
     */
    public static void redirectToInitAppOnCloudLogin(Activity activity) {
        Intent intent = new Intent(activity, InitAppActivity.class);
        intent.putExtra("extra_login_type", 7);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Same redirect with extra_login_type 8, used for the relogin error group in
     * handleCloudErrorWithMessage.
     */
    public static void redirectToInitAppOnRelogin(Activity activity) {
        Intent intent = new Intent(activity, InitAppActivity.class);
        intent.putExtra("extra_login_type", 8);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Same redirect with extra_login_type 10, used after the router token is cleared on code
     * -40401.
     */
    public static void redirectToInitAppOnRestore(Activity activity) {
        Intent intent = new Intent(activity, InitAppActivity.class);
        intent.putExtra("extra_login_type", 10);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Sets up the "new feedback" text and a leading dot drawable in the item's right text view.
     * The view is first set INVISIBLE and stays hidden until a caller makes it visible, for
     * example with setItemRightVisibility.
     */
    public static void showFeedbackNewDot(final Activity activity, final DoubleTextImageViewItem item) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                item.getRightTextView().setVisibility(View.INVISIBLE);
                item.setRightTextColor(activity.getResources().getColor(R.color.color_type_17_50_alpha));
                item.setRightText(R.string.app_settings_new_feedback);
                Drawable dr1 = activity.getResources().getDrawable( R.drawable.new_dot);
                item.getRightTextView().setCompoundDrawablesWithIntrinsicBounds(dr1, null, null, null);
                item.getRightTextView().setCompoundDrawablePadding((int) activity.getResources().getDimension(R.dimen.settings_lan_padding_30px));
            }
        });
    }

    /**
     * Shows a username-over-password dialog. On OK it validates in order: the password is not
     * empty, the username passes the device sanity check, and the password length is between 6 and
     * 15. The first failure shows its error and returns before dismiss, so the dialog stays open
     * for correction. On success it sends a Message with what=msgId, arg1=type and
     * obj=AdminNameAndPwdBean(username, password) to the handler, then dismisses.
     */
    public static void startUserPasswordDialog(final int type, final String errorMessage,
                                        final String aboveInputHint, final String inputHint,
                                        final boolean enable, final boolean isRouterMode,
                                        final Activity activity, final Handler handler,
                                        final int msgId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final InputDialog dialog = new InputDialog(activity, true);
                dialog.setTitle(R.string.bind_cloud_account_password_input);
                dialog.hideSubTitle();
                dialog.showAboveInput();
                // A non-null errorMessage shows an error as soon as the dialog opens, which lets a
                // caller reopen the dialog after the router rejects the credentials.
                if (errorMessage == null)
                    dialog.getErrorView().setVisibility(View.GONE);
                else
                    dialog.showError(errorMessage);
                if (aboveInputHint != null) {
                    dialog.setAboveText(aboveInputHint);
                }
                // inputHint is written as text in the password field, not as a hint; the hint is
                // set separately below.
                if (inputHint != null) {
                    dialog.setInputText(inputHint);
                }
                dialog.setAboveHint(R.string.bind_cloud_account_username_by_admin);
                dialog.setAboveInputType(InputType.TYPE_CLASS_TEXT);
                dialog.setInputHint(R.string.bind_cloud_account_password_by_admin);
                dialog.setOkText(R.string.dialog_ok);
                dialog.setCancelText(R.string.dialog_cancel);
                // enable controls whether the username field can be edited.
                dialog.getInputEditAbove().setEnabled(enable);
                dialog.setOnConfirmListener(new InputDialog.InputConfirmListener() {
                    @Override
                    public void onConfirm(View v, String input) {
                        // Any other button id skips validation and only dismisses.
                        if (v.getId() == R.id.btn_dialog_input_ok) {
                            if (TextUtils.isEmpty(input)) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.showError(CommonUtils.getString(R.string.password_not_empty));
                                    }
                                });
                                return;
                            }

                            String username = dialog.getInputEditAbove().getText().toString();

                            // A negative error code from the app context's sanity check means the
                            // username is rejected.
                            int ret = MainApplication.instance.getAppContext().appDevSanityCheck("login", "null", "username", username).getErrorCode();
                            if(ret < 0){
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.showError(CommonUtils.getString(R.string.username_password_input_notice));
                                    }
                                });
                                return;
                            }
                            // The bounds are inclusive: 5 characters are rejected, 6 and 15 are
                            // accepted, and 16 is rejected.
                            if (input.length() < 6 || input.length() > 15) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.showError(CommonUtils.getString(R.string.password_admin_err_length));
                                    }
                                });
                                return;
                            }

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.getErrorView().setVisibility(View.GONE);
                                }
                            });
                            Message message = new Message();
                            message.what = msgId;
                            message.arg1 = type;
                            // The username is read from the field again, so the bean holds the
                            // field's current text.
                            message.obj = new AdminNameAndPwdBean(dialog.getInputEditAbove().getText().toString(), input);
                            handler.sendMessage(message);
                        }
                        dialog.dismiss();
                    }
                });
                // Outside router mode the dialog is shown with every control disabled and closed
                // by a Timer after 3000, so nothing can be submitted. The dismiss runs on the
                // Timer's own thread.
                if (!isRouterMode) {
                    dialog.getCancelButton().setEnabled(false);
                    dialog.getOkButton().setEnabled(false);
                    dialog.getInputEdit().setEnabled(false);
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    }, 3000);
                }
                dialog.show();
            }
        });
    }

    /**
     * Single-field alias editor. While typing, the text's byte length is compared with maxBytes
     * and an error is shown when it is over, but the OK path does not check that length. On OK the
     * alias goes through the cloud sanity check. On failure the sanity error's own message is
     * shown and the dialog stays open; on success the alias string is sent as obj in the Message.
     */
    public static void startAliasModifyDialog(final int type, final String selectHint,
                                        final String errorMessage, final Activity activity,
                                        final Handler handler, final int msgId, final int maxBytes) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final InputDialog dialog = new InputDialog(activity, false);
                dialog.setTitle(R.string.alias_modify);
                dialog.hideSubTitle();
                if (errorMessage == null)
                    dialog.getErrorView().setVisibility(View.GONE);
                else
                    dialog.showError(errorMessage);
                if (selectHint != null) {
                    dialog.setInputText(selectHint);
                }
                dialog.setInputHint(R.string.alias_set_hint);
                dialog.setInputInputType(InputType.TYPE_CLASS_TEXT);
                dialog.setOkText(R.string.dialog_ok);
                dialog.setCancelText(R.string.dialog_cancel);
                // Puts the cursor after the pre-filled alias.
                dialog.getInputEdit().setSelection(dialog.getInputEdit().getText().length());
                dialog.getInputEdit().setTextChanger(new ClearEditText.TextChangeListener() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String value = s.toString();
                        // getBytes uses the platform default charset, which is UTF-8 on Android,
                        // so a CJK character counts as 3 bytes. With maxBytes 32, eleven such
                        // characters (33 bytes) already show the error.
                        if (value.getBytes().length <= maxBytes) {
                            dialog.getErrorView().setVisibility(View.GONE);
                        } else {
                            // maxBytes is filled into the error text so the user sees the limit.
                            final String message = CommonUtils.getFormattedString(R.string.host_settings_modify_alias_error, new Object[]{maxBytes});
                            dialog.showError(message);
                        }
                    }
                });
                dialog.setOnConfirmListener(new InputDialog.InputConfirmListener() {
                    @Override
                    public void onConfirm(View v, String input) {
                        if (v.getId() == R.id.btn_dialog_input_ok) {
                            // setAlias is checked against the alias field rules held by the app
                            // context.
                            final MFSanityError sanityError = MainApplication.instance.getAppContext().appCloudSanityCheck("setAlias",
                                    "alias", input);
                            int ret = sanityError.getErrorCode();
                            if (ret < 0) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.showError(sanityError.getErrorMsg());
                                    }
                                });
                                // The dialog stays open with the error when the sanity check fails.
                                return;
                            } else {
                                Message message = new Message();
                                message.what = msgId;
                                message.arg1 = type;
                                message.obj = input;
                                handler.sendMessage(message);
                            }
                        }
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Password-only variant of startUserPasswordDialog with the same empty and 6 to 15 length
     * checks. The Message obj is the plain password String instead of a bean. Outside router mode
     * it has the same locked 3000 auto-dismiss.
     */
    public static void startBindPasswordDialog(final int type, final String errorMessage,
                                                      final String selectHint,
                                               final boolean isRouterMode,
                                                      final Activity activity,
                                                      final Handler handler,
                                                      final int msgId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final InputDialog dialog = new InputDialog(activity, true);
                dialog.setTitle(R.string.bind_cloud_account_password_input);
                dialog.hideSubTitle();
                if (errorMessage == null)
                    dialog.getErrorView().setVisibility(View.GONE);
                else
                    dialog.showError(errorMessage);
                if (selectHint != null) {
                    dialog.setInputText(selectHint);
                }
                dialog.setInputHint(R.string.bind_cloud_account_password_by_admin);
                dialog.setOkText(R.string.dialog_ok);
                dialog.setCancelText(R.string.dialog_cancel);
                // Puts the cursor after the pre-filled text from selectHint.
                dialog.getInputEdit().setSelection(dialog.getInputEdit().getText().length());
                dialog.setOnConfirmListener(new InputDialog.InputConfirmListener() {
                    @Override
                    public void onConfirm(View v, String input) {
                        if (v.getId() == R.id.btn_dialog_input_ok) {
                            if (TextUtils.isEmpty(input)) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.showError(CommonUtils.getString(R.string.password_not_empty));
                                    }
                                });
                                return;
                            }
                            // Same inclusive 6 to 15 character rule as the user-password dialog.
                            if (input.length() < 6 || input.length() > 15) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.showError(CommonUtils.getString(R.string.password_admin_err_length));
                                    }
                                });
                                return;
                            }

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.getErrorView().setVisibility(View.GONE);
                                }
                            });
                            Message message = new Message();
                            message.what = msgId;
                            message.arg1 = type;
                            message.obj = input;
                            handler.sendMessage(message);
                        }
                        dialog.dismiss();
                    }
                });
                if (!isRouterMode) {
                    dialog.getCancelButton().setEnabled(false);
                    dialog.getOkButton().setEnabled(false);
                    dialog.getInputEdit().setEnabled(false);
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    }, 3000);
                }
                dialog.show();
            }
        });
    }

    /**
     * Uses the code-mapped message, because no custom message is passed.
     */
    public static void handleCloudError(Activity activity, long result) {
        handleCloudErrorWithMessage(activity, result, null);
    }

    /**
     * Depth-first search over children in index order that returns the first hit. For a group with
     * no hit the loop leaves child as null, and an empty group returns null too. Group views are
     * never tested themselves; only leaves are passed to findTouchableAt.
     */
    private static View findClickableViewIn(View view, int x, int y) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            View child = null;
            for (int i=0; i<group.getChildCount(); i++) {
                child = AppUtil.findClickableViewIn(group.getChildAt(i), x, y);
                if (child != null) return child;
            }
            return child;
        } else {
            return AppUtil.findTouchableAt(view, x, y);
        }
    }

    /**
     * For a leaf, getTouchables normally yields the view itself when it is focusable or clickable,
     * so this usually tests just that view.
     */
    private static View findTouchableAt(View view, int x, int y) {
        View v = null;
        for (View child : view.getTouchables()) {
            if (AppUtil.isClickableAt(child, x, y)) {
                v = child;
                break;
            }
        }
        return v;
    }

    /**
     * Builds the box from the screen location and the measured size, with all four edges
     * inclusive. For example, a view at left 100 with width 50 matches x from 100 to 150.
     */
    private static boolean isClickableAt(View v, int x, int y) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int left = location[0], top = location[1];
        int right = left + v.getMeasuredWidth();
        int bottom = top + v.getMeasuredHeight();
        return v.isClickable() && y >= top && y <= bottom && x >= left && x <= right;
    }

    /**
     * Three groups of codes navigate away, and every other code only shows a toast. The session
     * codes -20651, -20675 and -20652 show a one-button dialog, and all cleanup waits for its OK
     * tap. The relogin codes -20001, -20501, -20507 and -20506 redirect with type 8 and show the
     * mapped message. -40401 resets login state, clears the router token and redirects with type
     * 10. errorMessage is used only when no group matches.
     */
    public static void handleCloudErrorWithMessage(final Activity activity, long result, String errorMessage) {
        if(result == -20651L || result == -20675L || result == -20652L) {
            // -20651 gives the timeout text, -20675 the relogin-router text, and -20652 then
            // overrides to the token-mismatch text.
            int failId = result == -20651L ? R.string.token_time_out_notice : R.string.cloud_relogin_router;
            if (result == -20652L) {
                failId = R.string.token_not_match_notice;
            }
            final ConfirmDialog confirmDialog = new ConfirmDialog(activity);
            confirmDialog.setContent(failId);
            confirmDialog.setContentGravity(Gravity.CENTER_HORIZONTAL);
            confirmDialog.setButtonMode(ConfirmDialog.TYPE_ONE_BUTTON);
            confirmDialog.getMiddleButton().setText(R.string.dialog_ok);
            confirmDialog.getMiddleButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                    // The cloud token is cleared and cloud login set to 0 before the redirect, so
                    // InitAppActivity starts logged out of the cloud.
                    SharedPrefs.clearCloudAccessToken();
                    MainApplication.instance.getAppContext().appSetCloudLogin(0);
                    redirectToInitAppOnCloudLogin(activity);
                    MainApplication.resetLoginState();
                }
            });
            confirmDialog.show();
            return;
        }else if (result == -20001L || result == -20501L
                || result == -20507L || result == -20506L) {
            redirectToInitAppOnRelogin(activity);
            ToastUtils.showRedDotToast(CommonUtils.getErrorMessage(result));
            return;
        }else if(result == -40401L) {
            MainApplication.resetLoginState();
            SharedPrefs.clearRouterAccessToken();
            redirectToInitAppOnRestore(activity);
            ToastUtils.showRedDotToast(R.string.token_time_out_notice);
            return;
        }
        // A caller-supplied message wins over the code lookup, but only for codes outside the
        // three groups above.
        if (!TextUtils.isEmpty(errorMessage)) {
            ToastUtils.showRedDotToast(errorMessage);
            return;
        }
        ToastUtils.showRedDotToast(CommonUtils.getErrorMessage(result));
    }

    /**
     * Recurses into children first and then sets the view itself, so every descendant ends in the
     * same state.
     */
    public static void setViewTreeEnabled(View view, boolean enabled) {
        if (view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view;
            for (int i = 0; i < parent.getChildCount(); ++i) {
                setViewTreeEnabled(parent.getChildAt(i), enabled);
            }
        }
        view.setEnabled(enabled);
    }

    /**
     * Focus is requested at once, but the keyboard request is posted 500 later through the view's
     * handler, so it runs after the view is attached and focused.
     */
    public static void focusAndShowKeyboard(final EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
            }
        }, 500);
    }

    /**
     * The unit hint is drawn at the right edge at its own size, with a 10 px gap that is not
     * scaled by density.
     */
    public static void setEditTextRightDrawable(EditText editText, LeaseTimeUnitHint unitHint) {
        editText.setCompoundDrawablePadding(10);
        editText.setCompoundDrawablesWithIntrinsicBounds(null, null, unitHint, null);
    }

    /**
     * Calls PopupWindow's non-public setTouchModal by reflection. A null popup returns early, and
     * any failure is only printed, so the call can silently do nothing on platforms that lack or
     * block that method.
     */
    public static void setPopupTouchModal(PopupWindow popupWindow, boolean touchModal) {
        if(popupWindow == null){
            return;
        }
        Method method;
        try {
            method = PopupWindow.class.getDeclaredMethod("setTouchModal", boolean.class);
            method.setAccessible(true);
            method.invoke(popupWindow, touchModal);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflated with a null parent, so the layout_* attributes of the XML root are dropped. Callers
     * supply parameters themselves, for example from createItemLayoutParams.
     */
    public static RadioButton inflateRadioButton(Context context) {
        return  (RadioButton) LayoutInflater.from(context).inflate(R.layout.radiobutton_list_item, null);
    }

    public static View createDividerView(Context context) {
        return  LayoutInflater.from(context).inflate(R.layout.setting_divider_line_with_layout, null);
    }

    /**
     * Full-width row whose height comes from the item_height dimension, already converted to
     * pixels and truncated to an int.
     */
    public static ViewGroup.LayoutParams createItemLayoutParams(Context context) {
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.height = (int) context.getResources().getDimension(R.dimen.item_height);
        return lp;
    }

    /**
     * Handles only -20651 and -20675, and returns false for every other code so the caller handles
     * it. Unlike handleCloudErrorWithMessage it clears the cloud session at once, with a toast
     * instead of a dialog, and redirects with login type 7. -20652 is not handled here.
     */
    public static boolean handleSessionError(Activity activity, int errorCode) {
        if(errorCode == -20651 || errorCode == -20675) {
            MainApplication.resetLoginState();
            SharedPrefs.clearCloudAccessToken();
            //云登出
            MainApplication.instance.getAppContext().appSetCloudLogin(0);
            int failId = errorCode == -20651 ? R.string.token_time_out_notice : R.string.cloud_relogin_router;
            ToastUtils.showRedDotToast(failId);
            redirectToInitAppOnCloudLogin(activity);
            return true;
        }
        return false;
    }

    public static void setButtonEnabledOnUi(final Activity activity, final Button button, final boolean enabled) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                button.setEnabled(enabled);
            }
        });
    }

    /**
     * GONE, not INVISIBLE, so a hidden view takes no space.
     */
    public static void setVisibleIf(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Only EditText views are tested. A null view or any other type returns false, which means
     * "not outside". The event's raw screen coordinates are compared with the view's position in
     * its window. The comparisons are strict, so a touch exactly on an edge counts as outside:
     * with left 0 and width 200, both x = 0 and x = 200 return true.
     */
    public static boolean isTouchOutsideView(View view, MotionEvent event) {
        if (view != null && view instanceof EditText) {
            int[] leftTop = { 0, 0 };
            // 获取输入框当前的location位置
            view.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            if (event.getRawX() > left && event.getRawX() < right
                    && event.getRawY() > top && event.getRawY() < bottom) {
                // 点击的是文本框区域
                return false;
            } else {
                // 点击的是文本框以外的区域
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false for empty input, and for input that fails the \d{6} check in
     * CommonUtils.matchesRegex; for example "12345" fails and "123456" passes. Errors are shown
     * only when showErrorTip is set, but on success the error is always cleared.
     */
    public static boolean checkVerifyCode(View view, ClearEditText editText, boolean showErrorTip) {
        if (CommonUtils.isEmptyText(editText)) {
            if (showErrorTip) {
                showErrorText(editText.getmErrorMsgTv(), view, CommonUtils.getString(R.string.vericode_not_empty));
            }
            return false;
        }
        if (!CommonUtils.matchesRegex("\\d{6}", editText.getText().toString())) {
            if (showErrorTip) {
                showErrorText(editText.getmErrorMsgTv(), view, CommonUtils.getString(R.string.vericode_wrong_format));
            }
            return false;
        }
        showErrorText(editText.getmErrorMsgTv(), view, null);
        return true;
    }

    /**
     * Returns -1 when the resource is missing. As a color int, -1 is 0xFFFFFFFF, opaque white, so
     * callers cannot tell a failure from a real white color.
     */
    public static int getColorCompat(int colorResId) {
        int resultValue = -1;
        try {
            resultValue = MainApplication.getContext().getResources().getColor(colorResId);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return resultValue;
    }

    /**
     * Accepts a username only if it is non-empty and is either a valid email or a phone number.
     * The error is written through setExtraErrorMsg on the field itself and cleared on success.
     */
    public static boolean checkUsername(final ClearEditText editText, boolean showErrorTip) {
        if (CommonUtils.isEmptyText(editText)) {
            if (showErrorTip) {
                editText.setExtraErrorMsg(CommonUtils.getString(R.string.user_not_empty));
            }
            return false;
        }
        if (!CommonUtils.isValidEmailText(editText) && !CommonUtils.isPhoneNumberText(editText)) {
            if (showErrorTip) {
                editText.setExtraErrorMsg(CommonUtils.getString(R.string.user_input_notice));
            }
            return false;
        }
        editText.setExtraErrorMsg(null);
        return true;
    }

    /**
     * True when the current Wi-Fi BSSID, with colons changed to dashes and compared
     * case-insensitively, equals the router MAC with its last byte plus 0, 2 or 3. For router
     * aa-bb-cc-dd-ee-10 the candidates are ...-10, ...-12 and ...-13. The router MAC comes from
     * the current cloud device in cloud mode, otherwise from SharedPrefs. Its last segment must be
     * hex, or parseInt throws.
     */
    public static boolean isRouterMacInRange() {
        WifiManager wifiManager = (WifiManager) MainApplication.getContext().getSystemService(Context.WIFI_SERVICE);
        if (isWifiConnected(MainApplication.getContext())) {
            String sMac = wifiManager.getConnectionInfo().getBSSID().replace(":","-");
            String deviceMac = MainApplication.isCloudMode() ? MainApplication.currentCloudDevice.getMac() : SharedPrefs.getRouterMac(null);
            if (deviceMac != null) {
                int lastMacIndex = deviceMac.lastIndexOf("-")+1;
                int cmpMac = Integer.parseInt(deviceMac.substring(lastMacIndex), 16);
                int[] cmpMacInt = {0, 2, 3};
                int num;
                for(int i = 0;i < cmpMacInt.length;i++){
                    num = cmpMac + cmpMacInt[i];
                    // The sum is clamped to one byte without carrying into the previous byte: last
                    // byte fe plus 2 becomes ff rather than wrapping.
                    if(num > 255){
                        num = 255;
                    }else if(num < 0){
                        num = 0;
                    }
                    if(CommonUtils.equalsIgnoreCase(sMac, deviceMac.substring(0, lastMacIndex) + String.format("%02x",num))){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Tells which of the router's bands the phone is on, from the last-byte offset of the BSSID.
     * Offset 0 gives 0. With freq 1 or 2, offset 2 gives 1. With freq 3 or 4, offset 3 gives 2 and
     * offset 2 gives 3. With is2G4Twins set and freq 2 or 4, any accepted offset gives 4. The
     * result is -1 when nothing matches, Wi-Fi is not connected or no router MAC is known.
     */
    public static int getMatchedBandIndex(int freq, boolean is2G4Twins) {
        WifiManager wifiManager = (WifiManager) MainApplication.getContext().getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager conManager = (ConnectivityManager) MainApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (isWifiConnected(MainApplication.getContext())) {
            String sMac = wifiManager.getConnectionInfo().getBSSID().replace(":","-");
            String deviceMac = MainApplication.isCloudMode() ? MainApplication.currentCloudDevice.getMac() : SharedPrefs.getRouterMac(null);
            if (deviceMac != null) {
                int lastMacIndex = deviceMac.lastIndexOf("-")+1;
                int cmpMac = Integer.parseInt(deviceMac.substring(lastMacIndex), 16);
                // There is no clamping here. A last byte of fe plus 2 formats as "100", which
                // never equals a two-digit BSSID byte.
                switch (freq){
                    case 0:
                        if (CommonUtils.equalsIgnoreCase(sMac, deviceMac.substring(0, lastMacIndex) + String.format("%02x",cmpMac))){
                            return 0;
                        }else{
                            return -1;
                        }
                    case 1:
                        if (CommonUtils.equalsIgnoreCase(sMac, deviceMac.substring(0, lastMacIndex) + String.format("%02x",cmpMac))){
                            return 0;
                        }else if(CommonUtils.equalsIgnoreCase(sMac, deviceMac.substring(0, lastMacIndex) + String.format("%02x",cmpMac + 2))){
                            return 1;
                        } else{
                            return -1;
                        }
                    case 2:
                        if(is2G4Twins){
                            if(CommonUtils.equalsIgnoreCase(sMac, deviceMac.substring(0, lastMacIndex) + String.format("%02x",cmpMac)) || CommonUtils.equalsIgnoreCase(sMac, deviceMac.substring(0, lastMacIndex) + String.format("%02x",cmpMac + 2))){
                                return 4;
                            }else{
                                return -1;
                            }
                        }else{
                            if (CommonUtils.equalsIgnoreCase(sMac, deviceMac.substring(0, lastMacIndex) + String.format("%02x",cmpMac))){
                                return 0;
                            }else if(CommonUtils.equalsIgnoreCase(sMac, deviceMac.substring(0, lastMacIndex) + String.format("%02x",cmpMac + 2))){
                                return 1;
                            } else{
                                return -1;
                            }
                        }
                    case 3:
                        if (CommonUtils.equalsIgnoreCase(sMac, deviceMac.substring(0, lastMacIndex) + String.format("%02x",cmpMac))){
                            return 0;
                        }else if(CommonUtils.equalsIgnoreCase(sMac, deviceMac.substring(0, lastMacIndex) + String.format("%02x",cmpMac + 3))){
                            return 2;
                        } else if(CommonUtils.equalsIgnoreCase(sMac, deviceMac.substring(0, lastMacIndex) + String.format("%02x",cmpMac + 2))){
                            return 3;
                        } else{
                            return -1;
                        }
                    case 4:
                        if(is2G4Twins){
                            if (CommonUtils.equalsIgnoreCase(sMac, deviceMac.substring(0, lastMacIndex) + String.format("%02x",cmpMac))
                                    || CommonUtils.equalsIgnoreCase(sMac, deviceMac.substring(0, lastMacIndex) + String.format("%02x",cmpMac + 2))
                                    || CommonUtils.equalsIgnoreCase(sMac, deviceMac.substring(0, lastMacIndex) + String.format("%02x",cmpMac + 3))){
                                return 4;
                            } else{
                                return -1;
                            }
                        }
                        if (CommonUtils.equalsIgnoreCase(sMac, deviceMac.substring(0, lastMacIndex) + String.format("%02x",cmpMac))){
                            return 0;
                        }else if(CommonUtils.equalsIgnoreCase(sMac, deviceMac.substring(0, lastMacIndex) + String.format("%02x",cmpMac + 3))){
                            return 2;
                        } else if(CommonUtils.equalsIgnoreCase(sMac, deviceMac.substring(0, lastMacIndex) + String.format("%02x",cmpMac + 2))){
                            return 3;
                        } else{
                            return -1;
                        }
                    default:
                        return -1;
                }
            }
        }
        return -1;
    }

    /**
     * Inverse check of getMatchedBandIndex: given a band index, it compares the BSSID with the
     * router MAC plus that band's offset. Index 1 adds 2, index 2 adds 3 and index 3 adds 2. Index
     * 0, and any index the freq case does not list, add nothing. In twin mode only band index 4 is
     * tested, against the offset set; any other index returns false.
     */
    public static boolean isRouterMacMatch(int freq, boolean is2G4Twins, int bandIndex) {
        WifiManager wifiManager = (WifiManager) MainApplication.getContext().getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager conManager = (ConnectivityManager) MainApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (isWifiConnected(MainApplication.getContext())) {
            String sMac = wifiManager.getConnectionInfo().getBSSID().replace(":","-");
            String deviceMac = MainApplication.isCloudMode() ? MainApplication.currentCloudDevice.getMac() : SharedPrefs.getRouterMac(null);
            Logger.logWarning("AppUtil#", "routerMac:" + deviceMac + " wifiMac:" + sMac);
            if (deviceMac != null) {
                int lastMacIndex = deviceMac.lastIndexOf("-")+1;
                int cmpMac = Integer.parseInt(deviceMac.substring(lastMacIndex), 16);
                switch (freq){
                    case 0:
                        if(bandIndex == 0){
                            // Adding 0 changes nothing and only keeps the offset table explicit
                            // next to the other cases.
                            cmpMac += 0;
                        }
                        if (CommonUtils.equalsIgnoreCase(sMac, deviceMac.substring(0, lastMacIndex) + String.format("%02x",cmpMac))){
                            return true;
                        }else{
                            return false;
                        }
                    case 1:
                        if(bandIndex == 0){
                            cmpMac += 0;
                        }else if(bandIndex == 1){
                            cmpMac += 2;
                        }
                        if (CommonUtils.equalsIgnoreCase(sMac, deviceMac.substring(0, lastMacIndex) + String.format("%02x",cmpMac))){
                            return true;
                        }else{
                            return false;
                        }
                    case 2:
                        if(is2G4Twins){
                            if(bandIndex == 4){
                                if(CommonUtils.equalsIgnoreCase(sMac, deviceMac.substring(0, lastMacIndex) + String.format("%02x",cmpMac + 0)) ||
                                        CommonUtils.equalsIgnoreCase(sMac, deviceMac.substring(0, lastMacIndex) + String.format("%02x",cmpMac + 2))
                                        ){
                                    return true;
                                }else{
                                    return false;
                                }
                            }
                        }else{
                            if(bandIndex == 0){
                                cmpMac += 0;
                            }else if(bandIndex == 1){
                                cmpMac += 2;
                            }
                            if (CommonUtils.equalsIgnoreCase(sMac, deviceMac.substring(0, lastMacIndex) + String.format("%02x",cmpMac))){
                                return true;
                            }else{
                                return false;
                            }
                        }
                        // Reached only in twin mode when bandIndex is not 4.
                        return false;
                    case 3:
                        if(bandIndex == 0){
                            cmpMac += 0;
                        }else if(bandIndex == 2){
                            cmpMac += 3;
                        }else if(bandIndex == 3){
                            cmpMac += 2;
                        }
                        if (CommonUtils.equalsIgnoreCase(sMac, deviceMac.substring(0, lastMacIndex) + String.format("%02x",cmpMac))){
                            return true;
                        }else{
                            return false;
                        }
                    case 4:
                        if(is2G4Twins){
                            if(bandIndex == 4){
                                if(CommonUtils.equalsIgnoreCase(sMac, deviceMac.substring(0, lastMacIndex) + String.format("%02x",cmpMac + 0)) ||
                                        CommonUtils.equalsIgnoreCase(sMac, deviceMac.substring(0, lastMacIndex) + String.format("%02x",cmpMac + 2)) ||
                                        CommonUtils.equalsIgnoreCase(sMac, deviceMac.substring(0, lastMacIndex) + String.format("%02x",cmpMac + 3))
                                        ){
                                    return true;
                                }else{
                                    return false;
                                }
                            }
                        }else{
                            if(bandIndex == 0){
                                cmpMac += 0;
                            }else if(bandIndex == 2){
                                cmpMac += 3;
                            }else if(bandIndex == 3){
                                cmpMac += 2;
                            }
                            if (CommonUtils.equalsIgnoreCase(sMac, deviceMac.substring(0, lastMacIndex) + String.format("%02x",cmpMac))){
                                return true;
                            }else{
                                return false;
                            }
                        }
                        return false;
                    default:
                        return false;

                }
            }
        }
        return false;
    }

    /**
     * Returns "none" when there is no active, available network, and "wifi" when Wi-Fi is
     * connected or connecting. A connected or connecting mobile network is classed as "2G", "3G"
     * or "4G", or "unknow" when not recognised. A SecurityException from any lookup is logged and
     * treated as missing information. buildRequestQuery filters out the "none" and "unknow"
     * strings, so they must keep this exact spelling.
     */
    public static String getNetworkType(Context context, boolean isPlmn) {
        ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = null;
        try {
            activeNetworkInfo = conManager.getActiveNetworkInfo();
        } catch (java.lang.SecurityException e) {
            Logger.logWarning(e.getMessage());
        }
        String netType = "none";
        if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
            NetworkInfo wifiInfo = null;
            try {
                wifiInfo = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            } catch (java.lang.SecurityException e) {
                Logger.logWarning(e.getMessage());
            }
            if (wifiInfo != null) {
                android.net.NetworkInfo.State state = wifiInfo.getState();
                // Wi-Fi is checked first, so a phone on both Wi-Fi and mobile data reports "wifi".
                if (state != null && (state == android.net.NetworkInfo.State.CONNECTED || state == android.net.NetworkInfo.State.CONNECTING)) {
                    netType = "wifi";
                    return netType;
                }
            }
            NetworkInfo mobileInfo = null;

            try {
                mobileInfo = conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            } catch (java.lang.SecurityException e) {
                Logger.logWarning(e.getMessage());
            }

            if (mobileInfo != null) {
                String strSubTypeName = mobileInfo.getSubtypeName();
                android.net.NetworkInfo.State state = mobileInfo.getState();
                if (state != null && (state == android.net.NetworkInfo.State.CONNECTED || state == android.net.NetworkInfo.State.CONNECTING)) {
                    // The generation is taken from the active network's subtype, not from
                    // mobileInfo's.
                    switch (activeNetworkInfo.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                            netType = "2G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            netType = "3G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            netType = "4G";
                            break;
                        default:
                            // Subtypes not in the table fall back to the subtype name: TD-SCDMA,
                            // WCDMA and CDMA2000 count as 3G, anything else as "unknow".
                            if (strSubTypeName.equalsIgnoreCase("TD-SCDMA") || strSubTypeName.equalsIgnoreCase("WCDMA") || strSubTypeName.equalsIgnoreCase("CDMA2000")) {
                                netType = "3G";
                            } else {
                                netType = "unknow";
                            }
                            break;
                    }
                    // With isPlmn set, a space and the subscriber id are appended, for example "4G
                    // " followed by the id. If the id cannot be read, only the generation remains.
                    if(isPlmn) {
                        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        try {
                            netType += " " + telephonyManager.getSubscriberId();
                        } catch (java.lang.SecurityException e) {
                            Logger.logWarning(e.getMessage());
                        }
                    }
                }
            }
        }
        return netType;
    }

    /**
     * False with no ConnectivityManager or no active network. True without probing when the active
     * network is not Wi-Fi. On Wi-Fi the answer comes from a DNS probe to the DHCP-supplied
     * primary server, which blocks for up to 3000. Call it off the main thread: there the socket
     * I/O is refused and the probe reports false.
     */
    public static boolean isDnsReachable() {
        ConnectivityManager conManager = (ConnectivityManager) MainApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if(conManager != null) {
            NetworkInfo activeNetworkInfo = conManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null) {
                if(isWifiConnected(MainApplication.getContext())) {

                    WifiManager wifiManager = (WifiManager) MainApplication.getContext().getSystemService(Context.WIFI_SERVICE);

                    if(    wifiManager != null) {
                        // dns1 is a packed int, and formatIpAddress turns it into dotted form.
                        String dns = Formatter.formatIpAddress(wifiManager.getDhcpInfo().dns1);
                        Logger.logDebug("dns address " + dns);
                        return isDnsServerReachable(dns);
                    }
                }else{
                    return true;
                }
            }
        }
        return false;
    }

    public static String normalizeVersion(String rawVersion) {
        StringBuilder sb = new StringBuilder();
        String[] components;
        if (null != rawVersion && !rawVersion.isEmpty()){
            components = rawVersion.split("\\.");
        }else {
            return "0.0.0";
        }
        for(int i = 0; i < 3; ++i) {
            String component;
            if (i < components.length && isSingleDigit(components[i])) {
                component = components[i];
            } else {
                component = "0";
            }
            sb.append(component);
            if (i < 2) {
                sb.append(".");
            }
        }
        return sb.toString();
    }

    /**
     * The character class [0-99] is the same set as [0-9], and the anchors allow one character, so
     * "10" does not match.
     */
    private static boolean isSingleDigit(String s) {
        return s.matches("^[0-99]$");
    }

    /**
     * Returns -1 when there is no active network, otherwise the ConnectivityManager TYPE_* value
     * of the active network.
     */
    public static int getActiveNetworkType()
    {
        ConnectivityManager conManager = (ConnectivityManager) MainApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo  activeNetworkInfo = conManager.getActiveNetworkInfo();
        return activeNetworkInfo == null ? -1 : activeNetworkInfo.getType();
    }

    /**
     * appType always comes first, and each other field is appended only when it is non-empty.
     * netType is also skipped for "none" and "unknow", osVersion gets an "Android " prefix, and
     * locale defaults to zh-CN. For example osVersion "10", appVersion "2.0" and an empty locale
     * give "appType=...&ospf=Android%2010&appVer=2.0&locale=zh-CN".
     */
    public static String buildRequestQuery(String modelName, String osVersion, String appVersion, String terminalUUID, String netType, String locale) {
        String RequestQuery = "appType=" + encodeParam(MFAppConstants.APP_TYPE);
        String encodeOs = null;
        if (terminalUUID != null && !terminalUUID.equals("")) {
            RequestQuery += ("&termID=" + encodeParam(terminalUUID));
        }
        if (osVersion != null && !osVersion.equals("")) {
            encodeOs = "Android " + osVersion;
            RequestQuery += ("&ospf=" + encodeParam(encodeOs));
        }
        if (appVersion != null && !appVersion.equals("")) {
            RequestQuery += ("&appVer=" + encodeParam(appVersion));
        }
        if (netType != null && !netType.equals("") && !netType.equals("none") && !netType.equals("unknow")) {
            RequestQuery += ("&netType=" + encodeParam(netType));
        }
        if (modelName != null && !modelName.equals("")) {
            RequestQuery += ("&model=" + encodeParam(modelName));
        }
        if (locale != null && !locale.equals("")) {
            RequestQuery += ("&locale=" + encodeParam(locale));
        } else {
            RequestQuery += ("&locale=" + encodeParam("zh-CN"));
        }
        return RequestQuery;
    }

    /**
     * Uri.encode returns null for null input, which becomes an empty string here. Spaces are
     * encoded as %20.
     */
    private static String encodeParam(String value) {
        String encoded = Uri.encode(value);
        return encoded == null ? "" : encoded;
    }

    /**
     * True only when Wi-Fi is enabled and the supplicant reports COMPLETED, meaning association
     * and authentication are done; an IP address may still be pending.
     */
    public static boolean isWifiConnected(Context context)
    {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        //是否连接了wifi
        WifiInfo info = wifiManager.getConnectionInfo();
        Logger.logError("wifi SupplicantState state: " + info.getSupplicantState());
        //如果wifi开启且成功连接
        return wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED && info != null && info.getSupplicantState() == SupplicantState.COMPLETED;
    }

    /**
     * In cloud mode, or with Wi-Fi connected, the generic error text is used. Otherwise the
     * Wi-Fi-not-linked text tells the user the local connection is missing.
     */
    public static String getConnectionErrorMessage() {
        return MainApplication.isCloudMode() || isWifiConnected(MainApplication.getContext())
                ? CommonUtils.getString(R.string.error_normal)
                : CommonUtils.getString(R.string.error_wifi_unlink);
    }

    /**
     * Cloud requests get 11000 and local router requests 6000.
     */
    public static int getRequestTimeout() {
        if (MainApplication.isCloudMode()) {
            return 11000;
        }
        return 6000;
    }

    /**
     * Read from the module spec held by the app context.
     */
    public static int getEthBandwidth() {
        return MainApplication.instance.getAppContext().appGetModuleSpec().mEthBandwidth;
    }

    public static int ipToInt(String ipString) {
        String[] ipQuartetListString = ipString.split("\\.");
        int ipInt = 0;
        for(int i = 0;i < 4 && i < ipQuartetListString.length;i++){
            int temp = ipQuartetListString[i].trim().equals("") ? 0 : Integer.parseInt(ipQuartetListString[i]);
            ipInt |= temp << 24 - i * 8;
        }
        Logger.logDebug("ipString:" + ipString );
        Logger.logDebug("ipInt:" + ipInt);
        return ipInt;
    }

    /**
     * Inverse of ipToInt, most significant byte first. The arithmetic shift copies the sign bit,
     * but & 0xff keeps only one byte, so -1062731519 prints as 192.168.1.1.
     */
    public static String intToIp(int ipInt) {
        String temp = "";
        String ipString = "";
        for (int i = 0; i < 4; i++) {
            //依次取当前四段数值
            temp = Integer.toString(ipInt >> (3 - i) * 8 & 0xff);
            Logger.logDebug("temp:" + temp);
            //按十进制输出一字节
            String tempString = String.format("%d", Integer.parseInt(temp));
            Logger.logDebug("tempString:" + tempString);
            if( i == 0 ) ipString = tempString;
            else ipString += ("." + tempString);
        }
        Logger.logDebug("ipString:" + ipString );
        return ipString;
    }

    /**
     * Returns "V" plus the version name, for example "V2.1.0", or "" when the version name or the
     * app label is blank. If an exception happens before the version is read, the result is just
     * "V".
     */
    public static String getAppVersionName() {
        Context context = MainApplication.getContext();
        String versionName = "";
        String appName ="";
        try{
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(),0);
            appName = packageManager.getApplicationLabel(packageInfo.applicationInfo).toString();
            versionName = packageInfo.versionName;//应用版本
            if(!CommonUtils.areAllNotBlank(new String[]{versionName, appName})) {
                return "";
            }
        }catch (Exception e){
            Logger.logError("getAppVersionName",e);
        }
        return "V" + versionName;
    }

    /**
     * A blank version name gives "1.0.0". An exception is logged and returns whatever versionName
     * held, "" if it failed before the read.
     */
    public static String getVersionName() {
        Context context = MainApplication.getContext();
        String versionName = "";
        try{
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(),0);
            versionName = packageInfo.versionName;//应用版本
            if(!CommonUtils.areAllNotBlank(new String[]{versionName})) {
                return "1.0.0";
            }
        }catch (Exception e){
            Logger.logError("getVersionName",e);
        }
        return versionName;
    }

    /**
     * Removes one pair of surrounding double quotes, and only when both are present: "home" in
     * quotes becomes home. A lone quote character, unquoted text and null are returned unchanged.
     */
    public static String stripQuotes(String ssid) {
        if (ssid == null) return null;
        int len = ssid.length();
        if (len > 1 && ssid.charAt(0) == '"' && ssid.charAt(len-1) == '"')
            ssid = ssid.substring(1, len-1);
        return ssid;
    }

    /**
     * A null window token is skipped. HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with
     * SHOW_FORCED.
     */
    public static void hideSoftKeyboard(IBinder token, InputMethodManager imm) {
        if (null != token) {
            imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Loads the animation again on every call and starts it on the view.
     */
    public static void startLoadingAnimation(View loadingView, Context context) {
        Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.round_loading);
        loadingView.startAnimation(operatingAnim);
    }

    /**
     * Recurses into children first. A TPEditor gets setReadOnly and keeps its enabled state; every
     * other view, groups included, is disabled when readOnly is true.
     */
    public static void setViewTreeReadOnly(View view, boolean readOnly) {
        if (view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view;
            for (int i = 0; i < parent.getChildCount(); ++i) {
                setViewTreeReadOnly(parent.getChildAt(i), readOnly);
            }
        }
        if (view instanceof TPEditor) {
            ((TPEditor) view).setReadOnly(readOnly);
        } else {
            view.setEnabled(!readOnly);
        }
    }

    /**
     * Cancelable two-button dialog that is returned without being shown. The left button only
     * dismisses; the right button dismisses and opens the system Settings screen.
     */
    public static ConfirmDialog createNoNetworkDialog(final Activity activity) {
        final ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setButtonMode(ConfirmDialog.TYPE_TWO_BUTTON);
        dialog.setContent(R.string.login_no_network_content);
        dialog.setCancelable(true);
        dialog.getLeftButton().setText(R.string.login_no_network_left_btn);
        dialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getRightButton().setText(R.string.login_no_network_right_btn);
        dialog.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                activity.startActivity(intent);
            }
        });
        return dialog;
    }

    /**
     * Only the middle button reacts: it dismisses and opens the location source settings. Clicks
     * with other ids leave the dialog open. The intent has no NEW_TASK flag, so context should be
     * an Activity.
     */
    public static ConfirmDialog createLocationServiceDialog(final Context context) {
        final ConfirmDialog dialog = ConfirmDialog.create(context);
        dialog.setContent(R.string.open_location_permission_title);
        dialog.setSecondMessage(R.string.open_location_service_tip);
        dialog.getMiddleButton().setText(R.string.common_known);
        dialog.setOnDialogClickListener(new ConfirmDialog.ClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == dialog.getMiddleButton().getId()) {
                    dialog.dismiss();
                    Intent intent = new Intent();
                    intent.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    context.startActivity(intent);
                }
            }
        });
        return dialog;
    }

    /**
     * Any click dismisses the dialog. Only the right button also opens this app's details page in
     * Settings, addressed by a package: URI built from the context's package name.
     */
    public static ConfirmDialog createLocationPermissionDialog(final Context context) {
        final ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setContent(R.string.open_location_permission_tip);
        dialog.getLeftButton().setText(R.string.common_cancel);
        dialog.getRightButton().setText(R.string.common_go_setting);
        dialog.setOnDialogClickListener(new ConfirmDialog.ClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == dialog.getRightButton().getId()) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                    intent.setData(uri);
                    context.startActivity(intent);
                }
                dialog.dismiss();
            }
        });

        return dialog;
    }




    /**
     * Checks if one of the location permissions is granted
     *
     * @return true if one of the location permissions is granted
     */
    public static boolean hasLocationPermission(Context context) {
        // Coarse location is checked first; either permission is enough.
        return AndPermission.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                || AndPermission.hasPermissions(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Checks if location is enabled
     *
     * @return true if a location provider is enabled by the user
     */
    public static boolean isLocationEnabled(Context context) {
        // Below API 23 it reports enabled without checking any provider. Otherwise GPS on means
        // enabled, and with GPS off the network provider's state decides.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;

        // The services come from the application context; the passed context is used only for the
        // permission check.
        WifiManager wifiManager = (WifiManager) MainApplication.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        LocationManager locationManager = (LocationManager) MainApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
        boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (isGpsEnabled) {
            return true;
        }

        boolean isNetEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String ssid = wifiInfo.getSSID();
        String bssid = wifiInfo.getBSSID();

        // The network provider is on and permission is granted, yet Wi-Fi reports "<unknown ssid>"
        // and BSSID 02:00:00:00:00:00. Those are the values the platform returns when the app
        // cannot use location, so this case is reported as disabled.
        if (isNetEnabled && hasLocationPermission(context) && !TextUtils.isEmpty(ssid)
                && "<unknown ssid>".equals(stripQuotes(ssid)) && "02:00:00:00:00:00".equals(bssid)) {
            return false;
        }

        return isNetEnabled;
    }


    /**
     * Empty text and a failed CommonUtils.isValidPassword check both return false. The matching
     * error is set on the field only when showErrorTip is true, and the error is cleared on
     * success.
     */
    public static boolean checkPassword(final ClearEditText editText, final boolean showErrorTip) {
        if (CommonUtils.isEmptyText(editText)) {
            if (showErrorTip) {
                editText.setExtraErrorMsg(CommonUtils.getString(R.string.password_not_empty));
            }
            return false;
        }
        final String password = editText.getText().toString();
        if (!CommonUtils.isValidPassword(password)) {
            if (showErrorTip) {
                editText.setExtraErrorMsg(CommonUtils.getString(R.string.password_input_notice));
            }
            return false;
        }

        editText.setExtraErrorMsg(null);
        return true;
    }

    /**
     * Sends the fixed query bytes by UDP to port 53 of dns and waits up to 3000 for a reply. It
     * returns true when the reply's first two bytes, the DNS transaction id, equal the query's.
     * Any exception, such as an unresolvable address, a timeout or an I/O error, is swallowed and
     * gives false.
     */
    public static boolean isDnsServerReachable(String dns) {
        byte[] SampleDNSQuery = new byte[] { 0x24,0x6b,0x01,0x00,
                0x00,0x01,0x00,0x00,0x00,0x00,0x00,0x00,0x03,0x77,0x61,0x70,0x0b,
                0x74,0x70,0x6c,0x69,0x6e,0x6b,0x63,0x6c,0x6f,0x75,0x64,0x03,0x63,
                0x6f,0x6d,0x02,0x63,0x6e,0x00,0x00,0x01,0x00,0x01 };

        try
        {
            DatagramSocket s = new DatagramSocket();
            DatagramPacket out = new DatagramPacket(SampleDNSQuery,
                    SampleDNSQuery.length, InetAddress.getByName(dns), 53);
            s.send(out);

            final byte[] returnBuf = new byte[1024];
            DatagramPacket in = new DatagramPacket(returnBuf,
                    returnBuf.length);
            // The timeout must be set before receive, or the call would block until a packet
            // arrives.
            s.setSoTimeout(3000);
            s.receive(in);
            // 应答的事务ID与请求一致
            if(returnBuf[0] == SampleDNSQuery[0] && returnBuf[1] == SampleDNSQuery[1] ) {
                System.out.println("is the same request"     );
                return true;
            }
        }
        catch (Exception e)
        {
        }

        return false;
    }

    /**
     * Same setup as showFeedbackNewDot but with the new-version text. The right text view again
     * stays INVISIBLE until a caller shows it.
     */
    public static void showNewVersionDot(final Activity activity, final DoubleTextImageViewItem item) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                item.getRightTextView().setVisibility(View.INVISIBLE);
                item.setRightTextColor(activity.getResources().getColor(R.color.color_type_17_50_alpha));
                item.setRightText(R.string.app_settings_new_version);
                Drawable dr1 = activity.getResources().getDrawable( R.drawable.new_dot);
                item.getRightTextView().setCompoundDrawablesWithIntrinsicBounds(dr1, null, null, null);
                item.getRightTextView().setCompoundDrawablePadding((int) activity.getResources().getDimension(R.dimen.settings_lan_padding_30px));
            }
        });
    }

    /**
     * Sets the same SharedPrefs flag that isCloudLoggedIn reads back, so the two methods share one
     * stored boolean.
     */
    public static void markCloudReady() {
        SharedPrefs.setGlobalPermissionLocationShow(true);
    }

    /**
     * Reads the flag written by markCloudReady.
     */
    public static boolean isCloudLoggedIn() {
        return SharedPrefs.isGlobalPermissionLocationShow();
    }

    /**
     * Vertical one-column dialog with three added buttons. Login opens
     * CloudAccountManageBindDeviceActivity. Register opens RegisterOrResetCloudAccountActivity
     * with the device-bind key as its bind type. The last button only dismisses. Each button
     * dismisses the dialog after starting its screen.
     */
    public static void showBindHopDialog(final Activity activity) {
        final ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setContent(R.string.select_bind_hop_notice_1);
        dialog.setSecondMessage(R.string.select_bind_hop_notice_2);
        dialog.setButtonMode(ConfirmDialog.TYPE_ONE_VERTICAL_BUTTON);
        dialog.addButton(5, R.string.login, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.startActivity(activity, CloudAccountManageBindDeviceActivity.class);
                dialog.dismiss();
            }
        }, activity);

        dialog.addButton(5, R.string.register, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, RegisterOrResetCloudAccountActivity.class);
                intent.putExtra(RegisterOrResetCloudAccountActivity.EXTRA_BIND_TYPE, RegisterOrResetCloudAccountActivity.EXTRA_DEVICE_BIND_KEY);
                activity.startActivity(intent);
                dialog.dismiss();
            }
        }, activity);

        dialog.addButton(4, R.string.dialog_hop, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }, activity);
        dialog.show();
    }


    /**
     * Joins language and country with a dash, for example "en-US". A locale with no country gives
     * a trailing dash such as "en-".
     */
    public static String getLocaleTag() {
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        return language + "-" + country;
    }

    /**
     * Shows a fixed bind-exception message with one button labelled cancel that only dismisses.
     */
    public static void showBindErrorDialog(final Activity activity, int errorCode) {
        final ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        confirmDialog.setContent(R.string.bind_cloud_account_exception);
        confirmDialog.setContentGravity(Gravity.CENTER);
        confirmDialog.setButtonMode(ConfirmDialog.TYPE_ONE_BUTTON);
        confirmDialog.getMiddleButton().setText(R.string.dialog_cancel);
        confirmDialog.getMiddleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    /**
     * The tip text gets two clickable AgreementSpans, 0 over the user-protocol phrase and 1 over
     * the privacy-policy phrase, found by indexOf in the full string. Both phrases must occur in
     * it, or indexOf returns -1 and setSpan throws. The spannable replaces the plain content set
     * on the first line.
     */
    public static ConfirmDialog createPermissionTipDialog(Context context) {
        final ConfirmDialog dialog = ConfirmDialog.create(context);
        dialog.setContent(R.string.permission_access_tips_title);
        String allStr = context.getString(R.string.permission_access_tips_location);
        String mLoginUserProtocolTv = context.getString(R.string.user_protocol_user_protocol);
        String mLoginPrivacyPolicyTv = context.getString(R.string.user_protocol_privacy_policy);
        String smallText = CommonUtils.getString(R.string.user_protocol_you_can_check);
        int userPos = allStr.indexOf(mLoginUserProtocolTv);
        int priPos = allStr.indexOf(mLoginPrivacyPolicyTv);
        int smallPos = allStr.indexOf(smallText);
        //构建一个SpannableString对象，用于添加超链接
        SpannableString spannableString = new SpannableString(allStr);
        //设置超链接
        spannableString.setSpan(new AgreementSpan(context, 0), userPos, userPos+mLoginUserProtocolTv.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AgreementSpan(context, 1), priPos, priPos+mLoginPrivacyPolicyTv.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // From the "you can check" phrase to the end, the text is drawn at 13 dp (the true flag
        // means dip). The span is skipped when the phrase is missing, and also when it starts at
        // index 0.
        if (smallPos > 0) {
            AbsoluteSizeSpan span = new AbsoluteSizeSpan(13, true);
            spannableString.setSpan(span, smallPos, allStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        dialog.setContent(spannableString);
        dialog.getMiddleButton().setText(R.string.common_iknown);
        dialog.setOnDialogClickListener(new ConfirmDialog.ClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * On API 23 and later it reads the hardware address of the wlan0 interface and formats it as
     * uppercase colon-separated hex. If no wlan0 exists or anything throws, for example a null
     * address, it returns 02:00:00:00:00:00. Earlier versions take the address from WifiInfo.
     */
    public static String getWifiMacAddress() {
        WifiManager wifiManager = (WifiManager) MainApplication.getContext().getSystemService(Context.WIFI_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface nif : all) {
                    if (nif.getName().equalsIgnoreCase("wlan0")) {
                        byte[] macBytes = nif.getHardwareAddress();

                        StringBuilder res1 = new StringBuilder();
                        for (byte b : macBytes) {
                            // %02X on a negative byte prints its unsigned value, so the byte -86
                            // gives "AA".
                            res1.append(String.format("%02X:", b));
                        }
                        // Removes the colon left after the last byte; an empty address stays
                        // empty.
                        if (res1.length() > 0) {
                            res1.deleteCharAt(res1.length() - 1);
                        }
                        return res1.toString();
                    }
                }
            } catch (Exception ignored) {}
            return "02:00:00:00:00:00";
        }else {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            return wifiInfo != null ? wifiInfo.getMacAddress() : "02:00:00:00:00:00";
        }
    }

    /**
     * Returns 0 when the package lookup fails.
     */
    public static int getVersionCode(Context mContext) {
        int versionCode = 0;
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Built and shown on the UI thread. Any click dismisses first; only the right (OK) button then
     * opens SettingAdminPasswordActivity with extra_type 1.
     */
    public static void showNoInitializedDialog(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final ConfirmDialog dialog = new ConfirmDialog(activity);
                dialog.setContent(R.string.bind_device_list_no_initialized_notic_1);
                dialog.setSecondMessage(R.string.bind_device_list_no_initialized_notic_2);
                dialog.setButtonMode(ConfirmDialog.TYPE_TWO_BUTTON);
                dialog.getLeftButton().setText(R.string.dialog_cancel);
                dialog.getRightButton().setText(R.string.dialog_ok);
                dialog.setOnDialogClickListener(new ConfirmDialog.ClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (v.getId() == dialog.getRightButton().getId()) {
                            Intent intent = new Intent(activity, SettingAdminPasswordActivity.class);
                            intent.putExtra("extra_type", 1);
                            activity.startActivity(intent);
                        }
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * One-button dialog built on the UI thread. The middle button keeps its default label here and
     * only dismisses.
     */
    public static void showErrorDialogOnUi(final Activity activity, final int textId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final ConfirmDialog dialog = new ConfirmDialog(activity);
                dialog.setContent(textId);
                dialog.setButtonMode(ConfirmDialog.TYPE_ONE_BUTTON);
                dialog.setContentGravity(Gravity.CENTER_HORIZONTAL);
                dialog.getMiddleButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }
}
