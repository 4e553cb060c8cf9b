/*
 * Base activity that the app's screens extend: it wires the xUtils-injected layout, then runs
 * init(), which calls initView(), setEvents() and setData() in that order during onCreate. Every
 * view click is routed to the int-id hook onClick(int) and then to each attached BaseFrg. Network
 * calls go through one shared BillRequestHelper, and results come back to
 * onReqSuccess/onReqFailure. Those callbacks close the shared loading dialog, turn failures into
 * toasts or a return to login, and drive two dialog chains: the e-sign prompt (request 108) and
 * home notices (request 111, each marked read with 112). The class also keeps fonts at default
 * scale, times how long the screen stays resumed, and reads the current user's role.
 */
package com.bratelio.cashier.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import com.generic_oem.cashier.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.SensorsDataTrackViewOnClick;
import com.bratelio.cashier.Applict;
import com.bratelio.cashier.bean.MessageItem;
import com.bratelio.cashier.bean.ResponseBean;
import com.bratelio.cashier.bean.SignStatusBean;
import com.bratelio.cashier.bean.UserInfo;
import com.bratelio.cashier.infs.BillRequestHelper;
import com.bratelio.cashier.ui.fragment.BaseFrg;
import com.bratelio.cashier.ui.fragment.SingleFrg;
import com.bratelio.cashier.ui.fragment.WebFrg;
import com.bratelio.cashier.utils.DlgUtils;
import com.bratelio.cashier.utils.DateUtils;
import com.bratelio.cashier.utils.LogUtils;
import com.bratelio.cashier.utils.PreferenceUtils;
import com.bratelio.cashier.utils.ToastUtils;

import api.ApiConfig;
import api.ResponseFlags;

import java.util.ArrayList;
import java.util.List;

import callback.ResponseCallback;

import eventbus.EventBusHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.x;

import enums.RoleType;
import enums.SignStatus;

/**
 * <ul>
 * <li>Activity 的基类封装，子类只需要实现 </li>
 * <li>{@link #setData()}、{@link #setEvents()}、{@link #getLayoutResID()}、{@link #initView()}</li>
 * <li>{@link #onClick(int)}、初始化控件、设置控件点击事件、添加布局，处理点击事件等</li>
 * <ul/>
 */

@SuppressLint("Override")
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener, ResponseCallback {

    /**
     * Simple class name, set in onCreate before init() so the subclass hooks can already log with
     * it.
     */
    String TAG;
    public int mAndroidVersion;
    public Menu mMenu;
    /**
     * Time of the last handled 401; used to drop repeat 401s that arrive within 3 seconds.
     */
    long exitTime;
    private EventBusHelper mEventBus;
    private LayoutInflater mLayoutInflater;
    /**
     * Built with this activity as its ResponseCallback, so every request sent through the helpers
     * below reports back to onReqSuccess/onReqFailure; onDestroy cancels everything still pending.
     */
    private BillRequestHelper httpPrxy = new BillRequestHelper(this);
    /**
     * Milliseconds between the last onResume and the following onPause; subclasses read it after
     * calling super.onPause().
     */
    protected long length_time;
    protected long resumeTime;

    protected boolean isOpenGlobalDlg = false;
    protected boolean AppSignDlg = false;
    // 全局弹框的activity黑名单
    protected String[] globalDlgBlackNames = new String[]{AgreementAct.class.getName(), LoginAct.class.getName(), SplashAct.class.getName()
            , WelcomeAct.class.getName(), MainAct.class.getName(), BillContainerActivity.class.getName()};

    /**
     * 如果确定不需要返回，则将其设置为false
     */
    public boolean goBack = true;

    Handler handler = new Handler();

    /**
     * Single loading dialog, created lazily by showLoading and reused; only onDestroy clears the
     * reference.
     */
    AlertDialog dlgLoad;

    /**
     * When false, onReqSuccess shows no toast or dialog for business errors; the expired-login
     * redirect still runs.
     */
    public boolean showToast = true;

    public void setSubTitle(CharSequence subtitle) {
    }

    public void setTitleBound(int outKind) {
    }

    @Override
    public void setTitle(CharSequence title) {
    }

    @Override
    public void setTitle(int titleId) {
    }

    public Intent getIntent(Class<?> cls) {
        return new Intent(BaseActivity.this, cls);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public boolean isFinishing() {
        return super.isFinishing();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 直接给被点击的Id
     */
    @SensorsDataTrackViewOnClick
    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // The subclass id hook runs first, then every attached fragment that extends BaseFrg gets
        // the same view, so a fragment button can be handled by either side.
        onClick(v.getId());
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null && !fragments.isEmpty()) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof BaseFrg) {
                    BaseFrg baseFrg = (BaseFrg) fragment;
                    baseFrg.onClick(v);
                }
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void onClick(int vi) {

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Calling getResources() here runs the override below, which puts a non-default font scale
        // back to the default before the framework applies the new configuration.
        if (newConfig.fontScale != 1)//非默认值
            getResources();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The splash and login screens are left out of the app-wide activity list that Applict
        // keeps; onDestroy removes every activity from it.
        if (!(this instanceof SplashAct) && !(this instanceof LoginAct)) {
            Applict.inst().addActivity(this);
        }
        // Injection must come before init() so that @ContentView sets the layout and @ViewInject
        // fields are filled before initView() uses them.
        x.view().inject(this);// XUtils的注解依赖注入

        TAG = getClass().getSimpleName();
        init();
    }

    /**
     * 初始化菜单
     */
    public void initMenu() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Subclasses return a menu resource id; 0, the default, means no menu is inflated.
        if (getMenuResID() > 0) {
            getMenuInflater().inflate(getMenuResID(), menu);
        }
        int size = menu.size();
        this.mMenu = menu;
        // Every item, whether inflated here or added earlier, is forced to show as an action
        // rather than in the overflow menu.
        for (int i = 0; i < size; i++) {
            MenuItem item = menu.getItem(i);
            MenuItemCompat.setShowAsAction(item,
                    MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        }
        // initMenu runs after mMenu is stored, so an override can look up items in it.
        initMenu();
        return super.onCreateOptionsMenu(menu);
    }

    int getMenuResID() {
        return 0;
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the window is torn down; a dialog still showing at that
        // point would leak its window.
        if (dlgLoad != null && dlgLoad.isShowing()) {
            dlgLoad.dismiss();
            dlgLoad = null;
        }
        httpPrxy.cancelAll();
        // Unregistering may throw, so errors are ignored; the bus is registered only once
        // postEvent or initEventBus has run.
        try {
            if (mEventBus != null) {
                mEventBus.unregister(this);
            }
        } catch (Exception ignored) {
        }
        Applict.inst().removeActivity(this);
        super.onDestroy();
    }

    @SensorsDataInstrumented
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button finishes the screen only while goBack is true; otherwise it
        // falls through to the default handling.
        if (item.getItemId() == android.R.id.home && goBack) {
            finish();
            SensorsDataAutoTrackHelper.trackMenuItem(this, item);
            return true;
        }
        boolean result = super.onOptionsItemSelected(item);
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        ToastUtils.dismissToast();
        // Example: resumed at 10 000 ms and paused at 13 500 ms gives length_time 3500.
        length_time = System.currentTimeMillis() - resumeTime;
    }

    @Override
    public void onReqFailure(int requestCode, HttpException e, String failMsg) {
        if (dlgLoad != null && dlgLoad.isShowing()) {
            dlgLoad.dismiss();
        }
        // A 401 sends the user back to login. Example: a first 401 at t=0 redirects; a second one
        // at t=1500 ms is dropped because less than 3000 ms has passed.
        if (e != null && 401 == e.getCode()) {
            if (DateUtils.getCurrentMillis() - exitTime < 3000) {
                return;
            }
            exitTime = DateUtils.getCurrentMillis();
            ToastUtils.showTextToast(getString(R.string.logon_failure));
            startActivity(LoginAct.class);
            // The 200 ms delay lets LoginAct start before Applict.exit() runs.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Applict.inst().exit();
                }
            }, 200);
        } else {
            if (!TextUtils.isEmpty(failMsg))
                ToastUtils.showCenterToast(failMsg);
        }
    }

    @Override
    public void onReqSuccess(int requestCode, ResponseBean response) {
        // The loading dialog is dismissed only for request codes that ResponseFlags.flagFor
        // accepts; these are the same codes for which the post helpers showed it.
        if (ResponseFlags.flagFor(requestCode)) {
            if (dlgLoad != null && dlgLoad.isShowing()) {
                dlgLoad.dismiss();
            }
        }
        if (!response.reqSuccess()) {
            // An expired session takes the same login redirect as a 401, but without the 3-second
            // throttle.
            if (response.isExpired()) {
                ToastUtils.showTextToast(getString(R.string.logon_failure));
                startActivity(LoginAct.class);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Applict.inst().exit();
                    }
                }, 200);
            } else {
                if (showToast) {
                    if ("M0018".equals(response.code)) {
                        DlgUtils.showInfoConfirmDialog(this, null, response.msg, "确定");
                    } else if ("D001".equals(response.code)) {
                        // 不用处理
                    } else {
                        // Request 1 toasts msg directly; codes 129–131 show nothing; any other
                        // code toasts msg, falls back to message when msg is empty, and stays
                        // silent when both are empty.
                        if (1 == requestCode) {
                            ToastUtils.showCenterToast(response.msg);
                        } else if (129 == requestCode || 130 == requestCode
                                || 131 == requestCode) {

                        } else {
                            String msg;
                            if (TextUtils.isEmpty(response.msg)) {
                                msg = response.message;
                            } else {
                                msg = response.msg;
                            }
                            if (!TextUtils.isEmpty(msg)) {
                                ToastUtils.showCenterToast(msg);
                            }
                        }
                    }
                }
            }
        }
        // Reply to the e-sign status request sent by getAppSignDlg. The prompt is shown only when
        // both the sign status and the popup status match their enum codes. A null payload, an
        // errorType, or any other status pair goes straight to getScannerLoginRole.
        if (108 == requestCode) {
            /* 电子签约信息请求 */
            LogUtils.logError("电子签约 " + requestCode);
            SignStatusBean data = (SignStatusBean) response.data;
            if (data != null && response.errorType == null) {
                String signStatus = data.getSignStatus();
                String popUpSignStatus = data.getPopUpSignStatus();
                if (SignStatus.NOT_SIGN.getCode().equals(signStatus) && SignStatus.SIGN_POP_NOT_SHOW.getCode().equals(popUpSignStatus)) {
                    showAppSignDlg();
                } else {
                    getScannerLoginRole();
                }
            } else {
                getScannerLoginRole();
            }
        }

        // Reply to checkNotify. While a notice chain is still running (notifyList is not empty),
        // new replies are ignored, so only one chain of notice dialogs runs at a time.
        if (111 == requestCode) {
            Object data = response.data;
            if (data == null) return;
            List<MessageItem> beans = (List<MessageItem>) data;
            if (notifyList.size() > 0 || beans.size() == 0) return;
            notifyList.clear();
            notifyList.addAll(beans);
            showMainNotify(beans, 0);
        }

    }

    /**
     * Notices not yet answered in the current chain; each is removed when its dialog is clicked.
     */
    List<MessageItem> notifyList = new ArrayList<>();
    // 显示主页公告弹框
    private void showMainNotify(final List<MessageItem> beans, final int index) {
        // Shows the notice at index, and each click shows index + 1, so notices appear one after
        // another. Example: with 3 beans the chain shows 0, 1 and 2, then stops at index 3 because
        // 3 > size − 1.
        if (index <= beans.size() - 1) {
            final MessageItem bean = beans.get(index);
            LogUtils.logErrorTag(TAG, "DIALOG=====checkNotify-SHOW-" + index);
            DlgUtils.showNotifyDialog(this, bean, new DialogInterface.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    notifyList.remove(bean);
                    // Each answered notice is reported as read with request 112, carrying its
                    // uuid.
                    updateWindowRead(bean.uuid);
                    if (which == 0) {
                        if (!TextUtils.isEmpty(bean.activitySkipLink)) {
                            // The next notice is queued before the web page opens, so it is
                            // waiting when the user returns from the link.
                            showMainNotify(beans, index + 1);
                            FrgActivity.start(BaseActivity.this,
                                    WebFrg.class.getName(), "",
                                    SingleFrg.setBundle(bean.activitySkipLink), true);
                        } else {
                            showMainNotify(beans, index + 1);
                        }
                    } else {
                        showMainNotify(beans, index + 1);
                    }
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }
            });
        }
    }

    /**
     * Builds {"msgIds":[uuid]} and posts it through postForWeb; the loading dialog appears only if
     * flagFor accepts 112.
     */
    private void updateWindowRead(String uuid) {
        JSONObject json = new JSONObject();
        JSONArray msgIds = new JSONArray();
        msgIds.put(uuid);
        try {
            json.putOpt("msgIds", msgIds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.logError("=============");
        LogUtils.logError(json.toString());
        postForWeb(112, json);
    }

    /**
     * Sends GET 111 with productType "2"; the answer is handled in onReqSuccess, which starts
     * showMainNotify.
     */
    protected void checkNotify() {
        JSONObject req = new JSONObject();
        try {
            req.put("productType", "2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.logErrorTag(TAG,"DIALOG=====checkNotify");
        get(111, req);
    }

    /**
     * 请求dialog-app电子签约信息
     *
     * @param isLogin
     */
    protected void getAppSignDlg(boolean isLogin) {
        // With isLogin true, or with no user logged in, request 108 is sent only when the user is
        // logged in and today's date (yyyy-MM-dd) differs from the date stored when the prompt was
        // last shown. Otherwise getScannerLoginRole runs instead. With isLogin false and a user
        // logged in, 108 is sent without any date check.
        if (isLogin || !Applict.inst().isLogin()) {
            String data = PreferenceUtils.getStringFromFile(this,
                    "setting",
                    "SP_FILE_NAME_SETTING_DIALOG_APP_SIGN_DATE_KEY", "");
            String curDate = DateUtils.formatNow("yyyy-MM-dd");
            if (!(curDate != null && !curDate.equals(data) && Applict.inst().isLogin())) {
                getScannerLoginRole();
                return;
            }
        } else {
            LogUtils.logErrorTag(TAG,"DIALOG=====getAppSignDlg");
        }

        post(108, new JSONObject());
    }

    /**
     * 小条pad 获取登录用户角色 app 处理
     */
    protected void getScannerLoginRole() {

    }

    /**
     * APP电子签约dialog
     */
    protected void showAppSignDlg() {
        String content = getResources().getString(R.string.app_sign_tianque_agreement);
        String cancel = getResources().getString(R.string.cancel);
        String confirm = getResources().getString(R.string.go_sign);
        LogUtils.logErrorTag(TAG,"DIALOG=====getAppSignDlg-SHOW");
        // When which is 0, AppSignDlg is set and the sign page opens in a WebFrg. Any other value
        // calls the isShowNotify hook.
        DlgUtils.showAskDialog(this, content, (dialog, which) -> {
            if (which == 0) {
                AppSignDlg = true;
                FrgActivity.start(BaseActivity.this, WebFrg.class.getName(), "",
                        SingleFrg.setBundle(ApiConfig.UrlConstants.APP_SIGN_URL), true, false);
            } else {
                isShowNotify();
            }
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        }, cancel, confirm);

        // 记录时间，
        String toDay = DateUtils.formatNow("yyyy-MM-dd");
        // Today's date is stored when the dialog is shown, whatever the user picks, so
        // getAppSignDlg asks for it at most once per day.
        setDialogWeakDate(toDay);
    }

    protected void isShowNotify() {

    }

    /**
     * Writes the date key that getAppSignDlg reads, in the "setting" preference file.
     */
    private void setDialogWeakDate(String date) {
        PreferenceUtils.putToFile(this, "setting",
                "SP_FILE_NAME_SETTING_DIALOG_APP_SIGN_DATE_KEY",
                date);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starting point for length_time, which onPause computes.
        resumeTime = System.currentTimeMillis();

    }

    /**
     * Called when the operating system has determined that it is a good time
     * for a process to trim unneeded memory from its process. This will happen
     * for example when it goes in the background and there is not enough memory
     * to keep as many background processes running as desired. You should never
     * compare to exact values of the level, since new intermediate values may be
     * added -- you will typically want to compare if the value is greater or
     * equal to a level you are interested in.
     * <p>
     * <p>
     * To retrieve the processes current trim level at any point, you can
     * use{@link android.app.ActivityManager#getMyMemoryState(android.app.ActivityManager.RunningAppProcessInfo) ActivityManager.getMyMemoryState(RunningAppProcessInfo)}.
     *
     * @param level The context of the trim, giving a hint of the amount of trimming the
     *              application may like to perform.  May be
     *              {@link #TRIM_MEMORY_COMPLETE}, {@link #TRIM_MEMORY_MODERATE},
     *              {@link #TRIM_MEMORY_BACKGROUND}, {@link #TRIM_MEMORY_UI_HIDDEN},
     *              {@link #TRIM_MEMORY_RUNNING_CRITICAL}, {@link #TRIM_MEMORY_RUNNING_LOW},
     *              or {@link #TRIM_MEMORY_RUNNING_MODERATE}.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    public void setStatusBarColor(final String color) {
        // Posted to the UI thread so it can be called from any thread. The color is only applied
        // on API 21 and above. Color.parseColor throws on a malformed string; that error is caught
        // and logged.
        runOnUiThread(() -> {
            try {
                if (Build.VERSION.SDK_INT >= 21) {
                    getWindow().setStatusBarColor(Color.parseColor(color));
                }
            } catch (Exception e) {
                LogUtils.logError("设置状态栏出错");
            }
        });
    }

    /**
     * 获取资源文件的颜色
     *
     * @param id 颜色ID
     */
    public int getColors(int id) {
        return getResources().getColor(id);
    }

    /**
     * 获取资源文件的数组
     *
     * @param id 数据在资源文件中的ID
     */
    public String[] getStrings(int id) {
        return getResources().getStringArray(id);
    }

    /**
     * 加载布局文件
     *
     * @param id 布局文件的ID
     */
    public View getlayout(int id) {
        if (mLayoutInflater == null) {
            mLayoutInflater = LayoutInflater.from(this);
        }
        // Inflated with a null parent, so layout params on the root element are not applied until
        // the caller adds the view somewhere.
        return mLayoutInflater.inflate(id, null);
    }

    /**
     * 重写 Resources，重置字体大小
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // Any non-default font scale is replaced with a default Configuration, so system font-size
        // settings do not change this app's text size. onConfigurationChanged relies on this
        // override.
        if (resources != null && resources.getConfiguration().fontScale != 1) {
            Configuration configuration = new Configuration();
            configuration.setToDefaults();
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    public void init() {
        // Called from onCreate after injection; subclasses fill in the three hooks and rely on
        // initView running before setEvents and setData.
        mAndroidVersion = android.os.Build.VERSION.SDK_INT;
        initView();
        setEvents();
        setData();
    }

    /**
     * 获取布局文件id
     */
    public int getLayoutResID() {
        return 0;
    }

    /**
     * 在这初始化对象控件
     */
    public void initView() {
    }

    ;

    /**
     * 设置监听器
     */
    public void setEvents() {
    }

    ;

    /**
     * 加载数据
     */
    public void setData() {
    }

    ;

    /**
     * 发出请求
     */
    public Callback.Cancelable get(int requestMode, JSONObject req) {
        return httpPrxy.get(requestMode, req);
    }

    /**
     * body 格式请求
     *
     * @param requestMode
     * @param body
     * @return
     */
    public Callback.Cancelable get(int requestMode, String body) {
        return httpPrxy.getWithBody(requestMode, body);
    }

    /**
     * 发出请求
     */
    public Callback.Cancelable post(int requestMode, JSONObject req) {
        // Each post/postForWeb helper shows the shared loading dialog only when flagFor accepts
        // the code; onReqSuccess and onReqFailure close it again.
        if (ResponseFlags.flagFor(requestMode))
            showLoading();
        return httpPrxy.post(requestMode, req);
    }

    /**
     * The bus is fetched and this activity registered only on first use; onDestroy unregisters it.
     */
    public void initEventBus() {
        if (mEventBus == null) {
            mEventBus = EventBusHelper.getInstance();
            mEventBus.register(this);
        }
    }

    public void postEvent(Object event) {
        initEventBus();
        mEventBus.post(event);
    }

    public void postEvent(Object event, String key) {
        initEventBus();
        mEventBus.post(event, key);
    }

    public void postEventSticky(Object event, String key) {
        initEventBus();
        mEventBus.postSticky(event, key);
    }

    /**
     * 发出请求
     */
    public Callback.Cancelable post(int requestMode, String... req) {
        // Arguments are read as key, value pairs. Example: post(5, "a", "1", "b") gives {"a":"1"},
        // because the missing value for "b" throws and the exception is ignored.
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < req.length; i += 2) {
                json.put(req[i], req[i + 1]);
            }
        } catch (Exception ignored) {
        }
        return post(requestMode, json);
    }

    /**
     * body 格式请求
     *
     * @param requestMode
     * @param body
     * @return
     */
    public Callback.Cancelable post(int requestMode, String body) {
        if (ResponseFlags.flagFor(requestMode))
            showLoading();
        return httpPrxy.postWithBody(requestMode, body);
    }

    /**
     * 发出请求
     */
    public Callback.Cancelable postForWeb(int requestMode, JSONObject req) {
        if (ResponseFlags.flagFor(requestMode))
            showLoading();
        return httpPrxy.postForWeb(requestMode, req.toString());
    }

    /**
     * 发出请求
     */
    public Callback.Cancelable postForWeb(int requestMode, String req) {
        if (ResponseFlags.flagFor(requestMode))
            showLoading();
        return httpPrxy.postForWeb(requestMode, req.toString());
    }

    /**
     * 发出请求
     */
    public Callback.Cancelable postForWeb2(int requestMode, JSONObject req) {
        if (ResponseFlags.flagFor(requestMode))
            showLoading();
        return httpPrxy.postForWeb2(requestMode, req);
    }

    /**
     * 显示加载框，未创建时先创建
     */
    public AlertDialog showLoading() {
        // The dialog is created only on first use; later calls show the same instance again if it
        // is hidden.
        if (dlgLoad == null) {
            dlgLoad = DlgUtils.showLoadingDialog(this);
        } else if (!dlgLoad.isShowing()) {
            dlgLoad.show();
        }
        return dlgLoad;
    }

    /**
     * Unchecked cast to whatever type the caller assigns; a mismatch fails at the assignment with
     * a ClassCastException.
     */
    public <T extends View> T v(int _resID) {
        return (T) findViewById(_resID);
    }

    /**
     * 给这些View设置点击监听
     */
    public void setOnClickListeners(View... views) {
        for (View v : views) {
            v.setOnClickListener(this);
        }
    }

    public void startActivity(Class<?> clz) {
        this.startActivity(new Intent(BaseActivity.this, clz));
    }

    protected void showInputMethod(boolean isShow) {
        View view = getCurrentFocus();
        // The keyboard is tied to the focused view, so with nothing focused the call does nothing.
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (isShow) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * True when storeId is empty, including when no user is logged in, since getStoreId then
     * returns "".
     */
    public boolean isMainShop() {
        String groupId = getStoreId();
        boolean isMainShop = true;
        if (!TextUtils.isEmpty(groupId)) {
            isMainShop = false;
        }
        return isMainShop;
    }

    public boolean isAdmin() {
        String roleId = getRoleId();
        String storeId = getStoreId();
        // Admin with no storeId; isChildAdmin below is the same role with a storeId set.
        return RoleType.ADMIN.getCode().equals(roleId) && TextUtils.isEmpty(storeId);
    }

    public boolean isChildAdmin() {
        String roleId = getRoleId();
        String storeId = getStoreId();
        return RoleType.ADMIN.getCode().equals(roleId) && !TextUtils.isEmpty(storeId);
    }

    public boolean isCashier() {
        String roleId = getRoleId();
        if (RoleType.CASHIER.getCode().equals(roleId)) return true;
        return false;
    }

    public boolean isBoss() {
        String roleId = getRoleId();
        if (RoleType.BOSS.getCode().equals(roleId)) return true;
        return false;
    }

    public boolean isShopOwner() {
        String roleId = getRoleId();
        if (RoleType.SHOPOWNER.getCode().equals(roleId)) return true;
        return false;
    }

    /**
     * Returns "" when no UserInfo is loaded, so every role check above is false in that case.
     */
    private String getRoleId() {
        String roleId = "";
        boolean needReLogin = false;
        UserInfo user = Applict.inst().getUserInfo();
        if (user == null)
            needReLogin = true;
        if (needReLogin)
            return roleId;
        roleId = user.roleId;
        return roleId;
    }

    /**
     * Returns "" when no user is loaded; otherwise user.storeId as stored, which may itself be
     * empty.
     */
    private String getStoreId() {
        String storeId = "";
        boolean needReLogin = false;
        UserInfo user = Applict.inst().getUserInfo();
        if (user == null)
            needReLogin = true;
        if (needReLogin)
            return storeId;
        storeId = user.storeId;
        return storeId;
    }

}
