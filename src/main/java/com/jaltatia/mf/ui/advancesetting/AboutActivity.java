/*
 * Shows the app's about screen: the installed version, links to the service agreement and privacy
 * policy, a feedback entry, and an update check that can download and install a newer APK. A check
 * starts in checkForUpdate, which stores the request id from appContext and shows a spinner.
 * appEventHandler ignores events with another id, caches the reported version in SharedPrefs, and
 * then turns the button into an update button or shows either the latest-version state or an error
 * dialog. Once hasNewVersion is set, the button opens showUpdateDialog, which reuses an existing
 * DownloadManager entry for the URL before queuing a new one, and installs only an archive whose
 * package name and signer set match the running app. Receivers registered in onResume and removed
 * in onPause keep the update and feedback dots in step with broadcasts.
 */
package com.jaltatia.mf.ui.advancesetting;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.bean.AppNewVersionInfo;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.CommonUtils;
import com.jaltatia.mf.util.Logger;
import com.jaltatia.mf.util.SharedPrefs;
import com.jaltatia.mf.util.ToastUtils;
import com.jaltatia.mf.core.MFAppEvent;
import com.jaltatia.mf.service.AppPushMsgBroadcastEntity;
import com.jaltatia.mf.service.BasePushService;
import com.jaltatia.mf.service.FeedbackService;
import com.jaltatia.mf.ui.base.BaseTitleActivity;
import com.jaltatia.mf.ui.entrysection.UserAgreementActivity;
import com.jaltatia.mf.ui.widget.ConfirmDialog;
import com.jaltatia.mf.ui.widget.DoubleTextImageViewItem;
import com.jaltatia.mf.ui.widget.GreySpan;
import com.jaltatia.reactnative.componententry.MFRctFeedBackActivity;

import java.util.Arrays;
import java.util.HashSet;

public class AboutActivity extends BaseTitleActivity {
    private TextView versionText;
    private View headerDivider;
    private DoubleTextImageViewItem serviceProtocolItem, privacyPolicyItem, updateItem, feedbackItem;
    private Button checkUpdateButton;
    private LinearLayout newVersionLogLayout;
    private TextView newVersionNumberText, newVersionLogText;
    /**
     * Id of the latest check request; appEventHandler drops events with any other id, and
     * onDestroy cancels the task by it. It holds the int default 0 until the first check.
     */
    private int requestId;
    /**
     * Set only in the success branch of appEventHandler; showUpdateDialog reads its URL, and that
     * dialog is reachable only after hasNewVersion became true in the same branch.
     */
    private AppNewVersionInfo newVersionInfo;
    /**
     * Switches the check button from starting a check to opening the update dialog; set on the UI
     * thread once a newer version code is seen and never reset here.
     */
    private boolean hasNewVersion;

    /**
     * Handles the result of the request started by checkForUpdate. param0 selects the outcome: 0
     * is success, -1 is a retrieval failure shown with a generic message, and any other value
     * carries an error code in lparam.
     */
    private MFAppEvent.AppEventHandler appEventHandler = new MFAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(MFAppEvent.AppEvent event) {
            // Events for other requests reach this same listener, so only the one matching the
            // stored id is handled.
            if (event.id != requestId)
                return;
            // The spinner is hidden before every outcome, so the button comes back on errors too.
            showCheckingProgress(false);
            switch (event.param0) {
                case 0:
                    newVersionInfo = appContext.appGetAppNewVersionInfo();
                    // The fetched info is persisted so onLoadData can show the update dot on later
                    // visits, and the retry in showDownloadErrorDialog reads the URL from here.
                    SharedPrefs.setAppVersionCode(newVersionInfo.mVersionCode);
                    SharedPrefs.setAppVersionName(newVersionInfo.mVersionName);
                    SharedPrefs.setAppVersionLog(newVersionInfo.mVersionLog);
                    SharedPrefs.setAppVersionUrl(newVersionInfo.mAppUrl);
                    // Example: installed code 40 and reported code 41 enter this branch; 41
                    // against 41 falls through to showLatestVersionState.
                    if (newVersionInfo.mVersionCode > AppUtil
                            .getVersionCode(AboutActivity.this)) {
                        MainApplication.setUpdateIndicator(true, "newApp");
                        AppUtil.setItemRightVisibility(AboutActivity.this, updateItem, View.VISIBLE);
                        // View changes and the hasNewVersion flag are posted through
                        // runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                headerDivider.setVisibility(View.GONE);
                                newVersionLogLayout.setVisibility(View.VISIBLE);
                                newVersionNumberText
                                        .setText(getString(R.string.avaiable_new_version)
                                                + "V" + newVersionInfo.mVersionName);
                                newVersionLogText.setText(SharedPrefs.getAppVersionLog());
                                checkUpdateButton.setText(R.string.common_update_new_version);
                                checkUpdateButton.setTextColor(
                                        ContextCompat.getColor(context, R.color.white));
                                checkUpdateButton.setBackgroundResource(R.drawable.btn_gradient_selector);
                                hasNewVersion = true;
                            }
                        });
                        // Returning here skips showLatestVersionState, which would clear the
                        // stored update flag, hide the dot and show the latest-version toast.
                        return;
                    }
                    showLatestVersionState();
                    break;
                case -1:
                    // Errors go through messageHandler with what = 1, the only code it acts on;
                    // the resulting dialog's retry reruns the check.
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = CommonUtils.getString(R.string.app_settings_get_error);
                    messageHandler.sendMessage(msg);
                    break;
                default:
                    // error -23001 means the installed version is already the newest
                    if (event.lparam == -23001L) {
                        showLatestVersionState();
                        break;
                    }
                    // msg is declared in the -1 case but is in scope across the whole switch
                    // block, so it is assigned again here; the text comes from
                    // CommonUtils.getErrorMessage for the code in lparam.
                    msg = new Message();
                    msg.what = 1;
                    msg.obj = CommonUtils.getErrorMessage(event.lparam);
                    messageHandler.sendMessage(msg);
                    break;
            }
        }
    };
    /**
     * Created without a Looper argument, so it binds to the thread that builds the activity. For
     * what == 1 it shows obj as an error dialog; returning false lets Handler go on to its own
     * handleMessage.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                showErrorDialog(msg.obj.toString());
            }
            return false;
        }
    });

    /**
     * Registered in onResume for the push service's broadcast action. When the carried message
     * type is exactly "newApp", it records a pending update and shows the update dot; other types
     * are ignored.
     */
    private BroadcastReceiver updatePushReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            AppPushMsgBroadcastEntity dataReceived = intent.getParcelableExtra("msg_service_extra");
            String pushType = dataReceived.msgType;
            if (null != pushType && CommonUtils.equalsExact(pushType, "newApp")) {
                MainApplication.setUpdateIndicator(true, "newApp");
                SharedPrefs.setHasAppUpdate(true);
                AppUtil.setItemRightVisibility(AboutActivity.this, updateItem, View.VISIBLE);
            }
        }
    };

    /**
     * Each call replaces requestId, so of overlapping checks only the latest one updates the
     * screen.
     */
    private void checkForUpdate() {
        requestId = appContext.cloudReqRetrieveNewestApp();
        showCheckingProgress(true);
    }

    /**
     * Copies the stored feedback flag onto the feedback item's right text view each time the
     * update-indicator broadcast arrives.
     */
    private BroadcastReceiver indicatorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SharedPrefs.hasFeedbackUpdate())
                feedbackItem.getRightTextView().setVisibility(View.VISIBLE);
            else
                feedbackItem.getRightTextView().setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Clears the stored update flag and this screen's update dot. The global "newApp" indicator is
     * cleared only when the push store reports no setting indicator for the current device: the
     * cloud device's MAC in cloud mode with a device, otherwise the saved router MAC.
     */
    private void showLatestVersionState() {
        SharedPrefs.setHasAppUpdate(false);
        boolean hasPushedUpdate = false;
        if (MainApplication.isCloudMode() && MainApplication.currentCloudDevice != null) {
            hasPushedUpdate = MainApplication.getPushMsgDao()
                    .isSettingIndicatorOn(MainApplication.currentCloudDevice.getMac());
        } else {
            hasPushedUpdate = MainApplication.getPushMsgDao()
                    .isSettingIndicatorOn(SharedPrefs.getRouterMac(""));
        }
        if (!hasPushedUpdate)
            MainApplication.setUpdateIndicator(false, "newApp");
        AppUtil.setItemRightVisibility(this, updateItem, View.INVISIBLE);
        ToastUtils.showToast(R.string.app_settings_last_version);
    }

    /**
     * Removes the remembered DownloadManager entry and resets the stored id to -1, the value
     * meaning no download; with no stored id it does nothing.
     */
    private void cancelDownload() {
        long id = SharedPrefs.getAppDownloadId(-1L);
        if (id != -1L) {
            DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            dm.remove(id);
            SharedPrefs.setAppDownloadId(-1L);
        }
    }

    /**
     * Not cancelable: both buttons first drop the current download, and the right button then
     * starts a new one from the URL saved in SharedPrefs.
     */
    private void showDownloadErrorDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final ConfirmDialog dialog = new ConfirmDialog(context);
                dialog.setContent(R.string.app_settings_download_error);
                dialog.setCancelable(false);
                dialog.onContentUpdated(1);
                dialog.getLeftButton().setText(R.string.dialog_cancel);
                dialog.getRightButton().setText(R.string.dialog_try_again);
                dialog.setOnDialogClickListener(new ConfirmDialog.ClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelDownload();
                        if (v.getId() == dialog.getRightButton().getId())
                            downloadApp(SharedPrefs.getAppVersionUrl());
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Queues the APK with the system DownloadManager under the fixed name app_update.apk and saves
     * the returned id for cancelDownload. networkType limits which connections the download may
     * use: Wi-Fi only, or mobile only after the user agrees in downloadApp.
     */
    private void startDownload(String url, int networkType) {
        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        // The MIME type is guessed from the URL's extension; an extension the type map does not
        // know yields null.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        String mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);
        request.setMimeType(mimeType);
        request.setVisibleInDownloadsUi(true);
        request.setTitle(getResources().getString(R.string.app_name));
        // App-specific external storage is preferred; the public Downloads folder is used only
        // when that directory is unavailable.
        if (getExternalFilesDir(null) != null)
            request.setDestinationInExternalFilesDir(context, null, "app_update.apk");
        else
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "app_update.apk");
        request.setAllowedNetworkTypes(networkType);

        // If enqueue rejects the request, a toast is shown and the previously stored id stays as
        // it was.
        try {
            SharedPrefs.setAppDownloadId(manager.enqueue(request));
        } catch (IllegalArgumentException e) {
            ToastUtils.showRedDotToast(R.string.app_settings_download_manager_error);
        }
    }

    /**
     * Swaps the check button for the rotating loader and back. The loader view and animation are
     * looked up on every call, and clearAnimation before startAnimation restarts the spin if it
     * was already running.
     */
    private void showCheckingProgress(final boolean isShow) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LinearLayout roundLoadingLayout = (LinearLayout) findViewById(R.id.ll_check_new_version_now);
                Animation operatingAnim = AnimationUtils.loadAnimation(AboutActivity.this, R.anim.round_loading);
                ImageView loading = (ImageView) roundLoadingLayout.findViewById(R.id.iv_loding_img);
                if (isShow) {
                    roundLoadingLayout.setVisibility(View.VISIBLE);
                    checkUpdateButton.setVisibility(View.GONE);
                    loading.clearAnimation();
                    loading.startAnimation(operatingAnim);
                } else {
                    loading.clearAnimation();
                    roundLoadingLayout.setVisibility(View.GONE);
                    checkUpdateButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * A null URL shows the error dialog, whose retry reruns the check. Off Wi-Fi the user must
     * confirm, and the download is then limited to mobile networks; on Wi-Fi it starts directly
     * and is limited to Wi-Fi.
     */
    private void downloadApp(final String url) {
        if (url == null) {
            showErrorDialog(CommonUtils.getString(R.string.app_settings_download_error));
            return;
        }
        boolean isWifiConnected = AppUtil.isWifiConnected(this);
        if (!isWifiConnected) {
            final ConfirmDialog dialog = new ConfirmDialog(context);
            dialog.getLeftButton().setText(R.string.dialog_cancel);
            dialog.getRightButton().setText(R.string.dialog_ok);
            dialog.setContent(R.string.app_settings_update_not_wifi);
            dialog.setOnDialogClickListener(new ConfirmDialog.ClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == dialog.getRightButton().getId()) {
                        startDownload(url, DownloadManager.Request.NETWORK_MOBILE);
                    }
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            startDownload(url, DownloadManager.Request.NETWORK_WIFI);
        }
    }

    /**
     * One DownloadManager row: its status, the local URI the manager reports, and a filesystem
     * path derived from it.
     */
    class DownloadInfo {
        public int status;
        public String localUri;
        public String localPath;
    }

    /**
     * Scans every download the manager knows in any of the five statuses and returns the first
     * whose source URI equals url exactly. It returns null when nothing matches or the query gives
     * no cursor.
     */
    private DownloadInfo findDownloadByUrl(String url) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterByStatus(DownloadManager.STATUS_FAILED | DownloadManager.STATUS_PAUSED
                | DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING
                | DownloadManager.STATUS_SUCCESSFUL);

        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = manager.query(query);

        if (cursor == null)
            return null;

        while (cursor.moveToNext()) {
            String uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));

            if (uri.compareTo(url) == 0) {
                DownloadInfo info = new DownloadInfo();
                info.status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                info.localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

                String localPath;
                // Above API 23 the local URI is parsed into a path, and a row with no local URI
                // returns early with localPath null. On API 23 and below the path comes from the
                // local filename column.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    if (info.localUri == null)
                        return info;
                    else
                        localPath = Uri.parse(info.localUri).getPath();
                } else {
                    localPath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                }
                info.localPath = localPath;

                return info;
            }
        }

        return null;
    }

    /**
     * Runs on the UI thread and is not cancelable, so the user must choose cancel or retry.
     */
    private void showErrorDialog(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final ConfirmDialog dialog = new ConfirmDialog(context);
                dialog.setContent(message);
                dialog.setCancelable(false);
                dialog.onContentUpdated(1);
                dialog.getLeftButton().setText(R.string.dialog_cancel);
                dialog.getRightButton().setText(R.string.dialog_try_again);
                dialog.setOnDialogClickListener(new ConfirmDialog.ClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Try again simply restarts the version check through checkForUpdate.
                        if (v.getId() == dialog.getRightButton().getId()) {
                            checkForUpdate();
                        }
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Reads package and signature data from the archive at the URI's path and accepts it only when
     * hasSameSigner agrees. Any exception, including a failed lookup of the installed package,
     * counts as not installable.
     */
    public boolean isInstallableApk(Context context, Uri apkFile) {
        try {
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(
                    apkFile.getPath(), PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
            if (info != null && hasSameSigner(context, info)) {
                Logger.logError("getUninatllApkInfo All " + apkFile.getPath());
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Logger.logError("getUninatllApkInfo NOT All" + apkFile.getPath());
            return false;
        }

    }

    /**
     * The archive must carry the running app's package name, and its signatures must equal the
     * installed ones as sets, so order and duplicates don't matter. A missing or empty list on
     * either side is rejected. Example: archive {A,B} against installed {B,A} passes, while {A}
     * against {A,B} fails.
     */
    private boolean hasSameSigner(Context context, PackageInfo archiveInfo)
            throws PackageManager.NameNotFoundException {
        if (!context.getPackageName().equals(archiveInfo.packageName))
            return false;
        PackageInfo installed = context.getPackageManager().getPackageInfo(
                context.getPackageName(), PackageManager.GET_SIGNATURES);
        if (archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                || installed.signatures == null || installed.signatures.length == 0)
            return false;
        return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
                .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
    }

    /**
     * Binds the views of the layout set in initContentView; the listeners in onPostLoad and the
     * texts in onLoadData use these fields.
     */
    @Override
    protected void findView(View view) {
        versionText = (TextView) findViewById(R.id.tv_cloud_app_settings_version);
        headerDivider = findViewById(R.id.divider_ll_about_header);
        serviceProtocolItem = (DoubleTextImageViewItem) findViewById(R.id.dtiv_cloud_app_settings_service_protocol);
        privacyPolicyItem = (DoubleTextImageViewItem) findViewById(R.id.dtiv_cloud_app_settings_privacy_policy);
        updateItem = (DoubleTextImageViewItem) findViewById(R.id.dtiv_cloud_app_settings_update);
        feedbackItem = (DoubleTextImageViewItem) findViewById(R.id.dtiv_cloud_app_settings_feedback);
        checkUpdateButton = (Button) findViewById(R.id.btn_check_for_new_version);
        newVersionLogLayout = (LinearLayout) findViewById(R.id.ll_new_version_log_content);
        newVersionNumberText = (TextView) findViewById(R.id.tv_new_version_number);
        newVersionLogText = (TextView) findViewById(R.id.tv_new_version_log);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Cancels any pending check and removes the listener registered in onPreLoad, so no later
     * event reaches this screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        appContext.appCancelTaskByID(requestId);
        appContext.unregisterEventListener(appEventHandler);
    }

    /**
     * Unregisters both receivers registered in onResume; the two must stay paired, because
     * unregistering a receiver that is not registered throws. In cloud mode the feedback service
     * runs only while the screen is in the foreground.
     */
    @Override
    protected void onPause() {
        if (MainApplication.isCloudMode())
            stopService(new Intent(MainApplication.getContext(), FeedbackService.class));
        unregisterReceiver(updatePushReceiver);
        unregisterReceiver(indicatorReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Both receivers require the sender to hold the push permission, so only broadcasts from
        // holders of it are delivered.
        registerReceiver(indicatorReceiver, new IntentFilter("com.fast.cloudapp.update_indicator"),
                    BasePushService.pushPermission,
                    null);
        registerReceiver(updatePushReceiver, new IntentFilter(BasePushService.msgBroadcastAction),
                    BasePushService.pushPermission,
                    null);

        // The feedback dot is set here once, because indicatorReceiver reacts only to later
        // broadcasts.
        if (SharedPrefs.hasFeedbackUpdate())
            feedbackItem.getRightTextView().setVisibility(View.VISIBLE);
        else
            feedbackItem.getRightTextView().setVisibility(View.INVISIBLE);

        if (MainApplication.isCloudMode()) {
            startService(new Intent(MainApplication.getContext(), FeedbackService.class));
        }
        super.onResume();
    }

    @Override
    protected void onInitFinished() {
        // Applies one GreySpan to the website and phone texts from the sixth character to the end;
        // a text not stored as Spannable is left unchanged.
        GreySpan span = new GreySpan();
        TextView website = (TextView) findViewById(R.id.tv_about_app_connect_website);
        TextView phone = (TextView) findViewById(R.id.tv_about_app_connect_phone);
        if (website.getText() instanceof Spannable) {
            Spannable wordtoSpan = (Spannable) website.getText();
            wordtoSpan.setSpan(span, 5, wordtoSpan.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        if (phone.getText() instanceof Spannable) {
            Spannable wordtoSpan = (Spannable) phone.getText();
            wordtoSpan.setSpan(span, 5, wordtoSpan.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }

    @Override
    protected void initContentView() {
        setContentLayout(R.layout.activity_cloud_app_settings);
    }

    /**
     * Registers the event listener before any check can start; onDestroy removes it.
     */
    @Override
    protected void onPreLoad() {
        super.onPreLoad();
        appContext.registerEventListener(appEventHandler);

    }

    /**
     * Wires clicks: the agreement items open UserAgreementActivity with 0 for the service protocol
     * and 1 for the privacy policy. The update item always starts a check, while the button starts
     * one or, after a newer version was found, opens the update dialog.
     */
    @Override
    protected void onPostLoad() {
        getLeftButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        serviceProtocolItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserAgreementActivity.start(context, 0);
            }
        });
        privacyPolicyItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserAgreementActivity.start(context, 1);
            }
        });
        updateItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkForUpdate();
            }
        });
        feedbackItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, MFRctFeedBackActivity.class));
            }
        });
        checkUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasNewVersion) {
                    showUpdateDialog();
                } else {
                    checkForUpdate();
                }
            }
        });
    }

    @Override
    protected void onLoadData() {
        setSubTitle(R.string.advanced_settings_app_setting);
        showBackButton();
        hideRightButton();

        versionText.setText(AppUtil.getAppVersionName());
        AppUtil.showNewVersionDot(this, updateItem);
        AppUtil.showFeedbackNewDot(this, feedbackItem);


        // The dot shows when a cached version code is above the installed one or when a pushed
        // update was recorded. With nothing cached, the default -1 keeps the first test false; for
        // example, 40 < -1 is false.
        if (AppUtil.getVersionCode(this) < SharedPrefs.getAppVersionCode(-1)
                || SharedPrefs.hasAppUpdate())
            AppUtil.setItemRightVisibility(this, updateItem, View.VISIBLE);

        // Feedback is offered only in cloud mode, the same condition under which onResume starts
        // the feedback service.
        if (!MainApplication.isCloudMode()) {
            feedbackItem.setVisibility(View.GONE);
        } else {
            feedbackItem.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On confirm, an existing download for the new URL is reused. A failed one offers a retry;
     * paused, pending and running ones only show a toast; a finished file is installed only if
     * isInstallableApk accepts it, otherwise the retry dialog appears. With no existing entry, a
     * new download starts.
     */
    protected void showUpdateDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setContent(getString(R.string.update_new_version));
        dialog.getLeftButton().setText(R.string.dialog_cancel);
        dialog.getRightButton().setText(R.string.dialog_ok);
        dialog.setOnDialogClickListener(new ConfirmDialog.ClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == dialog.getRightButton().getId()) {
                    DownloadInfo info = findDownloadByUrl(newVersionInfo.mAppUrl);
                    if (info == null)
                        downloadApp(newVersionInfo.mAppUrl);
                    else {
                        switch (info.status) {
                            case DownloadManager.STATUS_FAILED:
                                showDownloadErrorDialog();
                                break;
                            case DownloadManager.STATUS_PAUSED:
                                ToastUtils.showToast(R.string.app_settings_update_status_paused);
                                break;
                            case DownloadManager.STATUS_PENDING:
                                ToastUtils.showToast(R.string.app_settings_update_status_pending);
                                break;
                            case DownloadManager.STATUS_RUNNING:
                                ToastUtils.showToast(R.string.app_settings_update_status_running);
                                break;
                            case DownloadManager.STATUS_SUCCESSFUL:
                                // The signer check reads the path of the reported local URI before
                                // the file is handed to AppUtil.installApk.
                                if (isInstallableApk(AboutActivity.this, Uri.parse(info.localUri)))
                                    AppUtil.installApk(AboutActivity.this, info.localUri, info.localPath);
                                else
                                    showDownloadErrorDialog();
                                break;
                            default:
                                break;
                        }
                    }
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
