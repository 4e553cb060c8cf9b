/*
 * Runs the cashier app's main screen: a three-page pager (home, a message web page and a mine web
 * page) switched by a bottom radio group, plus a chain of startup prompts and a repeating
 * poll-config request. Every network reply comes back through onReqSuccess keyed by request
 * number, and each branch starts the next step, so the prompts run in order: update check (2),
 * phone binding, marketing pop-up (149), withdrawal signing (118), getAppSignDlg, scanner role
 * (126), then the AI guide or checkNotify. When a prompt sends the user to a web page, an
 * isWaiting flag is set and onResume picks up the chain on return. MyHandler runs alias binding
 * and the poll-config loop; screen-off clears it and unlock restarts polling. onResume also asks
 * for merchant flags (104), which may show a bottom renewal overlay or fall back to the
 * notification hint in checkNt.
 */
package com.bratelio.cashier.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.generic_oem.cashier.R;
import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.bratelio.cashier.Applict;
import com.bratelio.cashier.bean.PollConfig;
import com.bratelio.cashier.bean.ResponseBean;
import com.bratelio.cashier.bean.SignInfo;
import com.bratelio.cashier.bean.VersionInfo;
import com.bratelio.cashier.bean.UserInfo;
import com.bratelio.cashier.bean.UnreadCount;
import com.bratelio.cashier.bean.ScannerRoleBean;
import com.bratelio.cashier.bean.MerchantFlags;
import com.bratelio.cashier.bean.PopWindowBean;
import com.bratelio.cashier.infs.ResultConsumer;
import com.bratelio.cashier.infs.ThrowingRunnable;
import com.bratelio.cashier.receiver.TagAliasOperatorHelper;
import com.bratelio.cashier.ui.adapter.HomeViewPagerAdapter;
import com.bratelio.cashier.ui.fragment.BrdSettingFrg;
import com.bratelio.cashier.ui.fragment.HomeCashierFragment;
import com.bratelio.cashier.ui.fragment.HomeFragment;
import com.bratelio.cashier.ui.fragment.SingleFrg;
import com.bratelio.cashier.ui.fragment.WebFrg;
import com.bratelio.cashier.utils.DlgUtils;
import com.bratelio.cashier.utils.HandlerTaskTimer;
import com.bratelio.cashier.utils.PreferenceUtils;
import com.bratelio.cashier.utils.AnalyticsUtils;
import com.bratelio.cashier.utils.PushSettings;
import com.bratelio.cashier.utils.SensorsEventTracker;
import com.bratelio.cashier.utils.DensityUtils;
import com.bratelio.cashier.utils.StatusBarUtils;
import com.bratelio.cashier.utils.DateUtils;
import com.bratelio.cashier.utils.ToastUtils;
import com.bratelio.cashier.utils.LogUtils;
import com.bratelio.cashier.utils.VersionUtils;
import com.bratelio.cashier.utils.NetworkUtils;
import com.bratelio.cashier.utils.DeviceChecker;
import com.bratelio.cashier.widget.AppRadioButton;
import com.bratelio.cashier.widget.NoScrollViewPager;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;

import api.ApiConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.Subscriber;
import org.xutils.ex.HttpException;
import org.xutils.view.annotation.ContentView;

import enums.ChannelType;
import enums.ServiceType;

import account.ListenModeManager;

import eventbus.EventBusHelper;

import listener.UpdateDialogListener;

@ContentView(R.layout.act_main)
public class MainAct extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * What code for a message whose obj is the user id; setAlias sends it and the handler passes
     * it to setPushAlias.
     */
    private static final int MSG_SET_ALIAS = 1001;//设置别名

    /**
     * Created in initView and set to null in onDestroy; the alias setup, the poll loop and the
     * banner collapse timer all post through it.
     */
    private MyHandler mHandler;//handler发送消息，定时通知拉取轮询配置接口

    /**
     * What code that makes the handler call tranPollConf; onResume sends it at once, and each 131
     * reply schedules the next one.
     */
    private static final int MSG_TRAN_CONF = 1002;//轮询配置接口

    /**
     * Tag shared by startCountdown, the pause in onPause and the resume in onResume, so all three
     * act on the same countdown task.
     */
    private String TAG_COUNTDOWN = "TAG_COUNTDOWN";//倒计时
    /**
     * Number of one-second ticks the renewal overlay stays up before startCountdown removes it.
     */
    private int TIME_TEN = 10;
    /**
     * Pattern for today's date string, compared with DIALOG_WEAK_DATE_KEY so the renewal overlay
     * shows at most once per day.
     */
    private String dateFormat = "yyyy-MM-dd";
    /**
     * Window content root while an overlay from showThingsDialog or checkNt is attached; several
     * checks treat null here as "no overlay showing".
     */
    FrameLayout frameLayout;
    private RadioGroup mRg;//首页底部按钮：首页、消息、我的
    private TextView thingsTvText;

    /**
     * Keeps only a weak reference to the activity, so a queued message does not keep it alive; a
     * message that arrives after the activity is gone is dropped by the null check.
     */
    public static class MyHandler extends Handler {
        //消息Handler
        private WeakReference<MainAct> mWr;

        MyHandler(MainAct mainAt) {
            super();
            mWr = new WeakReference<>(mainAt);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            if (mWr.get() == null){
                return;
            }


            switch (msg.what){
                case MSG_SET_ALIAS://别名设置
                    mWr.get().setPushAlias(msg);
                    break;
                case MSG_TRAN_CONF://拉取轮询配置接口
                    mWr.get().tranPollConf();
                default:
                    break;
            }
        }
    }
    private Button handleBtn;
    private ImageButton btnClose;

    private ImageView mIvCloseStatus;

    private LinearLayout mLlOpenStatus;//播报引导设置view 打开状态

    private LinearLayout mLlBroSetting;//播报引导设置view
    private View thingsView;
    /**
     * Collapses the open broadcast banner: plays the spread animation, which slides mLlOpenStatus
     * right by its width minus 58dp, then hides it and shows the small mIvCloseStatus icon
     * instead; closeNoticeSetting schedules it.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            AnimatorSet spreadListenAnima = getSpreadListenAnima();
            spreadListenAnima.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    mLlOpenStatus.setVisibility(View.GONE);
                    mIvCloseStatus.setVisibility(View.VISIBLE);
                }
            });
            spreadListenAnima.start();
        }
    };
    /**
     * Set once the user taps either action on the broadcast banner; from then on onCheckedChanged
     * no longer brings the banner back.
     */
    public boolean isCloseNoticeSetting = false;//是否关闭提醒设置

    /**
     * Set in initView when PushSettings.shouldMute() is true; the banner logic in onCheckedChanged
     * only runs when this is true.
     */
    public boolean isShowNoticeSetting = false;//是否显示提醒设置
    View view;
    /**
     * True while checkNt's notification hint is attached, so checkNt does not add a second copy.
     */
    boolean showNotifyDlg;
    /**
     * Both animators are built lazily on first use and cached, so the slide distance uses the
     * banner width measured at that first call.
     */
    private AnimatorSet collapsibleListenAnima;
    private AnimatorSet spreadListenAnima;
    /**
     * Index matches the pager position and radio button: 0 home, 1 message web page, 2 mine web
     * page.
     */
    private Fragment[] fragments;
    private ScreenBroadcastReceiver mScreenReceiver;
    HomeViewPagerAdapter homeViewPagerAdapter;
    /**
     * 自定义广播类，监听屏幕的熄屏和解锁
     */
    private class ScreenBroadcastReceiver extends BroadcastReceiver {
        private String action = null;
        @Override
        public void onReceive(Context context, Intent intent) {
            PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
            action = intent.getAction();
            // Screen on does nothing. Screen off drops every handler message and callback,
            // stopping the poll loop and any pending banner collapse. Unlock restarts polling
            // after selfFrequency seconds; for example 30 gives 30 * 1000 = 30000 ms.
            if (Intent.ACTION_SCREEN_ON.equals(action)) { // 开屏
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) { // 锁屏
                mHandler.removeCallbacksAndMessages(null);
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) { // 解锁
                mHandler.removeMessages(MSG_TRAN_CONF);
                mHandler.sendEmptyMessageDelayed(MSG_TRAN_CONF, Applict.inst().tranPollConf.selfFrequency*1000);
            }

            LogUtils.logInfoTag("===================",action);

        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        HandlerTaskTimer.getInstance().pause(TAG_COUNTDOWN);
        isExecuteOnCreate=false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    private int navigationBarHeight;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean dispatchTouchEvent = super.dispatchTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isShouldHideThingsView(thingsView, event)) {
                removethingsView();
            }
        }
        return dispatchTouchEvent;
    }
    /**
     * Also nulls frameLayout, which the 104 reply and onActivityResult read as "nothing attached"
     * before they call checkNt.
     */
    private void removethingsView(){
        if (frameLayout != null && thingsView != null) {
            LogUtils.logError("隐藏或者删除");
            frameLayout.removeView(thingsView);
            frameLayout = null;
            thingsView =  null;
        }
    }
    /**
     * 判断是否需要隐藏view
     */
    private boolean isShouldHideThingsView(View view, MotionEvent event) {
        if (view != null) {
            int[] location = {0, 0};
            view.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            float x = event.getRawX();
            float y = event.getRawY();
            return !(x > left && x < right) || !(y > top && y < bottom);
        }
        return false;
    }
    /**
     * 开启屏幕锁屏和解锁的广播监听
     */
    private void startScreenBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(mScreenReceiver, filter);
    }

    @Override
    public void initView() {
        super.initView();
        mHandler = new MyHandler(this);
        mScreenReceiver = new ScreenBroadcastReceiver();
        //开启屏幕锁屏和解锁的广播监听
        startScreenBroadcastReceiver();
        EventBusHelper.getInstance().register(this);

        mLlBroSetting = findViewById(R.id.ll_bro_setting);
        mLlOpenStatus = findViewById(R.id.ll_open_status);
        mIvCloseStatus = findViewById(R.id.iv_close_statue);
        refreshMessage(1);
        UserInfo userInfo = Applict.inst().getUserInfo();

        mRbMsg = findViewById(R.id.rb_tiding);
        mRbMine = findViewById(R.id.rb_personal);
        mRbHome = findViewById(R.id.rb_home);

        // The red dot on the mine tab comes from the flag the update-check reply (request 2)
        // stores.
        setMineRedPoint(PreferenceUtils.getBooleanFromFile(this, "setting",
                "SP_FILE_NAME_SETTING_UPDATE_TIP_SHOW_KEY",false));
        mViewPager = findViewById(R.id.view_page);

        setAlias();
        fragments = new Fragment[3];
        //初始化fragment
        if ("3".equals(Applict.inst().getUserInfo().roleId)){
            fragments[0] = new HomeCashierFragment();
        }else {
            fragments[0] = new HomeFragment();
        }
        Fragment fragment1 = new WebFrg();
        // Message and mine pages are both WebFrg, told apart only by the URL in their arguments.
        fragment1.setArguments(SingleFrg.setBundle(ApiConfig.UrlConstants.MESSAGE_URL));
        fragments[1] = fragment1;

        Fragment fragment2 = new WebFrg();
        fragment2.setArguments(SingleFrg.setBundle(ApiConfig.UrlConstants.MINE_URL));
        fragments[2] = fragment2;
        homeViewPagerAdapter = new HomeViewPagerAdapter(getSupportFragmentManager(), fragments);

        mViewPager.setAdapter(homeViewPagerAdapter);

        mRg = findViewById(R.id.rg);
        mRg.setOnCheckedChangeListener(this);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // pagePos records the selected page for isShowNotify and setStatusBarColor;
                // opening the mine page refreshes its info every time.
                pagePos = position;

                if (position==2){
                    ((WebFrg)fragments[2]).refreshMyInfo();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // A limit of 3 with three pages keeps every page attached, so switching tabs does not
        // rebuild the fragments held in the array.
        mViewPager.setOffscreenPageLimit(3);
        // The broadcast banner is wired only when PushSettings.shouldMute() is true.
        if (PushSettings.shouldMute()){
            isShowNoticeSetting = true;
            initNoticeSetting();
        }
    }

    private boolean isExecuteOnCreate;
    @Override
    protected void isShowNotify() {
        // Runs checkNotify only while the home page is current.
        int currentItem = pagePos;
        if (currentItem==0) {
            checkNotify();
        }
    }
    private void setPushAlias(Message msg) {
        // A null or empty alias stops here. Otherwise one request with tag set {"tech"} and action
        // 2 is sent twice: first with isBind true, then with isBind false. The alias is then also
        // bound through the push SDK's PushManager.
        String alias = (String) msg.obj;
        if (TextUtils.isEmpty(alias)) {
            return;
        }
        //tag与别名设置
        Set<String> tag = new HashSet<>();
        tag.add("tech");

        TagAliasOperatorHelper tagAliasOperatorHelper = TagAliasOperatorHelper.getInstance();
        TagAliasOperatorHelper.AliasRequest tagAliasBean = new TagAliasOperatorHelper.AliasRequest();
        tagAliasBean.action = 2;
        tagAliasBean.alias = alias;
        tagAliasBean.isBind = true;//是否是绑定别名
        tagAliasBean.tags = tag;

        // Both sequence numbers are taken from the shared counter before either call, so the alias
        // and the tag requests carry distinct consecutive ids.
        int action1 = TagAliasOperatorHelper.sequence++;

        int action2 = TagAliasOperatorHelper.sequence++;
        tagAliasOperatorHelper.execute(getApplicationContext(), action1, tagAliasBean);
        tagAliasBean.isBind = false;//是否是绑定别名
        tagAliasOperatorHelper.execute(getApplicationContext(), action2, tagAliasBean);

        //个推别名设置
        PushManager.getInstance().bindAlias(this,alias);
    }

    /**
     * Handles an account switch (REFRESH_FORCE): rebinds the alias, rebuilds the home fragment for
     * the new roleId, reloads the adapter, selects the home tab while isAccountSwitchFlow is true
     * so onCheckedChanged skips refreshNotifyMsg, then restarts the prompt chain from the update
     * check. num is not read.
     */
    @Subscriber(tag = "REFRESH_FORCE")
    public void changedLogin(int num){
        isAccountSwitchFlow = true;
        LogUtils.logErrorTag(TAG, "DIALOG=====changedLogin" +isAccountSwitchFlow);
        setAlias();
        if (fragments[0]!=null){
            getSupportFragmentManager().beginTransaction().detach(fragments[0]);
            fragments[0] = null;
        }

        if ("3".equals(Applict.inst().getUserInfo().roleId)){
            fragments[0] = new HomeCashierFragment();
        }else {
            fragments[0] = new HomeFragment();
        }
        homeViewPagerAdapter.updateFragments(fragments,1);
        homeViewPagerAdapter.notifyDataSetChanged();
        isAccountSwitchFlow = true;
        mRg.check(R.id.rb_home);
        isAccountSwitchFlow = false;
        checkDialog();
    }

    private boolean isAccountSwitchFlow = false;

    /**
     * Each quick-switch handler moves the pager, then checks the radio button; the check fires
     * onCheckedChanged, which sets the page and status bar again.
     */
    @Subscriber(tag = "MSG_QUICK_SWITCH_HOME_TAG")
    private void switchHomeTab(String tag) {
        LogUtils.logDebugTag("switchHomeTab", tag);
        //切换到首页tab
        switchHomeTab();
        mRg.check(R.id.rb_home);
    }

    @Subscriber(tag = "MSG_QUICK_SWITCH_MESSAGE_TAG")
    private void switchTab(String tag) {
        LogUtils.logDebugTag("switchTab", tag);
        //切换到消息tab
        switchMsgTab();
        mRg.check(R.id.rb_tiding);
    }
    @Subscriber(tag = "MSG_QUICK_SWITCH_MY_TAG")
    private void switchMyTab(String tag) {
        LogUtils.logDebugTag("switchHomeTab", tag);
        //切换到我的tab
        switchMyTab();
        mRg.check(R.id.rb_personal);
    }
    @Subscriber(tag = "MINE_SHOW_RED_POINT_UPDATE_HIT")
    private void setMineRedPoint(boolean isShow) {
        // The dot offset -10 is passed through as given.
        mRbMine.setShowSmallDot(isShow,-10);
    }
    private void switchHomeTab(){
        StatusBarUtils.setStatusBarColor(this, R.color.c_FFD602);
        mViewPager.setCurrentItem(0, false);
    }
    private void switchMsgTab(){
        StatusBarUtils.setStatusBarColor(this, R.color.white);
        mViewPager.setCurrentItem(1, false);
        refreshMessageList();
    }
    private void switchMyTab(){
        StatusBarUtils.setStatusBarColor(this, R.color.white);
        mViewPager.setCurrentItem(2, false);
    }
    @Override
    public void setStatusBarColor(String bgColor) {
        // Requests are ignored while the home page is current; home keeps the colour set in
        // onCheckedChanged.
        if (pagePos>0)   //首页不需要修改颜色
        {
            super.setStatusBarColor(bgColor);
        }
    }
    //拉取轮询设置接口
    private void tranPollConf() {
        // Posts request 131 with an empty body; the reply branch stores the config and schedules
        // the next call.
        post(131,"");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After request code 33 returns, the notification hint is checked again, but only when no
        // overlay is attached.
        if (33 == requestCode) {
            if (thingsView==null&&frameLayout==null){
                checkNt();
            }
        }
    }

    int pagePos = 0;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            Bundle bundle = intent.getExtras();
        }
    }

    private String lastPageRouteName = "";

    @Override
    public void onReqSuccess(int what, ResponseBean resp) {
        super.onReqSuccess(what, resp);
        // Unread-count reply: the message tab shows a dot when the count is above 0; null data
        // leaves the dot as it was.
        if (what == 82) {
            Log.d(TAG, ": " + resp.toString());
            UnreadCount data = (UnreadCount) resp.data;
            if (data != null){
                if (data.unReadCount>0){
                    mRbMsg.setShowSmallDot(true);
                }else {
                    mRbMsg.setShowSmallDot(false);
                }
            }
        }else if (104==what){
            String errorType = resp.errorType;
            String message = resp.message;
            if (errorType == null) {
                MerchantFlags flags = (MerchantFlags) resp.data;
                String popFlag = flags.getShowFlag();
                boolean popType = ServiceType.RENEWAL.getCode().equals(popFlag);
                int currentItem = mViewPager.getCurrentItem();
                String dateSp = PreferenceUtils.getStringFromFile(this, "setting", "DIALOG_WEAK_DATE_KEY","");
                String now = DateUtils.formatNow(dateFormat);
                // The overlay shows only when all hold: the flag equals the renewal code, the
                // pager is on home, today's string differs from the stored one, and no overlay is
                // attached. Example: stored date equals today, so the else branch runs and checkNt
                // is called if nothing is attached. When it does show, today is saved first, so it
                // will not show again that day.
                if (popType && currentItem == 0&&now!=null&&!now.equals(dateSp)&&frameLayout==null) {
                    LogUtils.logError("展示了哦");
                    startCountdown(TIME_TEN);
                    setDialogWeakDate(now);
                    removethingsView();
                    showThingsDialog(flags);
                }else {
                    if (thingsView==null&&frameLayout==null){
                        checkNt();
                    }
                }
            } else {
                // An error type shows the server message as a toast, and no notification check
                // follows.
                ToastUtils.showCenterToast(message);
            }
        }else if (2 == what) {
            VersionInfo versionInfo = (VersionInfo) resp.data;
            // With an update, the flag and the VersionInfo JSON are stored for the mine page's
            // dot. A dialog shows only if the update is forced or frontPopFlag is set. Every
            // branch goes on to bindIphoneNumberDlg, either directly or from the dialog's buttons.
            if (versionInfo != null && versionInfo.hasUpdate) {
                LogUtils.logErrorTag(TAG, "DIALOG=====checkAppUpdate-SHOW");
                PreferenceUtils.putToFile(this, "setting",
                        "SP_FILE_NAME_SETTING_UPDATE_TIP_SHOW_KEY", true);
                PreferenceUtils.putToFile(this, "setting",
                        "SP_FILE_NAME_SETTING_UPDATE_TIP_ALL_DATA_KEY", new Gson().toJson(versionInfo));
                if (versionInfo.force||versionInfo.frontPopFlag){
                    DlgUtils.showUpdateDialog(this, versionInfo, new UpdateDialogListener() {
                        @Override
                        public void onDownload() {
                            bindIphoneNumberDlg();
                        }

                        @Override
                        public void onClose() {
                            bindIphoneNumberDlg();
                        }
                    });
                }else {
                    bindIphoneNumberDlg();
                }
                setMineRedPoint(true);
            }else {
                PreferenceUtils.putToFile(this, "setting",
                        "SP_FILE_NAME_SETTING_UPDATE_TIP_SHOW_KEY", false);
                setMineRedPoint(false);
                bindIphoneNumberDlg();
            }
        } else if (118 == what) {
            SignInfo signInfo = (SignInfo) resp.data;
            // When signing is pending, choice 0 opens the signing page and sets the waiting flag,
            // so onResume calls getAppSignDlg(false) on return; any other choice calls it at once.
            // Without the flag the prompt is skipped and the chain moves on directly.
            if (signInfo.toSeeFlag) {
                LogUtils.logErrorTag(TAG, "DIALOG=====getTxStatus-SHOW");
                DlgUtils.showAskDialog(this, "开通【提现】服务待签约 \n 请尽快签约", (dialog, which) -> {
                    if (which == 0) {
                        isWaitingToCheckWithdrawalStatus = true;
                        FrgActivity.start(this, WebFrg.class.getName(),WebFrg.setBundle(signInfo.url), true);
                    } else {
                        getAppSignDlg(false);
                    }
                    SensorsDataAutoTrackHelper.trackDialog(dialog,which);
                }, "取消", "去查看");
            } else {
                getAppSignDlg(false);
            }
        }else if (131 == what){
            PollConfig data = (PollConfig) resp.data;
            Applict applict = Applict.inst();
            // A null config keeps the previous one. The pending message is removed before the
            // resend so that only one poll is queued; for example a selfFrequency of 60 gives
            // 60000 ms.
            if (data!=null){
                applict.tranPollConf = data;
            }
            mHandler.removeMessages(MSG_TRAN_CONF);
            mHandler.sendEmptyMessageDelayed(MSG_TRAN_CONF, applict.tranPollConf.selfFrequency*1000);
        }else if (149==what){
            if (TextUtils.isEmpty(resp.errorType)){
                ArrayList<PopWindowBean> popWindow = (ArrayList<PopWindowBean>) resp.data;
                PopWindowBean popWindowOfNew = null;
                // The loop keeps the last bean whose popType is "1". With none, or when errorType
                // is set, the chain goes straight on to getTxStatus.
                for (PopWindowBean bean:popWindow) {
                    LogUtils.logErrorTag("popWindowOfNew",bean.toString());
                    if ("1".equals(bean.popType)){
                        popWindowOfNew = bean;
                    }
                }
                if (popWindowOfNew != null){
                    marketplaceDlg(popWindowOfNew.data);
                }else {
                    getTxStatus();
                }
            }else {
                getTxStatus();
            }
        }else if (126==what){
            if (resp!=null){
                ScannerRoleBean data = (ScannerRoleBean) resp.data;
                // The role is passed on only when the home page is HomeFragment, not the cashier
                // variant. A configStatus of "0" leads to the AI guide; any other value goes to
                // checkNotify.
                if (fragments[0] instanceof HomeFragment){
                    ((HomeFragment)fragments[0]).setScannerLoginRole(data);
                }
                if ("0".equals(data.configStatus)){
                    aiGuideDlg();
                }else {
                    checkNotify();
                }
            }
        }
    }

    /**
     * AI 管家引导弹窗：扫码登录角色接口返回配置状态为0（未配置）时调用
     */
    private void aiGuideDlg(){
        int versionCode = VersionUtils.getVersionCode(Applict.inst().getContext());
        UserInfo userInfo = Applict.inst().getUserInfo();
        String key = "isAIDialog"+ userInfo.mno;
        boolean isFlag = "1".equals(userInfo.roleId)&&TextUtils.isEmpty(userInfo.storeId);
        if (versionCode == 292&&isFlag){
            String second = DateUtils.formatNow("yyyy-MM-dd")+"-"+userInfo.mno;
            String isAIDialog = PreferenceUtils.getStringDefaultValue(this,key,"");
            if (isAIDialog.contains("-NEVER")||second.equals(isAIDialog)){
                checkNotify();
                return;
            }
            PreferenceUtils.putDefault(this,key,second);
            DlgUtils.showAreaGuideDialog(this, (dialog, which) -> {
                if (which == 1) {
                    FrgActivity.start(MainAct.this, WebFrg.class.getName(), WebFrg.setBundle(ApiConfig.UrlConstants.AI_ASSISTANT_URL), true);
                    isWaitingForAssistantExperience = true;
                    PreferenceUtils.putDefault(this,key,second+"-NEVER");
                }else {
                    checkNotify();
                }
                SensorsDataAutoTrackHelper.trackDialog(dialog,which);
            });
        }else {
            checkNotify();
        }
    }
    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarUtils.setStatusBarDarkMode(this);
        StatusBarUtils.setStatusBarColor(this, R.color.c_FFF7CF);
        super.onCreate(savedInstanceState);
//        优化 跳转推送设置
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            if ("optimized".equals(intent.getExtras().getString("from"))) {
                FrgActivity.start(this, BrdSettingFrg.class.getName(), null);
            }
        }
        isExecuteOnCreate = true;
        try {
            AnalyticsUtils.profileSet(Applict.inst().getUserInfo());
        }catch (Exception e){
            Log.e("exception:",e.toString());
        }
        checkAppUpdate();
    }
    private void bindIphoneNumberDlg(){
        //未绑定手机号时提示绑定
        LogUtils.logErrorTag(TAG, "DIALOG=====bindIphoneNumberDlg");
        // Marks the update step as done. A user with no mobile number gets the binding prompt;
        // choice 0 opens the bind page and waits for onResume, and anything else, or null user
        // info, goes on to checkMarketplace.
        hasCheckedAppVersion = true;
        UserInfo info = Applict.inst().getUserInfo();
        if (info!=null&&TextUtils.isEmpty(info.mobile)){
            LogUtils.logErrorTag(TAG, "DIALOG=====bindIphoneNumberDlg-SHOW");
            DlgUtils.showAskDialog(this, "您的账号尚未绑定手机，为了您的使用方便和账号安全，建议尽快绑定手机号", (dialog, which) -> {
                if (which == 0) {
                    isWaitingToCheckBindPhone = true;
                    FrgActivity.start(this, WebFrg.class.getName(), WebFrg.setBundle(ApiConfig.UrlConstants.BIND_PHONE_URL), true);
                }else {
                    checkMarketplace();
                }
                SensorsDataAutoTrackHelper.trackDialog(dialog,which);
            }, "下次再说", "去绑定");
        }else {
            checkMarketplace();
        }
    }
    private  void getTxStatus(){
        //查询提现服务签约状态
        LogUtils.logErrorTag(TAG, "DIALOG=====getTxStatus");
        // Withdrawal signing query; the reply is handled in the 118 branch.
        post(118, "");
    }

    public void closeNoticeSetting() {
        // Restarts the 10000 ms collapse timer; removing the runnable first means repeated taps
        // leave only one pending collapse.
        this.mHandler.removeCallbacks(this.runnable);
        this.mHandler.postDelayed(this.runnable, 10000L);
    }
    private String getButtonName(int currentItem) {
        // Maps a pager index to its analytics page name; any other index gives an empty string.
        switch (currentItem) {
            case 0:
                return SensorsEventTracker.firstPage;
            case 1:
                return SensorsEventTracker.messagePage;
            case 2:
                return SensorsEventTracker.minePage;
            default:
                return "";
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The retry button posts REFRESH_NET only once a connection exists; otherwise it shows a
        // toast and leaves the dialog open.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            DlgUtils.showNotNetDialog(this, (dialog, which) -> {
                if (NetworkUtils.isNetworkAvailable(MainAct.this)) {
                    postEvent(1,"REFRESH_NET");
                    dialog.dismiss();
                }else {
                    ToastUtils.showCenterToast("网络不可用");
                }
                SensorsDataAutoTrackHelper.trackDialog(dialog,which);
            });
        }
        // Each waiting flag is read once and cleared, so returning from a web page moves the
        // prompt chain exactly one step: bind phone goes to marketing, marketing to withdrawal
        // status, withdrawal to getAppSignDlg, the AppSignDlg flag to the scanner role, and the AI
        // assistant page to checkNotify.
        if (!isExecuteOnCreate&&isWaitingToCheckBindPhone){
            checkMarketplace();
            isWaitingToCheckBindPhone = false;
        }
        if (!isExecuteOnCreate&&isWaitingToCheckMarketplace){
            getTxStatus();
            isWaitingToCheckMarketplace = false;
        }
        if (!isExecuteOnCreate&&isWaitingToCheckWithdrawalStatus){
            getAppSignDlg(false);
            isWaitingToCheckWithdrawalStatus = false;
        }
        if (!isExecuteOnCreate&&AppSignDlg){
            getScannerLoginRole();
            AppSignDlg = false;
        }
        if (!isExecuteOnCreate&&isWaitingForAssistantExperience){
            checkNotify();
            isWaitingForAssistantExperience = false;
        }
        // These calls run on every resume: the merchant-flag request, the unread count, the
        // overlay countdown and the poll loop.
        checkThingsDialog();
        refreshMessage(1);
        HandlerTaskTimer.getInstance().resume(TAG_COUNTDOWN);
        // Removing before sending keeps a single poll message queued while the request goes out at
        // once.
        mHandler.removeMessages(MSG_TRAN_CONF);
        mHandler.sendEmptyMessage(MSG_TRAN_CONF);
        LogUtils.logInfoTag("===================","onResume");
    }

    @Override
    protected void getScannerLoginRole() {
        LogUtils.logErrorTag(TAG, "DIALOG=====getScannerLoginRole");
        // Posts request 126 with an empty JSON object; the reply picks the AI guide or
        // checkNotify.
        post(126, new JSONObject());
    }
    public void setAlias() {
        // The user id travels as msg.obj, and setPushAlias runs later from the handler's queue.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, Applict.inst().getUserInfo().userId));
    }

    private void startCountdown(int time) {
        // Replaces any earlier task with the same tag. The new task ticks once per second for the
        // given count and removes the renewal overlay when done; TIME_TEN gives about 10 seconds.
        HandlerTaskTimer.getInstance().removeTask(TAG_COUNTDOWN);
        HandlerTaskTimer.getInstance()
                .newTask()
                .tag(TAG_COUNTDOWN)
                .interval(1L, TimeUnit.SECONDS)
                .countDown(time)
                .build()
                .subscribe(new ResultConsumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        LogUtils.logDebugTag(TAG, (aLong) + " 秒后启动（点击暂停）startCountdown");
                    }
                }, new ThrowingRunnable() {
                    @Override
                    public void run() throws Exception {
                        LogUtils.logDebugTag(TAG, " 倒计时完成");
                        removethingsView();
                    }
                })
                .start();
    }
    private void setDialogWeakDate(String str) {
        PreferenceUtils.putToFile(this, "setting", "DIALOG_WEAK_DATE_KEY", str);
    }
    private void showThingsDialog(MerchantFlags flags) {
        // Inflates the same layout_notify used by checkNt into the window content, anchored at the
        // bottom. The bottom margin is 50dp plus navigationBarHeight; at density 3 that is 150 px
        // plus the stored height.
        String merFlag = flags.getMerFlag();
        String thingsTipText = getResources().getString(R.string.sound_flow_expiration);
        String thingsBtText = getResources().getString(R.string.go_handle);
        frameLayout = findViewById(android.R.id.content);
        thingsView = LayoutInflater.from(this).inflate(R.layout.layout_notify, null);
        btnClose = thingsView.findViewById(R.id.btn_close);
        thingsTvText = thingsView.findViewById(R.id.tv_notify_text);
        handleBtn = thingsView.findViewById(R.id.btn_open_setting);
        thingsTvText.setText(thingsTipText);
        handleBtn.setText(thingsBtText);

        btnClose.setOnClickListener(v -> {
            frameLayout.removeView(thingsView);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        handleBtn.setOnClickListener(v -> {
            frameLayout.removeView(thingsView);
            // A merFlag equal to the channel code opens the renewal page; any other flag switches
            // to the message tab through the event bus.
            if (ChannelType.BRATELIO.getCode().equals(merFlag)) {
                FrgActivity.start(this, WebFrg.class.getName(),"", SingleFrg.setBundle(ApiConfig.UrlConstants.RENEWAL_URL), true);
            }else {
                //切换到消息tab
                postEvent("切换到消息tab", "MSG_QUICK_SWITCH_MESSAGE_TAG");
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        FrameLayout.LayoutParams childViewParams1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        childViewParams1.gravity = Gravity.BOTTOM;
        childViewParams1.setMargins(0, 0, 0, DensityUtils.dp2px(this, 50.0f) + navigationBarHeight);
        frameLayout.addView(thingsView, childViewParams1);
    }
    private void checkThingsDialog(){
        // Merchant-flag request; both its success and failure paths can lead to checkNt.
        post(104, new JSONObject());
    }
    @Override
    public void onReqFailure(int what, HttpException e, String msg) {
        super.onReqFailure(what, e, msg);
        // A failed merchant-flag request falls back to the notification hint when nothing is
        // attached.
        if (104 == what) {
            if (thingsView==null&&frameLayout==null){
                checkNt();
            }
        }
    }
    private AnimatorSet getCollapsibleListenAnima() {
        if (this.collapsibleListenAnima == null) {
            // Slides the banner from its collapsed offset back to 0 over 300 ms. Example: width
            // 300 px at density 3, where 58dp is 174 px, goes from 126 to 0. getSpreadListenAnima
            // runs the same slide in reverse.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mLlOpenStatus, "translationX", new float[]{(float) (mLlOpenStatus.getMeasuredWidth() - DensityUtils.dp2px(this, 58.0f)), 0.0f});
            this.collapsibleListenAnima = new AnimatorSet();
            this.collapsibleListenAnima.setDuration(300);
            this.collapsibleListenAnima.playTogether(new Animator[]{objectAnimator});
        }
        return this.collapsibleListenAnima;
    }
    private AnimatorSet getSpreadListenAnima() {
        if (this.spreadListenAnima == null) {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mLlOpenStatus, "translationX", new float[]{0.0f, (float) (mLlOpenStatus.getMeasuredWidth() - DensityUtils.dp2px(this, 58.0f))});
            this.spreadListenAnima = new AnimatorSet();
            this.spreadListenAnima.setDuration(300);
            this.spreadListenAnima.playTogether(new Animator[]{objectAnimator});
        }
        return this.spreadListenAnima;
    }
    void checkNt() {
        /**
         * 检测通知是否开启
         */
        if (PreferenceUtils.getBooleanFromFile(this, "setting",
                "NtSwitchShowHint", true)) {
            if (!DeviceChecker.isNotificationEnabled(this)) {
                SensorsEventTracker.getInstance().trackModShow(SensorsEventTracker.firstPage, "静音弹窗");
                if (showNotifyDlg) {
                    return;
                }

                frameLayout = findViewById(android.R.id.content);
                view = LayoutInflater.from(this).inflate(R.layout.layout_notify, null);
                ImageButton btnClose = view.findViewById(R.id.btn_close);
                Button btnOpenSetting = view.findViewById(R.id.btn_open_setting);
                btnClose.setOnClickListener(v -> {
                    PreferenceUtils.putToFile(this, "setting",
                            "NtSwitchShowHint", false);
                    frameLayout.removeView(view);
                    showNotifyDlg = false;
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                });

                btnOpenSetting.setOnClickListener(v -> {
                    DeviceChecker.openNotificationSettings(this);
                    frameLayout.removeView(view);
                    showNotifyDlg = false;
                    SensorsEventTracker.getInstance().trackModButtonClick(SensorsEventTracker.firstPage, "静音弹窗", "开启通知");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                });
                FrameLayout.LayoutParams notifyParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                notifyParams.gravity = Gravity.BOTTOM;
                notifyParams.setMargins(0, 0, 0, DensityUtils.dp2px(this, 50.0f) + navigationBarHeight);
                frameLayout.addView(view, notifyParams);
                showNotifyDlg = true;
            } else {
                // Notifications are on, so any attached hint is removed and frameLayout cleared.
                if (frameLayout != null && view != null) {
                    frameLayout.removeView(view);
                    frameLayout = null;
                    view = null;
                    showNotifyDlg = false;
                }
            }
        }
    }
    private void initNoticeSetting() {
        // Tapping the banner or its close icon both set isCloseNoticeSetting, hide the banner and
        // cancel the pending collapse; only the banner tap opens the setting page.
        mLlBroSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsEventTracker.getInstance().trackModButtonClick(SensorsEventTracker.firstPage, "无法播报弹窗", "去优化");
                isCloseNoticeSetting = true;
                mLlBroSetting.setVisibility(View.GONE);
                mHandler.removeCallbacks(runnable);
                Bundle bundle = new Bundle();
                bundle.putString("prepage_name", "first_page");
                FrgActivity.start(MainAct.this, BrdSettingFrg.class.getName(), bundle);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        findViewById(R.id.iv_close_notice).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsEventTracker.getInstance().trackModButtonClick(SensorsEventTracker.firstPage, "无法播报弹窗", "关闭");
                isCloseNoticeSetting = true;
                mLlBroSetting.setVisibility(View.GONE);
                mHandler.removeCallbacks(runnable);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        TextView goSettingTv = findViewById(R.id.tv_go_setting);

        // The collapsed icon reopens the banner with the reverse slide and restarts the 10-second
        // collapse timer.
        mIvCloseStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                mLlOpenStatus.setVisibility(View.VISIBLE);
                mIvCloseStatus.setVisibility(View.GONE);
                getCollapsibleListenAnima().start();
                closeNoticeSetting();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // The banner appears here only while ListenModeManager reports it is not listening.
        if (!ListenModeManager.getInstance().isListening()) {
            mLlBroSetting.setVisibility(View.VISIBLE);
            closeNoticeSetting();
        }
        SensorsEventTracker.getInstance().trackModShow(SensorsEventTracker.firstPage, "无法播报弹窗");
    }

    AppRadioButton mRbHome, mRbMine, mRbMsg;
    private NoScrollViewPager mViewPager;
    @PermissionYes(300)
    private void getPermissionYes(List<String> perms) {
        if (!AndPermission.hasPermission(this, perms)) {
            AndPermission.defaultSettingDialog(this, 400).setTitle("权限申请失败").setMessage("请在设置中授权！").setPositiveButton("好，去设置").show();
        }
    }

    @PermissionYes(310)
    private void rqstPermissionYes(List<String> perms) {
    }

    @PermissionNo(300)
    private void getPermissionNo(List<String> perms) {
        if (!AndPermission.hasPermission(this, perms)) {
            if (AndPermission.hasAlwaysDeniedPermission(this, perms)) {
                AndPermission.defaultSettingDialog(this, 400).setTitle("权限申请失败")
                        .setMessage("您拒绝了我们的授权，将不能正常使用收款功能，请在设置中授权！").setPositiveButton("好，去设置").show();
            }
        }
    }

    /**
     * Set true once the update step has passed on to the phone-binding step.
     */
    private boolean hasCheckedAppVersion = false;

    @Override
    public void onBackPressed() {
        // Sends the task to the background instead of finishing, so the handler loop and the
        // receiver stay active.
        moveTaskToBack(true);
    }

    /**
     * Each flag is set when a prompt opens a web page and is consumed by onResume to run the next
     * step of the chain.
     */
    private boolean isWaitingToCheckBindPhone = false;
    private boolean isWaitingToCheckWithdrawalStatus = false;
    private boolean isWaitingToCheckMarketplace = false;
    private boolean isWaitingForAssistantExperience = false;

    private void checkAppUpdate() {
        LogUtils.logErrorTag(TAG, "DIALOG=====checkAppUpdate");
        // The body is built as text; for a version code of 100 it is {'vrsCode':100}.
        post(2, "{'vrsCode':" + VersionUtils.getVersionCode(this) + "}");
    }

    private void checkDialog() {
        // Restarts the prompt chain from the update check after an account switch.
        checkAppUpdate();
    }

    private void checkMarketplace() {
        //查询营销弹窗
        LogUtils.logErrorTag(TAG, "DIALOG=====checkMarketplace");
        // Builds {"popTypeList":["1"]} for request 149; a JSONException is rethrown unchecked.
        JSONObject object = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            array.put("1");
            object.put("popTypeList", array);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        postForWeb(149, object);
    }

    private void marketplaceDlg(PopWindowBean.PopWindowData data) {
        LogUtils.logErrorTag(TAG, "DIALOG=====checkMarketplace-SHOW");
        DlgUtils.showMarketplaceDialog(this, data, new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                // Choice 1 opens the pop-up's URL and sets the waiting flag for onResume; any
                // other choice goes on to getTxStatus at once.
                if (which == 1) {
                    isWaitingToCheckMarketplace = true;
                    FrgActivity.start(MainAct.this, WebFrg.class.getName(), WebFrg.setBundle(data.url), true);
                } else {
                    getTxStatus();
                }
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregisters the event bus, cancels the banner runnable and every queued message, then
        // drops the handler; the screen receiver is unregistered last.
        super.onDestroy();
        EventBusHelper.getInstance().unregister(this);
        if (mHandler != null) {
            mHandler.removeCallbacks(runnable);
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        //关闭屏幕锁屏和解锁的广播监听
        unregisterReceiver(mScreenReceiver);
    }

    @Subscriber(tag = "REFRESH_MESSAGE")
    private void refreshMessage(int a) {
        //未读消息查询
        if(a == 1){
            post(82, new JSONObject());
        }
    }
    public void refreshNotifyMsg() {
        checkNotify();
        LogUtils.logError("DIALOG=====refreshNotifyMsg");
    }
    private void refreshMessageList(){
        ((WebFrg)fragments[1]).refreshMessageList();
    }

    private void notifyHomeFragmentQuickMsg() {
        postEvent("消息清零", "NOTIFY_HOME_FRAG_QUICK_MSG_EMPTY_TAG");
    }

    @Override
    @SensorsDataInstrumented
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        LogUtils.logErrorTag(TAG, "DIALOG=====onCheckedChanged");
        String currntTab = getButtonName(mViewPager.getCurrentItem());
        switch (checkedId) {
            case R.id.rb_home:
                StatusBarUtils.setStatusBarColor(this, R.color.c_FFF7CF);
                mViewPager.setCurrentItem(0, false);
                SensorsEventTracker.getInstance().trackBottomTabClick(currntTab, "first_page（首页）");
                if (isShowNoticeSetting && !isCloseNoticeSetting) {
                    if (!ListenModeManager.getInstance().isListening()) {
                        mLlBroSetting.setVisibility(View.VISIBLE);
                    }
                }
                if (!isAccountSwitchFlow) {
                    refreshNotifyMsg();
                }
                LogUtils.logErrorTag(TAG, "DIALOG=====check-HOME" +isAccountSwitchFlow);
                break;
            case R.id.rb_tiding:
                // switchMsgTab also reloads the message list.
                switchMsgTab();
                SensorsEventTracker.getInstance().trackBottomTabClick(currntTab, "message_page（消息）");
                if (isShowNoticeSetting && !isCloseNoticeSetting) {
                    mLlBroSetting.setVisibility(View.GONE);
                }
                break;
            case R.id.rb_personal:
                StatusBarUtils.setStatusBarColor(this, R.color.c_F4F8FB);
                SensorsEventTracker.getInstance().trackBottomTabClick(currntTab, "mine_page（我的）");
                mViewPager.setCurrentItem(2, false);
                if (isShowNoticeSetting && !isCloseNoticeSetting) {
                    mLlBroSetting.setVisibility(View.GONE);
                }
                break;

            default:
                break;
        }
        refreshMessage(1);
        SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
    }
}
