/*
 * Base fragment that binds to its BaseActivity host, runs the initView, setData and setEvents
 * hooks once the activity exists, and forwards every registered click to an id-based hook. Network
 * calls go through a BillRequestHelper created with this fragment as its callback, so results come
 * back into onReqSuccess and onReqFailure. The shared loading dialog dlgLoad is shown by the
 * request methods and dismissed by those callbacks. hasLoadeData stays false until a success
 * callback arrives, and until then onResume and network-change events keep calling reFreshData. It
 * also registers with the event bus for the life of the view, reads the login role for permission
 * helpers, and sends the user to login when the session is rejected.
 */
package com.bratelio.cashier.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import com.generic_oem.cashier.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;
import com.bratelio.cashier.Applict;
import com.bratelio.cashier.bean.ResponseBean;
import com.bratelio.cashier.bean.UserInfo;
import com.bratelio.cashier.infs.BillRequestHelper;
import com.bratelio.cashier.ui.activity.BaseActivity;
import com.bratelio.cashier.ui.activity.LoginAct;
import com.bratelio.cashier.utils.DateUtils;
import com.bratelio.cashier.utils.LogUtils;
import com.bratelio.cashier.utils.ToastUtils;

import api.ResponseFlags;

import callback.ResponseCallback;

import eventbus.EventBusHelper;

import org.json.JSONObject;
import org.simple.eventbus.Subscriber;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.x;

import enums.RoleType;

/**
 * 本类完成之后,覆写reFreshData, 当网络畅通时加载.
 */
public abstract class BaseFrg extends Fragment implements View.OnClickListener, ResponseCallback {
    /**
     * Milliseconds between the latest onResume and the following onPause, set in onPause.
     */
    protected long length_time;
    /**
     * 请求网络工具类
     */
    private BillRequestHelper httpPrxy = new BillRequestHelper(this);
    /**
     * 请求网络加载动画
     */
    AlertDialog dlgLoad;
    /**
     * 绑定的Activity
     */
    public BaseActivity mActivity;
    /**
     * 上次处理登录失效的时间
     */
    long exitTime;
    /**
     * 当前的安卓版本
     */
    public int mAndroidVersion;
    /**
     * 是否已在onCreateView中注入视图
     */
    private boolean injected = false;
    /**
     * Set to the simple class name in onCreateView, so it is null before the view exists; used as
     * the title and in log lines.
     */
    String TAG;
    /**
     * Becomes true on any success callback, even when the response body reports failure, and is
     * never reset here.
     */
    boolean hasLoadeData;

    protected long resumeTime;

    /**
     * 得到当前Fragment的标题
     */
    public String getTitle() {
        return TAG;
    }

    /**
     * Delegates to the host, so mActivity must already be set.
     */
    protected int getColor(int id) {
        return mActivity.getColors(id);
    }

    /**
     * Creates the dialog lazily from the host and reuses it, unlike post(int, JSONObject) and get,
     * which replace dlgLoad with a new dialog on every call.
     */
    public void appLoading() {
        if (null == dlgLoad) {
            dlgLoad = mActivity.showLoading();
        }
        if (!dlgLoad.isShowing()) {
            dlgLoad.show();
        }
    }

    public void init() {
        // The version is stored before the hooks run so initView can read it.
        mAndroidVersion = Build.VERSION.SDK_INT;
        initView();
        setData();
        setEvents();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Casts without a check, so a host that is not a BaseActivity throws here, while onAttach
        // just skips the assignment.
        mActivity = (BaseActivity) getActivity();
        init();
        // Registered after the init hooks; onDestroyView unregisters and clears mEventBus, so a
        // recreated view registers again.
        initEventBus();
    }

    /**
     * 销毁Fragment时反注册eventBus
     */
    @Override
    public void onDestroyView() {
        try {
            if (mEventBus != null) {
                mEventBus.unregister(this);
            }
        } catch (Exception e) {
            //未注册会抛异常,所以try一下
        }
        // Cleared so that initEventBus registers again the next time it is called.
        mEventBus = null;
        super.onDestroyView();
    }

    /**
     * 销毁时,将弹出框关闭
     */
    @Override
    public void onDestroy() {
        if (dlgLoad != null && dlgLoad.isShowing()) {
            dlgLoad.dismiss();
        }
        // Cancels the helper's outstanding requests when the fragment itself is destroyed, not
        // just its view.
        httpPrxy.cancel();
        super.onDestroy();
    }

    /**
     * 返回键被点
     *
     * @return 用于判断是否全部返回
     */
    public boolean onBackPressed() {
        // Default answer for the host's back handling; subclasses override to act before
        // returning.
        return true;
    }

    protected String[] getStrings(final int id) {
        return mActivity.getStrings(id);
    }

    public Intent getIntent(final Class cls) {
        return mActivity.getIntent(cls);
    }

    /**
     * 默认初始化
     */
    public void initView() {

    }

    public void setData() {

    }

    public void setEvents() {

    }

    /**
     * 当网络连接变化时被调用
     *
     * @param NetType 网络类型
     */
    @Subscriber(tag = "REFRESH_NET")
    private void netChanged(int NetType) {
        // Retries loading after a network change only while no success has arrived yet.
        if (!hasLoadeData) {
            reFreshData();
        }
    }

    /**
     * 所有的OnClick事件会分发到这里,通过使用id区分
     *
     * @param view
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Routes to the id-based hook first, then records the click for analytics.
        onClick(view.getId());
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    protected void setOnClickListeners(View... views) {
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }

    /**
     * 所有的OnClick事件会分发到这里,通过使用id区分
     *
     * @param resId
     */
    public void onClick(int resId) {

    }

    //得到绑定的Activity
    @Override
    public void onAttach(Activity activity) {
        // Only a BaseActivity host is kept; onActivityCreated sets the field again later.
        if (activity instanceof BaseActivity) {
            mActivity = (BaseActivity) activity;
        }
        super.onAttach(activity);
    }

    //在OnCreateView之前
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Turned on before the view is created so onCreateOptionsMenu is called for fragments
        // shown under a Toolbar action bar.
        setHasOptionsMenu(true);//需要在这里设置,让使用了Toolbar的fragment可以定制菜单
        super.onCreate(savedInstanceState);


    }

    /**
     * 如果Activity的Toolbar使用了setSupportActionBar,则此方法会被调用
     *
     * @param menu     默认空的Menu
     * @param inflater 配置菜单
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Items from the host or a previous fragment are removed first, so only this fragment's
        // menu shows.
        menu.clear();
        if (getMenuResID() > 0) {
            inflater.inflate(getMenuResID(), menu);
        }
        int size = menu.size();
        // Every item, inflated here or not, is forced to show as an action.
        for (int i = 0; i < size; i++) {
            MenuItemCompat.setShowAsAction(menu.getItem(i), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        }
    }

    /**
     * 返回menu的资源id
     *
     * @return
     */
    public int getMenuResID() {
        return 0;
    }

    /**
     * 返回当前的LayoutResID
     *
     * @return
     */
    public int getLayoutResID() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        injected = true;
        // A positive layout id is inflated directly; otherwise the view is built by the xUtils
        // inject call from the class annotations. Setting injected first tells onViewCreated not
        // to inject a second time.
        View view = getLayoutResID() > 0 ? inflater.inflate(getLayoutResID(), container, false) : x.view().inject(this, inflater, container);
        TAG = getClass().getSimpleName();
        return view;
    }

    /**
     * 当Fragment可见状态发生变化时被调用
     *
     * @param hidden true时不可见,false反之
     */
    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Injects into the existing view only when this class's onCreateView did not run, such as
        // a subclass that builds its view without calling super.
        if (!injected) {
            x.view().inject(this, getView());
        }
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    /**
     * 网络请求失败
     *
     * @param reqID     接口名
     * @param exception 异常
     * @param msg       失败信息
     */
    @Override
    public void onReqFailure(int reqID, HttpException exception, String msg) {
        LogUtils.logError("网络请求失败" + msg);
        if (dlgLoad != null) {
            dlgLoad.dismiss();
        }
        // HTTP 401 handling is debounced to once per 3000 ms: with exitTime 10000, a second 401 at
        // 12500 returns at once, while one at 13500 opens login again.
        if (exception != null && 401 == exception.getCode()) {
            if ((DateUtils.getCurrentMillis() - exitTime) < 3000) {
                return;
            }
            exitTime = DateUtils.getCurrentMillis();
            ToastUtils.showTextToast(getString(R.string.logon_failure));
            startActivity(LoginAct.class);
            // The process exits 200 ms after the login screen is started.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    Applict.inst().exit();
                }
            }, 200);
        } else if (reqID != 69) {
            ToastUtils.showCenterToast("网络不畅,请重试");
        }
    }

    /**
     * 网络请求成功
     *
     * @param reqID   接口名
     * @param respone 自定义数据类型
     */
    @Override
    public void onReqSuccess(int reqID, ResponseBean respone) {
        // Set before the status check, so a response with a failure status still stops onResume
        // from reloading.
        hasLoadeData = true;
        if (dlgLoad != null) {
            dlgLoad.dismiss();
        }
        if (!respone.reqSuccess()) {
            // An expired session takes the same login-and-exit path as a 401, but with no 3000 ms
            // debounce.
            if (respone.isExpired()) {
                ToastUtils.showTextToast(getString(R.string.logon_failure));
                startActivity(LoginAct.class);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Applict.inst().exit();
                    }
                }, 200);
            } else if (reqID != 21    //以下请求失败时不弹出提示
                    && reqID != 24
                    && reqID != 31
                    && reqID != 42
                    && reqID != 44
                    && reqID != 69
                    && reqID != 89
                    && reqID != 105
                    && reqID != 126
                    && reqID != 201
                    && reqID != 116
                    && reqID != 117
                    && (!TextUtils.isEmpty(respone.msg))) {
                ToastUtils.showContextToast(mActivity, respone.msg);
            }
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        LogUtils.logError("onResume" + TAG);
        // Loads on each resume until the first success callback, then no more.
        if (!hasLoadeData) {
            reFreshData();
        }

        resumeTime = System.currentTimeMillis();

        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onPause() {
        super.onPause();
        final long pauseTime = System.currentTimeMillis();
        // Depends on resumeTime set in onResume; a pause without a prior resume measures from 0.
        length_time = pauseTime - resumeTime;
        LogUtils.logError("onPause" + TAG);
        FragmentTrackHelper.trackFragmentPause(this);
    }

    /**
     * 刷新当前页面的数据
     */
    public void reFreshData() {
        // Default only logs; subclasses override it to issue their requests, and it is called from
        // onResume and the network-change subscriber.
        LogUtils.logError("刷新网络数据" + TAG);
    }

    void setTitle(CharSequence title) {
        mActivity.setTitle(title);
    }

    void setSubTitle(CharSequence subTitle) {
        mActivity.setSubTitle(subTitle);
    }

    void setTitleBound(int res) {
        mActivity.setTitleBound(res);
    }

    public void startActivity(final Class cls) {
        mActivity.startActivity(cls);
    }

    public <T extends View> T v(@IdRes int id) {
        return getView(id);
    }

    /**
     * Returns null before the view is created and after it is destroyed, so callers must check.
     */
    public <T extends View> T getView(@IdRes int id) {
        View view = getView();
        if (view != null)
            return view.findViewById(id);
        return null;
    }

    /**
     * Manager means role id "1" or "2"; with no logged-in user the role id is an empty string.
     */
    protected boolean isManager() {
        return "1".equals(getRoleId())
                || "2".equals(getRoleId());
    }

    protected String getRoleId() {
        UserInfo user = Applict.inst().getUserInfo();
        return user == null ? "" : user.roleId;
    }

    //获取门店编号
    private String getStoreId() {
        UserInfo user = Applict.inst().getUserInfo();
        return user == null ? "" : user.storeId;
    }

    //判断登录用户是否为管理员账号
    public boolean isAdmin() {
        String role = getRoleId();
        String store = getStoreId();
        // Admin and child admin share one role code and differ only in store id: an empty store id
        // means admin, a non-empty one means child admin.
        return RoleType.ADMIN.getCode().equals(role) && TextUtils.isEmpty(store);
    }

    //判断登录用户是否为老板账号
    public boolean isBoss() {
        String role = getRoleId();
        return RoleType.BOSS.getCode().equals(role) ? true : false;
    }

    //判断登录用户是否为收银员账号
    public boolean isCashier() {
        String role = getRoleId();
        return RoleType.CASHIER.getCode().equals(role) ? true : false;
    }

    //判断登录用户是否为管理员子账号
    public boolean isChildAdmin() {
        String role = getRoleId();
        String store = getStoreId();
        return RoleType.ADMIN.getCode().equals(role) && !TextUtils.isEmpty(store);
    }

    //判断登录用户是否为店长账号
    public boolean isShopOwner() {
        String role = getRoleId();
        return RoleType.SHOPOWNER.getCode().equals(role) ? true : false;
    }

    private EventBusHelper mEventBus;

    //开启事件订阅者提供商
    public void initEventBus() {
        // Idempotent while mEventBus is set, so repeated calls register only once.
        if (mEventBus == null) {
            mEventBus = EventBusHelper.getInstance();
            mEventBus.register(this);
        }
    }

    void postSticky(Object event, String tag) {//发射一个事件到粘性事件缓存
        // Each post method registers first, so posting works before onActivityCreated and also
        // registers this fragment again after onDestroyView.
        initEventBus();
        mEventBus.postSticky(event, tag);
    }

    void postEvent(Object event, String tag) {//发射一个普通事件
        initEventBus();
        mEventBus.post(event, tag);
    }

    void postEvent(Object event) {//发射一个普通事件
        initEventBus();
        mEventBus.post(event);
    }

    /**
     * 以键值对组装参数后提交
     *
     * @param flag
     * @param args 依次为键、值
     * @return
     */
    public Callback.Cancelable post(final int flag, final String... args) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Arguments are read as key, value pairs. An odd count throws on the last key, the
            // exception is swallowed, and the pairs read so far are sent: ("a","1","b") posts
            // {"a":"1"}.
            for (int i = 0; i < args.length; i = i + 2) {
                jsonObject.put(args[i], args[i + 1]);
            }
        } catch (Exception e) {
        }
        return post(flag, jsonObject);
    }

    public Callback.Cancelable post(final int flag, final JSONObject jsonObject) {
        // When ResponseFlags.flagFor is true, a new loading dialog from the host replaces dlgLoad.
        if (ResponseFlags.flagFor(flag)) {
            dlgLoad = mActivity.showLoading();
        }
        return httpPrxy.post(flag, jsonObject);
    }

    /**
     * post Services API
     *
     * @param flag
     * @param jsonObject
     */
    public Callback.Cancelable post(final int flag, final String jsonObject) {
        if (ResponseFlags.flagFor(flag)) {
            // This variant reuses the existing dialog through appLoading.
            appLoading();
        }
        return httpPrxy.postString(flag, jsonObject);
    }

    public Callback.Cancelable postForWeb(final int flag, final String jsonObject) {
        if (ResponseFlags.flagFor(flag)) {
            appLoading();
        }
        return httpPrxy.postForWeb(flag, jsonObject);
    }

    public Callback.Cancelable get(final int flag, final JSONObject jsonObject) {
        if (ResponseFlags.flagFor(flag)) {
            // Same dialog handling as post(int, JSONObject): a new dialog replaces dlgLoad.
            dlgLoad = mActivity.showLoading();
        }
        return httpPrxy.get(flag, jsonObject);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
