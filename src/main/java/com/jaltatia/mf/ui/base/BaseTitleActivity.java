/*
 * Base activity that builds a shared title-bar shell, inflates a subclass layout into it, and runs
 * the subclass's load hooks. onCreate sets the shell layout and looks up its views. initPage then
 * calls initContentView, findView and the four load hooks, first gating the hooks on the location
 * permission flow when isProtocolRequired returns true. That flow hands a SuccessCallback to
 * LocationPermissionHandler; when the user is sent to system settings, the callback waits in
 * permissionCallback and fires once from onResume. The class also shows the user-agreement
 * dialogs, fetches and stores agreement versions in SharedPrefs, and hides the keyboard on touches
 * outside the focused view.
 */
package com.jaltatia.mf.ui.base;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.google.gson.JsonSyntaxException;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.bean.AgreementBean;
import com.jaltatia.mf.core.MFAppContext;
import com.jaltatia.mf.core.MFAppEvent;
import com.jaltatia.mf.ui.widget.AgreementSpan;
import com.jaltatia.mf.ui.widget.BasicDialog;
import com.jaltatia.mf.ui.widget.ConfirmDialog;
import com.jaltatia.mf.ui.widget.ProgressDialog;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.FailureCallback;
import com.jaltatia.mf.util.GsonUtil;
import com.jaltatia.mf.util.Logger;
import com.jaltatia.mf.util.PermissionUtils;
import com.jaltatia.mf.util.SharedPrefs;
import com.jaltatia.mf.util.SuccessCallback;
import com.jaltatia.mf.util.ToastUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public abstract class BaseTitleActivity extends Activity {

    public Context context;
    /**
     * When true, a touch outside the focused view also moves focus to the title view; when false
     * the keyboard is still hidden but focus stays where it was.
     */
    protected boolean clearFocusOnTouch = true;

    /**
     * Set from MainApplication in onCreate, as are context and activity, so all three are null
     * until onCreate runs.
     */
    protected MFAppContext appContext;
    protected Activity activity;

    /**
     * Called first by initPage. If it calls setContentLayout, contentView is set before findView
     * runs; otherwise findView receives null.
     */
    protected abstract void initContentView();

    /**
     * Receives the inflated content view right after initContentView; the default does nothing.
     */
    protected void findView(View view) { }

    /**
     * The bars and their child views are looked up once in initViews, and most setters below
     * dereference them without a null check, so they need initViews to have run.
     */
    private View titleBar;
    private View subTitleBar;
    private View thirdTitleBar;

    private TextView titleView;
    private TextView subTitleMain, subTitleSub;
    private TextView thirdTitleMain;
    private TextView thirdTitleSub;

    private ImageButton leftButton;
    private Button leftSecondButton;
    private Button rightButton;

    private ImageButton subTitleRightButton;

    /**
     * Container in the shell layout that setContentLayout appends the subclass view to.
     */
    protected LinearLayout contentLayout;
    private View contentView;

    protected BasicDialog dialog;
    // Public: the settings list's event handler (another package) dismisses it.
    public ProgressDialog loadingDialog;

    // warn tip widget
    private LinearLayout warnTipLayout;
    private TextView warnTipView;

    /**
     * Load hooks, empty by default, which initPage runs in the order onPreLoad, onLoadData,
     * onPostLoad, onInitFinished.
     */
    protected void onPreLoad() {
    }
    protected void onLoadData() {
    }
    protected void onPostLoad() {
    }
    protected void onInitFinished() {
    }

    /**
     * Child views of each bar are searched inside that bar, while the second left button, the
     * content layout and the warn tip are searched in the whole window.
     */
    private void initViews() {
        this.titleBar = findViewById(R.id.layout_base_title_bar);
        this.titleView = (TextView) this.titleBar.findViewById(R.id.tv_base_title_bar_title);
        this.leftButton = (ImageButton) this.titleBar.findViewById(R.id.btn_base_title_bar_left);
        this.leftSecondButton = (Button) findViewById(R.id.btn_base_title_bar_left_2);
        this.rightButton = (Button) this.titleBar.findViewById(R.id.btn_base_title_bar_right);

        this.subTitleBar = findViewById(R.id.layout_base_sub_title_bar);
        this.subTitleMain = (TextView) this.subTitleBar.findViewById(R.id.tv_base_title_sub_bar_left_main);
        this.subTitleSub = (TextView) this.subTitleBar.findViewById(R.id.tv_base_title_sub_bar_left_sub);
        this.subTitleRightButton = (ImageButton) this.subTitleBar.findViewById(R.id.btn_base_title_sub_bar_right);

        this.thirdTitleBar = findViewById(R.id.layout_base_third_title_bar);
        this.thirdTitleMain = (TextView) this.thirdTitleBar.findViewById(R.id.tv_base_title_third_bar_left_main);
        this.thirdTitleSub = (TextView) this.thirdTitleBar.findViewById(R.id.tv_base_title_third_bar_right_sub);

        contentLayout = (LinearLayout) findViewById(R.id.layout_base_content);

        warnTipLayout = (LinearLayout) findViewById(R.id.ll_warn_tip);
        warnTipView = (TextView) findViewById(R.id.tv_warn_tip);

    }

    /**
     * Second dialog, shown when the user declines in showPrivacyDialog. Disagreeing here calls
     * AppUtil.redirectToInitAppOnLaunch; agreeing stores the same flags as the first dialog and
     * calls callback.onFailure().
     */
    private void showProtocolDialog(final FailureCallback callback) {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitleText(R.string.user_protocol_warm_tip);
        String text = getString(R.string.user_protocol_warm_tip_content);
        String protocolKey = getString(R.string.user_protocol_user_protocol);
        String policyKey = getString(R.string.user_protocol_privacy_policy);
        String checkKey = getString(R.string.user_protocol_you_can_check);
        // Each key is found by its first occurrence in the content text, and that range gets a
        // clickable AgreementSpan, built with 0 for the protocol text and 1 for the policy text.
        int protocolIndex = text.indexOf(protocolKey);
        int policyIndex = text.indexOf(policyKey);
        int checkIndex = text.indexOf(checkKey);
        SpannableString span = new SpannableString(text);
        span.setSpan(new AgreementSpan(this, 0),
                protocolIndex, protocolIndex + protocolKey.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new AgreementSpan(this, 1),
                policyIndex, policyIndex + policyKey.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Draws the tail from the "you can check" text to the end at 13 dip (the true flag makes
        // the size density-independent); skipped when the key is missing (-1) or starts at index
        // 0.
        if (checkIndex > 0) {
            span.setSpan(new AbsoluteSizeSpan(13, true), checkIndex, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        dialog.setContent(span);
        dialog.getLeftButton().setText(R.string.user_protocol_disagree_exit_app);
        dialog.getRightButton().setText(R.string.user_protocol_agree_continue);
        dialog.getRightButton().setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.main_color));
        dialog.setOnDialogClickListener(new ConfirmDialog.ClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissed before branching, so the dialog closes for either button.
                dialog.dismiss();
                if (view.getId() == dialog.getLeftButton().getId()) {
                    AppUtil.redirectToInitAppOnLaunch(BaseTitleActivity.this);
                } else if (view.getId() == dialog.getRightButton().getId()) {
                    SharedPrefs.setGlobalHasAgreeUserProtocol(true);
                    SharedPrefs.setGlobalAgreeUserProtocolUpdate(false);
                    callback.onFailure();
                }
            }
        });
        dialog.show();
    }

    /**
     * Stores newer agreement versions. Example: with stored user 2 and privacy 3, a response of
     * user 2 and privacy 4 passes the check, so the update flag is set and versions 2 and 4 plus
     * both URLs are saved; a response of 2 and 3 writes nothing. Any exception is printed and
     * swallowed.
     */
    private void parseAgreementJson(String jsonString) {
        try {
            AgreementBean bean = GsonUtil.parseJsonOrNull(jsonString, AgreementBean.class);
            int localUserAgreeVersion = SharedPrefs.getGlobalAgreeUserProtocolVersion();
            int localPrivacyAgreeVersion = SharedPrefs.getGlobalAgreePrivacyPolicyVersion();
            // Both versions and both URLs are written together even when only one side is newer.
            if (bean.userAgreement.versionCode > localUserAgreeVersion
                    || bean.privacyAgreement.versionCode > localPrivacyAgreeVersion) {
                // 更新协议
                SharedPrefs.setGlobalAgreeUserProtocolUpdate(true);
                SharedPrefs.setGlobalAgreeUserProtocolVersion(bean.userAgreement.versionCode);
                SharedPrefs.setGlobalAgreePrivacyPolicyVersion(bean.privacyAgreement.versionCode);
                SharedPrefs.setGlobalAgreeUserProtocolUrl(bean.userAgreement.agreementUrl);
                SharedPrefs.setGlobalAgreePrivacyPolicyUrl(bean.privacyAgreement.agreementUrl);

            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When isProtocolRequired is true, the four load hooks run only inside the permission success
     * callback. That callback may fire later, after a dialog or a return from settings via
     * onResume. It does not fire if the location-settings dialog is closed without opening
     * settings.
     */
    private void initPage() {
        initContentView();
        findView(contentView);
        if (isProtocolRequired()) {
            checkLocationPermission(new SuccessCallback(){

                @Override
                public void onSuccess() {
                    onPreLoad();
                    //-- set view data
                    onLoadData();
                    onPostLoad();
                    //-- init finished.
                    onInitFinished();
                }

            });
        } else {
            //-- set view data
            onPreLoad();
            onLoadData();
            onPostLoad();

            //-- init finished.
            onInitFinished();
        }

    }

    /**
     * Inflates with a null parent, so the layout's root params are dropped and replaced by
     * MATCH_PARENT both ways. The view is attached only when contentLayout has been found by
     * initViews; contentView is stored either way for findView.
     */
    public void setContentLayout(int layoutId) {
        contentView = ((LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId,
                null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(layoutParams);
        if (contentLayout != null) {
            contentLayout.addView(contentView);
        }
    }

    /**
     * Goes through runOnUiThread so background code can change visibility; on the UI thread it
     * runs immediately.
     */
    public void setViewVisibility(final View view, final int visibility) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(visibility);
            }
        });
    }

    /**
     * Set by AppSettingsListener or LocationSettingsListener before they open system settings;
     * onResume runs it once and clears it. Package-private so those listeners can reach it.
     */
    SuccessCallback permissionCallback;

    /**
     * Requests coarse and fine location together; LocationPermissionHandler receives the result
     * and either runs callback or shows a follow-up dialog.
     */
    protected void requestLocationPermission(final SuccessCallback callback) {
        PermissionUtils.requestPermissions(this, new LocationPermissionHandler(this, callback),
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Skipped when the user has agreed and no update is flagged. If the user already agreed, only
     * an update can be pending, so the update wording is used. Agreeing sets the agreed flag,
     * clears the update flag and calls callback.onFailure(); disagreeing opens showProtocolDialog
     * with the same callback.
     */
    public void showPrivacyDialog(final FailureCallback callback) {
        if (SharedPrefs.hasAgreedUserProtocol() && !SharedPrefs.hasUserProtocolUpdate()) {
            return;
        }
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitleText(R.string.user_protocol_warm_tip);
        int stringId = SharedPrefs.hasAgreedUserProtocol() ?
                R.string.user_protocol_content_update :
                R.string.user_protocol_content;
        String text = getString(stringId);
        String protocolKey = getString(R.string.user_protocol_user_protocol);
        String policyKey = getString(R.string.user_protocol_privacy_policy);
        int protocolIndex = text.indexOf(protocolKey);
        int policyIndex = text.indexOf(policyKey);
        SpannableString span = new SpannableString(text);
        span.setSpan(new AgreementSpan(this, 0),
                protocolIndex, protocolIndex + protocolKey.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new AgreementSpan(this, 1),
                policyIndex, policyIndex + policyKey.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        dialog.setContent(span);
        dialog.getLeftButton().setText(R.string.user_protocol_disagree);
        dialog.getRightButton().setText(R.string.user_protocol_agree);
        dialog.getRightButton().setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.main_color));
        dialog.setOnDialogClickListener(new ConfirmDialog.ClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (view.getId() ==  dialog.getLeftButton().getId()) {
                    showProtocolDialog(callback);
                } else if (view.getId() == dialog.getRightButton().getId()) {
                    SharedPrefs.setGlobalHasAgreeUserProtocol(true);
                    SharedPrefs.setGlobalAgreeUserProtocolUpdate(false);
                    callback.onFailure();
                }
            }
        });
        dialog.show();
    }

    /**
     * param0 of -10 goes to AppUtil.handleCloudError with lparam, any other negative value shows
     * the connection-error toast, and zero or positive is ignored. Example: param0 -3 gives the
     * toast.
     */
    protected void handleAppEvent(MFAppEvent.AppEvent event) {
        if (event.param0 == -10) {
            AppUtil.handleCloudError(BaseTitleActivity.this, event.lparam);
        } else if (event.param0 < 0) {
            ToastUtils.showRedDotToast(AppUtil.getConnectionErrorMessage());
        }
    }

    /**
     * setTitleText hides this bar again, so set the subtitle after the title.
     */
    public void setSubTitle(String str) {
        this.subTitleBar.setVisibility(View.VISIBLE);
        this.subTitleMain.setVisibility(View.VISIBLE);
        this.subTitleMain.setText(str);
    }

    public void hideLeftButton() {
        if (leftButton != null) {
            leftButton.setVisibility(View.GONE);
        }
    }

    public void hideRightButton() {
        if (rightButton != null) {
            rightButton.setVisibility(View.GONE);
        }
    }

    /**
     * initViews must run before initPage: initContentView may call setContentLayout, which
     * attaches only once contentLayout is found, and the title setters dereference the bar fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        activity = this;
        context = this;
        appContext = MainApplication.instance.getAppContext();

        initViews();
        initPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // when the activity is visible again, and the permission request has finished,
    // it should call the callback.
    @Override
    protected void onResume() {
        super.onResume();
        // Runs whatever the user chose in settings; clearing it afterwards keeps later resumes
        // from running it again.
        if (permissionCallback != null) {
            Logger.logError("BaseActivity", "mPermissionCallback.callback()");
            permissionCallback.onSuccess();
            permissionCallback = null;
        }
    }

    /**
     * Default false, so initPage runs the load hooks at once; override to gate them on the
     * location permission flow.
     */
    protected boolean isProtocolRequired() {
        return false;
    }

    /**
     * Returns a new listener on each call that behaves like the system back key.
     */
    public View.OnClickListener getBackClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        };
    }

    public void setSubTitle(int resId) {
        this.subTitleBar.setVisibility(View.VISIBLE);
        this.subTitleMain.setVisibility(View.VISIBLE);
        this.subTitleMain.setText(resId);
    }

    /**
     * Goes straight to the permission request if location is already granted or the cloud account
     * is logged in. Otherwise a tip dialog comes first, and a click on any of its buttons requests
     * the permission. AppUtil.markCloudReady runs right after the tip is shown, not after the
     * click.
     */
    protected void checkLocationPermission(final SuccessCallback callback) {
        if (AppUtil.hasLocationPermission(this) || AppUtil.isCloudLoggedIn()) {
            requestLocationPermission(callback);
        } else {
            final ConfirmDialog dialog = AppUtil.createPermissionTipDialog(this);
            dialog.setOnDialogClickListener(new ConfirmDialog.ClickListener() {
                @Override
                public void onClick(View view) {
                    requestLocationPermission(callback);
                    dialog.dismiss();
                }
            });
            dialog.show();
            AppUtil.markCloudReady();
        }

    }

    public void setThirdTitle(String str) {
        this.thirdTitleBar.setVisibility(View.VISIBLE);
        this.thirdTitleMain.setVisibility(View.VISIBLE);
        this.thirdTitleMain.setText(str);
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden tip takes no space.
     */
    public void setWarnTipVisible(boolean isVisible) {
        this.warnTipLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public LinearLayout getContentLayout() {
        return contentLayout;
    }

    public void setSubTitleSub(int resId) {
        this.subTitleBar.setVisibility(View.VISIBLE);
        this.subTitleSub.setVisibility(View.VISIBLE);
        this.subTitleSub.setText(resId);
    }

    /**
     * Also hides both lower bars and shows the divider line, so sub and third titles must be set
     * after this call.
     */
    public void setTitleText(String text) {
        this.titleView.setText(text);
        this.subTitleBar.setVisibility(View.GONE);
        this.thirdTitleBar.setVisibility(View.GONE);
        findViewById(R.id.layout_title_divider_line).setVisibility(View.VISIBLE);
    }

    /**
     * Sends the framework's setTitle(int) to the custom title view instead of the window title.
     */
    @Override
    public void setTitle(int titleId) {
        this.setTitleText(this.getString(titleId));
    }

    public void setThirdTitle(int resId) {
        this.thirdTitleBar.setVisibility(View.VISIBLE);
        this.thirdTitleMain.setVisibility(View.VISIBLE);
        this.thirdTitleMain.setText(resId);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event){
        // Only a press starts keyboard handling; moves and releases pass straight through.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int)event.getRawX();
            int y = (int)event.getRawY();
            View view = AppUtil.findClickableViewAt(this, x, y);
            // A touch on an EditText keeps the keyboard open so focus can move between fields.
            if (view instanceof EditText) {
                return super.dispatchTouchEvent(event);
            }
            //-- manage keyboard shown
            View v = getCurrentFocus();
            InputMethodManager inputMethodManager =
                    (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            // Touch mode decides which focus call will succeed on the title view:
            // focusable-in-touch-mode with requestFocusFromTouch, or plain focusable with
            // requestFocus.
            if (AppUtil.isTouchOutsideView(v, event)) {
                //-- hide keyboard
                AppUtil.hideSoftKeyboard(v.getWindowToken(), inputMethodManager);
                if (clearFocusOnTouch) {
                    if (getTitleView().isInTouchMode()) {
                        getTitleView().setFocusableInTouchMode(true);
                        getTitleView().requestFocusFromTouch();
                    } else {
                        getTitleView().setFocusable(true);
                        getTitleView().requestFocus();
                    }
                }
            }
        }
        // The event still reaches the views after the keyboard handling.
        return super.dispatchTouchEvent(event);
    }

    public Button getRightButton() {
        return rightButton;
    }

    public void setWarnTip(int resId) {
        this.warnTipView.setText(resId);
    }

    public Button getLeftSecondButton() {
        return this.leftSecondButton;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public ImageButton getLeftButton() {
        return leftButton;
    }

    public ImageButton getSubTitleRightButton() {
        return subTitleRightButton;
    }

    public TextView getSubTitleSubView() {
        return subTitleSub;
    }

    public TextView getThirdTitleMainView() {
        return thirdTitleMain;
    }

    public TextView getThirdTitleSubView() {
        return thirdTitleSub;
    }

    /**
     * Does nothing before initViews; otherwise hides all three bars.
     */
    public void hideTitleBar() {
        if (this.titleBar != null) {
            this.titleBar.setVisibility(View.GONE);
            this.subTitleBar.setVisibility(View.GONE);
            this.thirdTitleBar.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike hideTitleBar, this keeps the main bar and shows the divider line.
     */
    public void hideSubTitleBar() {
        this.subTitleBar.setVisibility(View.GONE);
        this.thirdTitleBar.setVisibility(View.GONE);
        findViewById(R.id.layout_title_divider_line).setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE keeps the bar's space in the layout, unlike the GONE used in the other hide
     * methods.
     */
    public void hideThirdTitleBar() {
        this.thirdTitleBar.setVisibility(View.INVISIBLE);
        this.thirdTitleMain.setVisibility(View.INVISIBLE);
        this.thirdTitleSub.setVisibility(View.INVISIBLE);
    }

    /**
     * Leaves thirdTitleSub hidden if hideThirdTitleBar hid it.
     */
    public void showThirdTitleBar() {
        this.thirdTitleBar.setVisibility(View.VISIBLE);
        this.thirdTitleMain.setVisibility(View.VISIBLE);
    }

    public void showBackButton() {
        this.leftButton.setVisibility(View.VISIBLE);
    }

    /**
     * Only the right (OK) button finishes the activity; the left one just closes the dialog.
     */
    public void showBackNotSaveDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitleText(R.string.back_not_save_tip);
        dialog.getLeftButton().setText(R.string.common_cancel);
        dialog.getRightButton().setText(R.string.common_ok);
        dialog.setOnDialogClickListener(new ConfirmDialog.ClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (view.getId() == dialog.getRightButton().getId()) {
                    finish();
                }
            }
        });
        dialog.show();
    }

    /**
     * Blocking GET of the agreement index with 30-second connect and read timeouts. Lines are
     * joined without their breaks and passed to parseAgreementJson. Protocol, URL and I/O errors
     * are printed, and nothing is stored.
     */
    protected void fetchAgreementFile() {
        try {
            //1.获取URL.
            URL url = new URL("https://static.vendor.example/agreementIndex.json");
            //2.获取连接.
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            //3.设置请求方法.
            connection.setRequestMethod("GET");
            //4.设置连接服务器的超时间.
            connection.setConnectTimeout(30000);
            //5.设置读取远端返回的数据时间：设置从主机读取数据超时（单位：毫秒）
            connection.setReadTimeout(30000);
            //6.取得远程返回的数据.
            InputStream is = connection.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuilder  stringBuilder = new StringBuilder();
            while ((line=bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            parseAgreementJson(stringBuilder.toString());
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
