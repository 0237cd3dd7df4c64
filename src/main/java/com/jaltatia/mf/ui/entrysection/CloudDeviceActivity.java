/*
 * Shows the signed-in account's cloud-bound routers together with routers discovered on the
 * current Wi-Fi, and drives renaming, removing, opening and binding them. A load starts two
 * requests in parallel, a cloud device list and a LAN discovery, and a latch of two waits for both
 * results before message 0 rebuilds the row lists shared with the adapter. Each request result
 * arrives through appEventHandler, matched against the request id stored when it was sent, and
 * follow-up steps are posted to the handler as numbered messages. Binding a local router runs
 * check config, admin login, bind info, an optional unbind check, a cloud password prompt and the
 * bind request, carrying router index and passwords in requestBundle.
 */
package com.jaltatia.mf.ui.entrysection;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.bean.AdminNameAndPwdBean;
import com.jaltatia.mf.bean.CloudDeviceInfoBean;
import com.jaltatia.mf.bean.RouterDiscoverDatagram;
import com.jaltatia.mf.bean.RouterModuleSpec;
import com.jaltatia.mf.bean.entity.CloudDefaultRsp;
import com.jaltatia.mf.core.MFAppEvent;
import com.jaltatia.mf.service.CloudMsgPushService;
import com.jaltatia.mf.ui.accountmanage.CloudAccountLogout;
import com.jaltatia.mf.ui.adapter.RouterListAdapter;
import com.jaltatia.mf.ui.base.BaseTitleActivity;
import com.jaltatia.mf.ui.widget.ConfirmDialog;
import com.jaltatia.mf.ui.widget.ErrorTryAgain;
import com.jaltatia.mf.ui.widget.InputDialog;
import com.jaltatia.mf.ui.widget.LoadingView;
import com.jaltatia.mf.ui.widget.ProgressDialog;
import com.jaltatia.mf.ui.widget.PullRefreshView;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.CommonUtils;
import com.jaltatia.mf.util.Logger;
import com.jaltatia.mf.util.SharedPrefs;
import com.jaltatia.mf.util.ToastUtils;
import com.jaltatia.mf.concurrent.CachedThreadExecutorHolder;
import com.jaltatia.mf.concurrent.SingleThreadExecutorHolder;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

public class CloudDeviceActivity extends BaseTitleActivity {
    private PullRefreshView refreshView;
    private LinearLayout emptyView;
    private ListView deviceListView;
    private Button refreshButton;
    /**
     * loadingView and errorView are package-private because the static ErrorDialogRunnable reaches
     * them through its activity reference.
     */
    LoadingView loadingView;
    ErrorTryAgain errorView;

    private RouterListAdapter deviceAdapter;
    private ProgressDialog progressDialog;
    /**
     * Row data for the list adapter. The adapter is built on these same list objects in onPreLoad,
     * so rebuildDeviceList clears and refills them in place and never replaces them.
     */
    private ArrayList<HashMap<String, Object>> cloudDeviceMaps;
    private ArrayList<HashMap<String, Object>> localRouterMaps;

    /**
     * Raw results of the last load. After rebuildDeviceList, cloudDevices is sorted in the order
     * of cloudDeviceMaps, and localRouters holds only routers not bound to the cloud, in the order
     * of localRouterMaps.
     */
    private ArrayList<CloudDeviceInfoBean> cloudDevices;
    private List<RouterDiscoverDatagram> localRouters;

    /**
     * Created once in onPreLoad and reused. Only the cloud list result writes its error_code and
     * msg, which the load thread reads to choose between showing the list and showing an error.
     */
    private CloudDefaultRsp defaultRsp;
    /**
     * Latch of the current load, replaced by each loadDeviceData call; the cloud list result and
     * the discovery result (or the Wi-Fi check when there is no Wi-Fi) each count it down once.
     */
    private CountDownLatch loadLatch;

    /**
     * Position and name from a rename request, kept until the module spec result opens the alias
     * dialog.
     */
    private String selectedDeviceName;

    /**
     * Alias and device id of the pending rename, kept so a successful result can patch the cached
     * device through updateDeviceAlias.
     */
    private String newAlias;
    private int setAliasRequestId;
    private int selectedDevicePos;

    private String aliasDeviceId;

    private int unbindRequestId;

    /**
     * Each request id field holds the id returned by the last request of that kind;
     * appEventHandler compares event.id against them to route a result.
     */
    private int adminLoginRequestId;
    private int deviceListRequestId;
    private int checkCfgRequestId;
    private int discoverRequestId;

    private int bindInfoRequestId;
    private int bindRequestId;
    /**
     * Carries the bind flow between steps under the keys device, admin_pwd and error, plus
     * cloud_pwd once the cloud password prompt has been confirmed.
     */
    private Bundle requestBundle;

    /**
     * Admin credentials from the last login dialog; login type 0 leaves adminName empty.
     */
    private String adminPwd;
    private String adminName;
    /**
     * Index of the chosen local router. It is valid for both localRouters and localRouterMaps
     * because rebuildDeviceList removes cloud-bound entries from localRouters.
     */
    private int selectedIndex;

    private int unbindCheckRequestId;
    private int moduleSpecRequestId;


    /**
     * Routes each request result by its id. Results whose id matches no field are ignored, which
     * is how results of an earlier load are dropped after loadDeviceData resets the ids.
     */
    private MFAppEvent.AppEventHandler appEventHandler = new MFAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(MFAppEvent.AppEvent event) {

            // Bind result. Success reloads the list through showProgress. On failure the current
            // bundle, which still holds cloud_pwd, is cloned with the error text, so the next
            // prompt shows the error and refills the input.
            if (event.id == bindRequestId) {
                dismissProgressDialog();
                if (event.param0 == 0) {
                    //绑定成功
                    showProgress();
                    ToastUtils.showToast(CommonUtils.getString(R.string.bind_cloud_account_doing_success));
                } else {
                    long errResult = event.lparam;
                    Bundle errBundle = (Bundle) requestBundle.clone();
                    // Code -1 and every code other than -40401 return to the cloud password prompt
                    // (message 6). Code -40401 returns to the admin password dialog (message 5)
                    // with tips shown, because arg1 stays 0.
                    if (errResult == -1L) {
                        errBundle.putString("error", CommonUtils.getErrorMessage(event.lparam));
                        Message msg = new Message();
                        msg.setData(errBundle);
                        msg.what = 6;
                        handler.sendMessage(msg);
                    } else {
                        errBundle.putString("error", CommonUtils.getErrorMessage(event.lparam));
                        Message msg = new Message();
                        msg.setData(errBundle);
                        if (event.lparam == -40401L) {
                            msg.what = 5;
                        } else {
                            msg.what = 6;
                        }
                        handler.sendMessage(msg);
                    }

                }
            } else if (event.id == unbindRequestId) {
                dismissProgressDialog();
                if (event.param0 == 0) {
                    ToastUtils.showToast(R.string.unbind_device_success);
                    showProgress();
                } else {
                    handleAppEvent(event);
                }
            } else if (event.id == unbindCheckRequestId) {
                dismissProgressDialog();
                if (event.param0 == 0) {
                    askCloudPasswordForBind();
                } else {
                    /* 解绑未成功，重新弹出管理员登录对话框 */
                    if (appContext.getAdminLoginType() == 0) {
                        // The dialog follows the login type: 0 asks for a password only, 1 shows
                        // the known admin user name, and 2 leaves both name and password blank.
                        // Each dialog is given the handler and code 3, which case 3 handles.
                        AppUtil.startBindPasswordDialog(requestBundle.getInt("device"),
                                CommonUtils.getErrorMessage(event.lparam),
                                requestBundle.getString("admin_pwd"), true, CloudDeviceActivity.this,
                                handler, 3);
                    } else if (appContext.getAdminLoginType() == 1) {
                        AppUtil.startUserPasswordDialog(requestBundle.getInt("device"),
                                CommonUtils.getErrorMessage(event.lparam), appContext.getAdminUserName(),
                                requestBundle.getString("admin_pwd"), false, true, CloudDeviceActivity.this,
                                handler, 3);
                    } else if (appContext.getAdminLoginType() == 2) {
                        AppUtil.startUserPasswordDialog(requestBundle.getInt("device"),
                                CommonUtils.getErrorMessage(event.lparam), null,
                                null, true, true, CloudDeviceActivity.this,
                                handler, 3);
                    }
                    return;
                }
            } else if (event.id == bindInfoRequestId) {
                if (event.param0 != 0) {
                    handleAppEvent(event);
                    return;
                }
                appContext.appGetLanMac();
                int bindStatus = appContext.appGetBindStatus();
                String bindUserName = appContext.appGetBindUserName();
                if (bindStatus != 0) {
                    requestBundle.getInt("device");
                    // A bound router whose bound user name is blank cannot be unbound by name, so
                    // the flow stops with an error dialog.
                    if (CommonUtils.isNullOrBlank(bindUserName)) {
                        dismissProgressDialog();
                        AppUtil.showErrorDialogOnUi(CloudDeviceActivity.this, R.string.bind_cloud_account_exception);
                        return;
                    }
                    unbindCheckRequestId = appContext.devReqUnbindAndCheckStatus(bindUserName);
                    return;
                }
                dismissProgressDialog();
                askCloudPasswordForBind();
            } else if (event.id == setAliasRequestId) {  //请求结束
                dismissProgressDialog();
                if (event.param0 == 0) {
                    ToastUtils.showToast(R.string.alias_set_success);
                    updateDeviceAlias(aliasDeviceId, newAlias);
                } else {
                    handleAppEvent(event);
                }
            } else if (event.id == deviceListRequestId) {
                // The latch counts down whatever the outcome, so a failed cloud request still
                // releases the load thread. Message 0 is handled later on the main thread, after
                // this callback has set cloudDevices below.
                loadLatch.countDown();
                if (event.param0 == 0) {
                    defaultRsp.error_code = event.param0;
                    cloudDevices = appContext.appGetCloudDeviceList();
                } else if (event.param0 == -1) {
                    handleAppEvent(event);
                } else {
                    // Other failures clear the cloud list, keep the message for a later error
                    // dialog, and also show it as a toast.
                    cloudDevices = null;
                    defaultRsp.msg = CommonUtils.getErrorMessage(event.lparam);
                    AppUtil.handleCloudError(CloudDeviceActivity.this, event.lparam);
                    ToastUtils.showRedDotToast(CommonUtils.getErrorMessage(event.lparam));
                }
            } else if (event.id == checkCfgRequestId) {
                // Check config result. Only param0 -10 together with lparam -40401 can stop the
                // flow: if the auth code is then -40405, the not-initialized dialog shows instead
                // of a login prompt. Every other result, including success, opens the admin login
                // dialog for selectedIndex.
                if (event.param0 == -10
                        && event.lparam == -40401L) {
                    int code = appContext.appGetIAuthCode();
                    // The global alias comes from localRouters at selectedIndex, which
                    // onLocalRouterSelected stored when it sent this request.
                    MainApplication.currentDeviceAlias = localRouters.get(selectedIndex).alias;
                    if (code == -40405) {
                        AppUtil.showNoInitializedDialog(CloudDeviceActivity.this);
                        return;
                    }
                    if (appContext.getAdminLoginType() == 0) {
                        AppUtil.startBindPasswordDialog(selectedIndex, null, null, true,
                                CloudDeviceActivity.this, handler, 3);
                    } else if (appContext.getAdminLoginType() == 1) {
                        AppUtil.startUserPasswordDialog(selectedIndex, null, appContext.getAdminUserName(), null, false,
                                true, CloudDeviceActivity.this, handler, 3);
                    } else if (appContext.getAdminLoginType() == 2) {
                        AppUtil.startUserPasswordDialog(selectedIndex, null, null, null, true,
                                true, CloudDeviceActivity.this, handler, 3);
                    }
                    return;
                } else {
                    MainApplication.currentDeviceAlias = localRouters.get(selectedIndex).alias;
                    if (appContext.getAdminLoginType() == 0) {
                        AppUtil.startBindPasswordDialog(selectedIndex, null, null, true,
                                CloudDeviceActivity.this, handler, 3);
                    } else if (appContext.getAdminLoginType() == 1) {
                        AppUtil.startUserPasswordDialog(selectedIndex, null, appContext.getAdminUserName(), null, false,
                                true, CloudDeviceActivity.this, handler, 3);
                    } else if (appContext.getAdminLoginType() == 2) {
                        AppUtil.startUserPasswordDialog(selectedIndex, null, null, null, true,
                                true, CloudDeviceActivity.this, handler, 3);
                    }
                }
            } else if (event.id == adminLoginRequestId) {
                handleAdminLoginResult(event);
            } else if (event.id == discoverRequestId) {
                // Discovery result. On failure localRouters becomes null, which rebuildDeviceList
                // treats as having no local routers, so the refresh button shows.
                if (event.param0 == 0) {
                    ArrayList<RouterDiscoverDatagram> devices = appContext.appGetLocalRouterDeviceList();
                    localRouters = devices;
                } else {
                    localRouters = null;
                }
                loadLatch.countDown();

            } else if (event.id == moduleSpecRequestId) {
                if (event.param0 == 0) {
                    AppUtil.startAliasModifyDialog(selectedDevicePos, selectedDeviceName, null,
                            CloudDeviceActivity.this, handler, 1,
                            appContext.appGetModuleSpec().mHostnameMaxLength);
                }
            }
        }
    };

    /**
     * Builds a fresh progress dialog and reloads the list on the UI thread. It is called after a
     * bind or an unbind succeeds, so the list reflects the change.
     */
    private void showProgress() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                progressDialog = ProgressDialog.build(CloudDeviceActivity.this, false);
                progressDialog.show();
                loadDeviceData(false);
            }
        });
    }

    /**
     * Shows a load error in one of three ways, chosen by error code and by whether the load came
     * from a pull refresh. showCloudError runs it on the UI thread.
     */
    static class ErrorDialogRunnable implements Runnable {

        final CloudDeviceActivity activity;
        final CloudDefaultRsp rsp;
        final boolean fromRefresh;

        ErrorDialogRunnable(CloudDeviceActivity activity, CloudDefaultRsp rsp, boolean flag) {
            this.activity = activity;
            this.rsp = rsp;
            this.fromRefresh = flag;
        }

        @Override
        public void run() {
            final ConfirmDialog dialog = new ConfirmDialog(activity.context);
            dialog.setTitleText(rsp.msg);
            dialog.onContentUpdated(1);

            // Codes -20651 and -20675 take priority over the refresh case. They get a single OK
            // button that dismisses the dialog and redirects through
            // redirectToInitAppOnCloudLogin.
            if (rsp.error_code == -20651 || rsp.error_code == -20675) {
                dialog.setButtonMode(ConfirmDialog.TYPE_ONE_BUTTON);
                dialog.getMiddleButton().setText(R.string.dialog_ok);
                dialog.getMiddleButton().setOnClickListener(new DismissClickListener(this, dialog));
            } else if (fromRefresh) {
                dialog.getLeftButton().setText(R.string.dialog_exit);
                dialog.getRightButton().setText(R.string.dialog_try_again);
                dialog.setOnDialogClickListener(new RetryClickListener(this, dialog));
            } else {
                // Outside a refresh no dialog is shown. Code -20104 restores the stored cloud
                // token, marks the cloud login and redirects. Any other code shows the message in
                // the inline error view and stops the spinner.
                if (rsp.error_code == -20104) {
                    MainApplication.instance.getAppContext().appSetToken(SharedPrefs.getCloudAccessToken());
                    MainApplication.instance.getAppContext().appSetCloudLogin(1);
                    AppUtil.redirectToInitAppOnRelogin(activity);
                } else {
                    activity.errorView.setErrorMessage(activity, rsp.msg);
                    activity.errorView.show(activity);
                    activity.loadingView.stopLoading(activity);
                }
                return;
            }

            // Reached only by the two button cases above.
            dialog.show();
        }

        /**
         * OK button of the one-button error dialog.
         */
        static class DismissClickListener implements View.OnClickListener {

            final ErrorDialogRunnable runnable;
            final ConfirmDialog dialog;

            DismissClickListener(ErrorDialogRunnable r, ConfirmDialog d) {
                runnable = r;
                dialog = d;
            }

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                AppUtil.redirectToInitAppOnCloudLogin(runnable.activity);
            }

        }

        /**
         * Buttons of the refresh error dialog: the right one retries, the left one redirects.
         */
        static class RetryClickListener implements ConfirmDialog.ClickListener {

            final ErrorDialogRunnable runnable;
            final ConfirmDialog dialog;

            RetryClickListener(ErrorDialogRunnable r, ConfirmDialog d) {
                runnable = r;
                dialog = d;
            }

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (v.getId() == dialog.getRightButton().getId()) {
                    // Retrying keeps the refresh flag, so a second failure shows this same dialog
                    // again.
                    final boolean isFromRefresh = runnable.fromRefresh;
                    final CloudDeviceActivity act = runnable.activity;
                    if (isFromRefresh) {
                        act.loadDeviceData(isFromRefresh);
                    } else {
                        act.onInitFinished();
                    }
                } else {
                    AppUtil.redirectToInitAppOnCloudLogin(runnable.activity);
                }
            }

        }

    }

    /**
     * Created on the main thread with the activity, so every message is handled there. Codes: 0
     * show list, 1 rename, 2 remove, 3 admin login, 4 bind info, 5 admin password dialog with
     * error, 6 cloud password dialog, 7 bind, 9 cloud error check, 10 close progress.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The list shows when either source has devices. When both are empty or null,
                    // the empty view shows instead.
                    if ((cloudDevices != null && cloudDevices.size() > 0)
                            || (localRouters != null && localRouters.size() > 0)) {
                        deviceListView.setVisibility(View.VISIBLE);
                        rebuildDeviceList();
                        emptyView.setVisibility(View.GONE);
                    } else {
                        deviceListView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    deviceAdapter.notifyDataSetChanged();
                    if (loadingView.isLoading()) {
                        loadingView.stopLoading(CloudDeviceActivity.this);
                    }
                    if (refreshView.isRefreshing()) {
                        refreshView.stopRefreshing();
                    }

                // Case 0 has no break and continues here, so showing the list also closes the
                // progress dialog that showProgress opened.
                case 10:
                    dismissProgressDialog();
                    break;
                case 1:  //设备重命名
                    // msg.obj carries the new alias. arg1 carries the row, which is also the
                    // device's index in cloudDevices and cloudDeviceMaps.
                    newAlias = msg.obj
                            .toString();
                    int position = msg.arg1;
                    aliasDeviceId = cloudDeviceMaps.get(position)
                            .get("deviceId").toString();
                    //修改网络中CloudDeviceInfoBean中alias字段值，然后更新本地缓存。
                    showProgressMessage(R.string
                            .router_set_alias);

                    // The result comes back as setAliasRequestId in appEventHandler, which then
                    // patches the cached alias.
                    setAliasRequestId = appContext
                            .cloudReqSetAlias(newAlias, aliasDeviceId);
                    break;
                case 2:   //移除设备
                    // The device to unbind is looked up by row in cloudDeviceMaps and unbound for
                    // the signed-in email.
                    String unbindDeviceId = cloudDeviceMaps.get(msg.arg1)
                            .get("deviceId").toString();
                    showProgressMessage(R.string
                            .unbind_device_doing);

                    unbindRequestId = appContext
                            .cloudReqUnbindDevice(
                                    unbindDeviceId,
                                    SharedPrefs.getUserEmail());
                    break;
                case 5:
                    dismissProgressDialog();
                    Bundle errBundle = msg.getData();

                    // arg1 -1, which handleAdminLoginResult sets for two auth codes, hides the
                    // tips in the dialog; every other value shows them.
                    boolean isShowTips = msg.arg1 == -1 ? false : true;

                    if (appContext.getAdminLoginType() == 0) {
                        AppUtil.startBindPasswordDialog(errBundle.getInt("device"),
                                errBundle.getString("error"),
                                errBundle.getString("admin_pwd"), isShowTips, CloudDeviceActivity.this,
                                handler, 3);
                    } else if (appContext.getAdminLoginType() == 1) {
                        AppUtil.startUserPasswordDialog(errBundle.getInt("device"),
                                errBundle.getString("error"), appContext.getAdminUserName(),
                                errBundle.getString("admin_pwd"), false, isShowTips, CloudDeviceActivity.this,
                                handler, 3);
                    } else if (appContext.getAdminLoginType() == 2) {
                        AppUtil.startUserPasswordDialog(errBundle.getInt("device"),
                                errBundle.getString("error"), null,
                                null, true, isShowTips, CloudDeviceActivity.this,
                                handler, 3);
                    }
                    break;
                case 4:
                    // 查询路由器绑定信息
                    requestBundle = msg.getData();
                    showProgressMessage(R.string.bind_cloud_account_check_bind_status);
                    bindInfoRequestId = appContext.devReqAcquireBindInfo();
                    break;
                case 7: //绑定路由器
                    /* 向路由器发起绑定请求 */
                    showProgressMessage(R.string.bind_cloud_account_doing);
                    // Replacing requestBundle here puts cloud_pwd into it, so a failed bind can
                    // refill the password prompt.
                    requestBundle = msg.getData();
                    bindRequestId = appContext.devReqBind(SharedPrefs.getUserEmail(),
                            requestBundle.getString("cloud_pwd"));
                    break;
                case 6:
                    final Bundle errorBundle = msg.getData();
                    // Cloud password prompt, prefilled with the last cloud password and error from
                    // the bundle. The cursor is placed after any prefilled text.
                    final InputDialog errorDialog = new InputDialog(context, true);
                    errorDialog.setTitle(R.string.bind_cloud_account_router_title);
                    errorDialog.setSubTitle(SharedPrefs.getUserEmail());

                    if (errorBundle.getString("error") == null) {
                        errorDialog.getErrorView().setVisibility(View.GONE);
                    } else {
                        errorDialog.showError(errorBundle.getString("error"));
                    }
                    if (errorBundle.getString("cloud_pwd") != null) {
                        errorDialog.setInputText(errorBundle.getString("cloud_pwd"));
                    }

                    errorDialog.setInputHint(R.string.bind_cloud_account_router_edit_hint);
                    errorDialog.setOkText(R.string.dialog_ok);
                    errorDialog.setCancelText(R.string.dialog_cancel);
                    errorDialog.getInputEdit().setSelection(errorDialog.getInputEdit().getText().length());

                    errorDialog.setOnConfirmListener(new InputDialog.InputConfirmListener() {

                        @Override
                        public void onConfirm(View v, String text) {
                            if (v.getId() == R.id.btn_dialog_input_ok) {
                                if (TextUtils.isEmpty(text)) {
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            errorDialog.showError(CommonUtils.getString(R.string.password_not_empty));
                                        }
                                    });
                                    return;
                                }
                                // The password must be 6 to 32 characters. For example, 5 or 33
                                // characters show the length error and keep the dialog open,
                                // because the return skips the dismiss below.
                                if (text.length() < 6
                                        || text.length() > 32) {
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            errorDialog.showError(CommonUtils
                                                    .getString(R.string.password_cloud_err_length));
                                        }
                                    });
                                    return;
                                }
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        errorDialog.getErrorView().setVisibility(View.GONE);
                                    }
                                });

                                // The password goes into a clone, so the bundle that opened this
                                // dialog stays unchanged; message 7 then sends the bind.
                                Message msg = new Message();
                                Bundle bundle2 = (Bundle) errorBundle.clone();
                                bundle2.putString("cloud_pwd", text);
                                msg.what = 7;
                                msg.setData(bundle2);
                                handler.sendMessage(msg);

                            }
                            // Reached by the OK button after a valid password, and by any other
                            // button, which just closes the dialog.
                            errorDialog.dismiss();
                        }
                    });
                    errorDialog.show();
                    break;
                case 3: //登录路由器
                    showProgressMessage(R.string.bind_cloud_account_login_by_admin);
                    // arg1 is the local router's row. Its IP from localRouterMaps is saved in
                    // SharedPrefs and MainApplication before the login request is sent.
                    selectedIndex = msg.arg1;

                    SharedPrefs.setRouterIp(localRouterMaps.get(selectedIndex).get("ip").toString());
                    MainApplication.setRouterIp(localRouterMaps.get(selectedIndex).get("ip").toString());

                    // For login type 0, msg.obj is the password string. For the other types it is
                    // an AdminNameAndPwdBean, and the cast throws ClassCastException if the object
                    // is of another type.
                    if (appContext.getAdminLoginType() == 0) {
                        adminName = "";
                        adminPwd = msg.obj.toString();
                    } else {
                        AdminNameAndPwdBean bean = (AdminNameAndPwdBean) msg.obj;
                        adminName = bean.getAdminName();
                        adminPwd = bean.getAdminPwd();
                    }
                    // Type 0 logs in with the password alone, the other types with name and
                    // password. The result is handled by handleAdminLoginResult.
                    adminLoginRequestId = appContext.getAdminLoginType() == 0 ?
                            appContext.devReqAdminLogin(adminPwd) : appContext.devReqAdminLoginWithUserName(adminName, adminPwd);

                    break;
                case 9:  //云端错误
                    // Shows the error of the last cloud list request as a non-refresh error, or
                    // shows the list when there was none.
                    if (defaultRsp.error_code != 0) {
                        showCloudError(defaultRsp, false);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Posts to the UI thread so it can be called from any callback. Clearing the field makes the
     * next showProgressMessage build a new dialog.
     */
    private void dismissProgressDialog() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }

    /**
     * Posts notifyDataSetChanged to the UI thread after the rows have been rebuilt.
     */
    private void refreshAdapter() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                deviceAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 加载设备信息，云设备和本地设备
     * <h1>设备列表更新流程</h1>
     * <h2>1、访问云端，获取云设备列表，更新
     * {@link CloudDeviceActivity#cloudDevices}字段</h2>
     * <h2>2、通过连接路由器的Wi-Fi，发现局域网设备，更新
     * {@link CloudDeviceActivity#localRouters}字段</h2>
     * <h2>3、根据云端MAC地址和局域网MAC地址去重，生成云端设备列表和本地设备列表，分别存储至
     * {@link CloudDeviceActivity#cloudDeviceMaps}和
     * {@link CloudDeviceActivity#localRouterMaps}</h2>
     */
    private Runnable deviceListTask = new Runnable() {

        @Override
        public void run() {
            // Runs on the single-thread executor. The stored id lets appEventHandler match the
            // list result, which counts down loadLatch.
            deviceListRequestId = appContext.cloudReqAcquireDeviceList();
        }
    };

    /**
     * Second half of a load: discovers routers on the Wi-Fi network the phone is connected to.
     */
    private Runnable wifiCheckTask = new Runnable() {

        @Override
        public void run() {
            // Without Wi-Fi no discovery request is sent and no discovery event will come, so the
            // task counts the latch down itself.
            if (!AppUtil.isWifiConnected(CloudDeviceActivity.this)) {
                loadLatch.countDown();
                return;
            }

            WifiManager my_wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo myWifi = my_wifiManager.getConnectionInfo();
            // Discovery starts from the phone's own Wi-Fi address, converted from the int that
            // WifiInfo returns to dotted form.
            discoverRequestId = appContext.devReqDiscoverDevice(CommonUtils.intToIp(myWifi.getIpAddress()));
        }
    };

    /**
     * Row actions on cloud devices; position is the row in the cloud part of the list.
     */
    private RouterListAdapter.RouterActionListener deviceActionListener = new RouterListAdapter.RouterActionListener() {

        @Override
        public void onRouterSelected(int position) {
            // Taps are ignored during a pull refresh, because the rows are about to be rebuilt.
            if (refreshView.isRefreshing()) {
                ToastUtils.showToast(R.string.bind_cloud_refreshing);
                return;
            }

            // position indexes cloudDevices directly, which matches the list rows because of the
            // sort done in fillAliasesAndSortDevices.
            CloudDeviceInfoBean device = cloudDevices.get(position);

            // Status 1 or 2 opens the router in cloud mode: the device becomes current globally,
            // the router channel is recreated, and the app restarts through
            // redirectToInitAppOnUnbind. Status 0 shows an offline toast, and other values do
            // nothing.
            int status = device.status;
            if (status == 1 || status == 2) {
                MainApplication.currentCloudDevice = device;
                MainApplication.currentDeviceAlias = device.alias;
                MainApplication.setCloudMode(true);
                MainApplication.instance.getAppContext().appSetDeviceID(device.getDeviceId());
                MainApplication.instance.getAppContext().appDeleteAndCreateRouterComm("192.168.1.1", 80);
                Logger.logInfo("CloudDevModel: " + device.deviceModel);
                Logger.logInfo("CloudHWVersion: " + device.deviceHwVer);

                AppUtil.redirectToInitAppOnUnbind(CloudDeviceActivity.this);
            } else if (status == 0) {
                ToastUtils.showToast(R.string.bind_cloud_device_offline);
            }
        }

        @Override
        public void onRouterRenameRequested(int position, String name) {
            // Rename first fetches the router's module spec through the cloud. The rename dialog
            // opens only when that request succeeds, using the position and name kept here. Unlike
            // select and delete, this path has no refresh check.
            selectedDevicePos = position;
            selectedDeviceName = name;
            CloudDeviceInfoBean cloudDevice = cloudDevices.get(selectedDevicePos);
            MainApplication.currentCloudDevice = cloudDevice;
            MainApplication.currentDeviceAlias = cloudDevice.alias;
            MainApplication.setCloudMode(true);
            MainApplication.instance.getAppContext().appSetCloudLogin(1);
            MainApplication.instance.getAppContext().appSetDeviceID(cloudDevice.getDeviceId());
            MainApplication.instance.getAppContext().appDeleteAndCreateRouterComm
                    ("192.168.1.1", 80);
            moduleSpecRequestId = appContext.devReqGetModuleSpec();
        }

        @Override
        public void onRouterDeleteRequested(final int position) {
            if (refreshView.isRefreshing()) {
                ToastUtils.showToast(R.string.bind_cloud_refreshing);
                return;
            }

            // Asks for confirmation; only the right-hand remove button posts message 2 with the
            // row.
            final ConfirmDialog dialog = new ConfirmDialog(context);
            dialog.setTitleText(R.string.unbind_cloud_account_notice_1);
            dialog.getLeftButton().setText(R.string.dialog_cancel);
            dialog.getRightButton().setText(R.string.common_remove);

            dialog.setOnDialogClickListener(new ConfirmDialog.ClickListener() {

                @Override
                public void onClick(View v) {
                    if (v.getId() == dialog.getRightButton().getId()) {
                        Message msg = new Message();
                        msg.what = 2;
                        msg.arg1 = position;
                        handler.sendMessage(msg);
                    }
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    };
    /**
     * Selection of a local router not bound to the cloud, which starts the bind flow.
     */
    private RouterListAdapter.RouterSelectListener routerActionListener = new RouterListAdapter.RouterSelectListener() {

        @Override
        public void onLocalRouterSelected(int position) {
            // The router channel, admin login type and admin user name are set from the discovered
            // router before the refresh check, so they change even when the tap is then ignored.
            MainApplication.instance.getAppContext().appDeleteAndCreateRouterComm(localRouters.get(position).ipAddr, 80);
            Logger.logInfo("feature:" + localRouters.get(position).getFeature());
            Logger.logInfo("adminUserName:" + localRouters.get(position).getUserName());
            appContext.setAdminLoginType(localRouters.get(position).getFeature());
            appContext.setAdminUserName(localRouters.get(position).getUserName());

            if (refreshView.isRefreshing()) {
                ToastUtils.showToast(R.string.bind_cloud_refreshing);
                return;
            }

            MainApplication.setCloudMode(false);
            // selectedIndex is stored right after the request is sent; the check config result
            // reads it to pick the router.
            checkCfgRequestId = appContext.devReqCheckCfgStatus();
            selectedIndex = position;
        }
    };

    /**
     * Starts the push message service with the stored cloud token and user email as extras.
     */
    private void startMsgPushService() {
        Intent intent = new Intent(this, CloudMsgPushService.class);
        intent.putExtra("extra_token", SharedPrefs.getCloudAccessToken());
        intent.putExtra("extra_username", SharedPrefs.getUserEmail());

        startService(intent);
    }

    /**
     * Rebuilds cloudDeviceMaps and localRouterMaps from the raw results. It changes the adapter's
     * lists and the refresh button, so it runs on the UI thread.
     */
    private void rebuildDeviceList() {
        // fillAliasesAndSortDevices sorts cloudDevices before the maps are built, so a position in cloudDeviceMaps
        // is also the index of the same device in cloudDevices. The rename, delete and select
        // listeners rely on that.
        fillAliasesAndSortDevices();

        // Cleared in place because the adapter holds these same list objects.
        cloudDeviceMaps.clear();
        localRouterMaps.clear();
        // 云设备－本地设备MAC去重后生成设备列表
        if (cloudDevices != null) {
            for (int j = 0; j < cloudDevices.size(); j++) {
                CloudDeviceInfoBean cloudDevice = cloudDevices.get(j);
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("deviceId", cloudDevice.deviceId);
                map.put("alias", cloudDevice.alias);
                map.put("status", cloudDevice.status);
                map.put("mac", cloudDevice.getMac());
                map.put("info", CommonUtils.getString(R.string.device_status_mac)  + cloudDevice.getMac());
                cloudDeviceMaps.add(map);

            }
        }
        // A local router whose MAC matches a cloud device, ignoring letter case, is removed from
        // localRouters and shown only as a cloud row. For example, the same MAC in upper case
        // locally and in lower case from the cloud gives one row. The removal keeps localRouters
        // index-aligned with localRouterMaps.
        if (localRouters != null) {
            for (Iterator<RouterDiscoverDatagram> iterator = localRouters.iterator(); iterator.hasNext(); ) {
                RouterDiscoverDatagram localRouter = iterator.next();
                boolean hasFound = false;
                if (cloudDevices != null) {
                    for (int j = 0; j < cloudDevices.size(); j++) {
                        /* 本地设备MAC地址经判断与云端设备相同，则不重复显示 */
                        if (CommonUtils.equalsIgnoreCase(localRouter.mac, cloudDevices.get(j).getMac())) {
                            iterator.remove();
                            hasFound = true;
                            break;
                        }
                    }
                }
                if (!hasFound) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("alias", buildDeviceName(localRouter.alias, localRouter.mDevModel, localRouter.HWVer));
                    map.put("ip", localRouter.ipAddr);
                    // Status 3 marks a local row; cloud rows keep the status reported by the
                    // cloud.
                    map.put("status", 3);
                    map.put("mac", localRouter.mac);
                    map.put("info", CommonUtils.getString(R.string.device_status_mac) + localRouter.mac);
                    map.put("isInitialized", localRouter.isInitialized);
                    localRouterMaps.add(map);
                }
            }
        }

        // The refresh button shows when no local routers remain, including when every discovered
        // router was also in the cloud list.
        if (localRouters == null || localRouters.isEmpty()) {
            refreshButton.setVisibility(View.VISIBLE);
        } else {
            refreshButton.setVisibility(View.GONE);
        }
    }

    /**
     * Orders devices by status, highest first, because rhs minus lhs is negative when lhs has the
     * higher status. For example, statuses 2, 0, 1 sort as 2, 1, 0, and devices with equal status
     * sort by alias.
     */
    private Comparator<CloudDeviceInfoBean> deviceComparator = new Comparator<CloudDeviceInfoBean>() {
        @Override
        public int compare(CloudDeviceInfoBean lhs, CloudDeviceInfoBean rhs) {
            if (lhs.status == rhs.status) {
                // Aliases are non-null here because fillAliasesAndSortDevices has replaced missing ones through
                // buildDeviceName first.
                return Collator.getInstance(Locale.CHINA).compare(lhs.alias, rhs.alias);
            }
            return rhs.status - lhs.status;
        }
    };

    /**
     * Falls back to model and hardware version joined by a space. For example, an empty alias with
     * model M and version V gives "M V"; a non-empty alias is returned unchanged.
     */
    private String buildDeviceName(String alias, String model, String hwVer) {

        return (CommonUtils.isNullOrNullString(alias) || alias.length() == 0) ? model + " " + hwVer
                : alias;
    }

    /**
     * Fills missing aliases, so the sort and the rows both have a name, then sorts cloudDevices in
     * place.
     */
    private void fillAliasesAndSortDevices() {
        if (cloudDevices == null) {
            return;
        }
        for (CloudDeviceInfoBean device : cloudDevices) {
            device.alias = buildDeviceName(device.alias, device.deviceModel, device.deviceHwVer);
        }
        Collections.sort(cloudDevices, deviceComparator);
    }

    /**
     * The flag selects the refresh dialog inside ErrorDialogRunnable.
     */
    private void showCloudError(CloudDefaultRsp rsp, boolean isFromRefresh) {
        runOnUiThread(new ErrorDialogRunnable(this, rsp, isFromRefresh));
    }

    /**
     * Patches the cached alias after a successful rename and rebuilds the rows. This also
     * re-sorts, since alias decides order within a status.
     */
    private void updateDeviceAlias(String deviceId, String alias) {

        for (CloudDeviceInfoBean device : cloudDevices) {
            if (device.deviceId.equals(deviceId)) {
                device.alias = alias;
                break;
            }
        }

        rebuildDeviceList();

        refreshAdapter();
    }

    /**
     * Turns an admin login result into message 4 on success or message 5 on failure. Either
     * message carries a fresh requestBundle holding the admin password, the router index and an
     * error text.
     */
    private void handleAdminLoginResult(MFAppEvent.AppEvent event) {
        requestBundle = new Bundle();
        requestBundle.putString("admin_pwd", adminPwd);
        requestBundle.putInt("device", selectedIndex);
        Message msg = new Message();
        requestBundle.putString("error", CommonUtils.getErrorMessage(event.lparam));

        if (event.param0 == 0) {
            //登录成功，查询绑定信息
            /*保存路由器登录的token*/
            SharedPrefs.saveAccessToken("com_mercury_preference_router", appContext.appGetAdminToken());
            msg.what = 4;
        } else {
            long custormErrResult = event.lparam;
            if (custormErrResult == -1) {
                dismissProgressDialog();
                msg.what = 5;

            } else {
                msg.what = 5;
                msg.arg1 = 0;
                // For -40401 the router's auth code picks the text. Codes -40408 and -40404 give
                // limit messages and hide tips through arg1 -1. Code -40401 builds head, remaining
                // attempts and end, so 3 attempts left gives head, 3, end. Any other code keeps
                // the generic error text.
                if (event.lparam == -40401L) {
                    int authResult = appContext.appGetAuthCode();
                    int leftCount = appContext.appGetReqGetAuthLeftTime();
                    if (authResult == -40408) {
                        requestBundle.putString("error",
                                CommonUtils.getString(R.string.router_admin_login_passwd_err_limit));
                        msg.arg1 = -1;
                    } else if (authResult == -40404) {
                        requestBundle.putString("error",
                                CommonUtils.getString(R.string.router_admin_login_passwd_err_limit2));
                        msg.arg1 = -1;
                    } else if (authResult == -40401) {
                        requestBundle
                                .putString(
                                        "error",
                                        getResources()
                                                .getString(R.string.router_admin_login_passwd_err_head)
                                                + leftCount
                                                + getResources()
                                                .getString(R.string.router_admin_login_passwd_err_end));
                    } else {
                        msg.obj = CommonUtils.getErrorMessage(event.lparam);
                    }
                }
            }
        }

        // The bundle also becomes requestBundle for the later steps, because case 4 keeps the
        // message data.
        msg.setData(requestBundle);

        handler.sendMessage(msg);
    }

    /**
     * Opens the cloud password dialog (message 6) with the router's index and admin password of
     * the current request, so that a failed bind retries the same router; no earlier error shows.
     */
    private void askCloudPasswordForBind() {
        // The error is removed from a clone, so requestBundle itself keeps its entries.
        Bundle bindBundle = (Bundle) requestBundle.clone();
        bindBundle.remove("error");
        Message bindMsg = new Message();
        bindMsg.what = 6;
        bindMsg.setData(bindBundle);
        handler.sendMessage(bindMsg);
    }

    /**
     * 加载设备信息，刷新设备列表.
     * 分别通过云端API接口和局域网发现接口获取设备信息，更新数据缓存，并刷新列表
     */
    private synchronized void loadDeviceData(final boolean isFromRefresh) {
        // Two counts: one for the cloud list result and one for the discovery result or the
        // no-Wi-Fi shortcut.
        final CountDownLatch latch = new CountDownLatch(2);
        final CountDownLatch oldLatch = loadLatch;
        loadLatch = latch;
        // After the reset, results of an earlier load no longer match any id until the new
        // requests store fresh ids.
        deviceListRequestId = -1;
        discoverRequestId = -1;
        // Draining the old latch wakes any earlier load thread still waiting. That thread then
        // finds its latch is no longer loadLatch and returns without touching the UI.
        if (oldLatch != null) {
            while (oldLatch.getCount() > 0) {
                oldLatch.countDown();
            }
        }
        // The wait happens on a pooled thread, so the UI thread is not blocked. The cloud request
        // goes to the single-thread executor and the Wi-Fi check to the cached pool.
        CachedThreadExecutorHolder.getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                SingleThreadExecutorHolder.getExecutor().execute(deviceListTask);
                CachedThreadExecutorHolder.getExecutor().execute(wifiCheckTask);

                try {
                    latch.await();
                    if (latch != loadLatch) {
                        return;
                    }
                    // An error_code of 0 shows the list. Any other value closes the progress
                    // dialog and shows the error using this load's refresh flag.
                    if (defaultRsp == null || defaultRsp.error_code == 0) {
                        handler.sendEmptyMessage(0);
                    } else {
                        handler.sendEmptyMessage(10);
                        showCloudError(defaultRsp, isFromRefresh);
                    }
                } catch (InterruptedException e) {
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * Reuses an open progress dialog and only changes its text, so consecutive bind steps update a
     * single dialog.
     */
    private void showProgressMessage(final int stringId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null) {
                    progressDialog = ProgressDialog.build(CloudDeviceActivity.this, true);
                    progressDialog.setMessage(stringId);
                } else {
                    progressDialog.getMessageView().setText(stringId);
                }

                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }

        });
    }

    @Override
    protected void findView(View contentView) {
        refreshView = (PullRefreshView) findViewById(R.id.rv_refresh_device);
        RelativeLayout deviceListAll = (RelativeLayout) findViewById(R.id.layout_device_list_all);
        emptyView = (LinearLayout) findViewById(R.id.layout_empty_view);
        loadingView = (LoadingView) findViewById(R.id.lv_device_list_loading_action);
        errorView = (ErrorTryAgain) findViewById(R.id.eta_device_list_error);
        deviceListView = (ListView) findViewById(R.id.lv_device_list);
        refreshButton = (Button) findViewById(R.id.btn_cloud_device_refresh_btn);

    }

    @Override
    protected void onDestroy() {
        // Unregisters so that request results no longer reach this activity once it is destroyed.
        appContext.unregisterEventListener(appEventHandler);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the user to the home screen instead of finishing this activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // With the listeners detached while paused, list taps in that state do nothing.
        deviceAdapter.setListeners(null, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        deviceAdapter.setListeners(deviceActionListener, routerActionListener);
    }

    @Override
    protected void onInitFinished() {
        // The first load after setup shows the full-screen loading view and starts the push
        // service.
        loadingView.startLoading(this);
        loadDeviceData(false);
        startMsgPushService();
    }

    @Override
    protected void initContentView() {
        setContentLayout(R.layout.activity_device_list);
    }

    @Override
    protected void onPreLoad() {
        // Registers for request results, clears the stored module spec, creates the row lists the
        // adapter wraps and a reusable defaultRsp, and starts in cloud mode with no local routers.
        appContext.registerEventListener(appEventHandler);
        MainApplication.setRouterModuleSpec((RouterModuleSpec) null);

        cloudDeviceMaps = new ArrayList<HashMap<String, Object>>();
        localRouterMaps = new ArrayList<HashMap<String, Object>>();
        deviceAdapter = new RouterListAdapter(this, cloudDeviceMaps, localRouterMaps);
        deviceListView.setAdapter(deviceAdapter);

        defaultRsp = new CloudDefaultRsp();
        MainApplication.setCloudMode(true);
        localRouters = null;
    }

    @Override
    protected void onPostLoad() {
        // Pull refresh loads with the refresh flag, so errors show the retry dialog. The reload
        // buttons below load without it, so errors show in the inline error view.
        refreshView.setRefreshListener(new PullRefreshView.RefreshListener() {

            @Override
            public void onRefresh(PullRefreshView view) {
                loadDeviceData(true);
            }
        });
        getRightButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 退出登录
                AppUtil.startActivity(CloudDeviceActivity.this, CloudAccountLogout.class);
            }
        });
        // Tapping the inline error view starts a full load again and hides the view.
        errorView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadingView.startLoading(CloudDeviceActivity.this);
                loadDeviceData(false);
                errorView.hide(CloudDeviceActivity.this);
            }
        });
        emptyView.findViewById(R.id.btn_try_again).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadingView.startLoading(CloudDeviceActivity.this);
                loadDeviceData(false);
            }
        });
        refreshButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadingView.startLoading(CloudDeviceActivity.this);
                loadDeviceData(false);

            }
        });
    }

    @Override
    protected void onLoadData() {
        setSubTitle(R.string.tabhost_router);
        getRightButton().setText(CommonUtils.getString(R.string.has_login));
    }
}
