/*
 * Runs the cashier login screen, which offers account-and-password login and phone-plus-SMS-code
 * login on two pages of a ViewSwitcher, with loginMode (0 or 1) recording which page is showing.
 * initView adds text watchers that enable the confirm button only when both fields of the active
 * page are filled. It also loads up to five remembered account names, kept 3DES-encrypted in a
 * preferences file, into the account field and a drop-down list. onClick validates input and posts
 * a request: flag 56 asks for an SMS code, 57 logs in by SMS and 1 logs in by password.
 * onReqSuccess handles each flag: 56 starts a 60-second resend countdown, while 57 and 1 pass the
 * returned UserAccount to loginAction, which opens account selection, the first-login password
 * page or the main screen.
 */
package com.bratelio.cashier.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.widget.ListPopupWindow;

import cn.jpush.android.api.JPushInterface;

import com.generic_oem.cashier.R;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.bratelio.cashier.Applict;
import com.bratelio.cashier.bean.ResponseBean;
import com.bratelio.cashier.bean.UserAccount;
import com.bratelio.cashier.bean.UserInfo;
import com.bratelio.cashier.service.VoiceAnnounceService;
import com.bratelio.cashier.ui.fragment.AccountListFrg;
import com.bratelio.cashier.ui.fragment.VerInfoFrg;
import com.bratelio.cashier.ui.fragment.WebFrg;
import com.bratelio.cashier.utils.AesUtils;
import com.bratelio.cashier.utils.AnalyticsUtils;
import com.bratelio.cashier.utils.DesCipher;
import com.bratelio.cashier.utils.HashUtils;
import com.bratelio.cashier.utils.PreferenceUtils;
import com.bratelio.cashier.utils.SensorsEventTracker;
import com.bratelio.cashier.utils.ToastUtils;
import com.bratelio.cashier.utils.VersionUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import api.ApiConfig;
import helper.ActivityHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.Subscriber;
import org.xutils.ex.HttpException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.act_login)
public class LoginAct extends BaseActivity {

    @ViewInject(R.id.tv_forgot_pw)
    TextView tvFrgtPw;
    @ViewInject(R.id.tv_version)
    TextView tvVersion;
    @ViewInject(R.id.tv_changelogin)
    TextView tvChangelogin;
    @ViewInject(R.id.ib_drop) ImageButton ibDrop;
    @ViewInject(R.id.ib_clear) ImageButton ibClear;
    @ViewInject(R.id.ib_psd_clear) ImageButton ibPsdClear;
    @ViewInject(R.id.tv_getvercode1)
    TextView tvGetCode1;
    @ViewInject(R.id.vs_login)
    ViewSwitcher viewSwitcher;
    @ViewInject(R.id.edt_account) EditText edtAccount;
    @ViewInject(R.id.edt_vercode) EditText edtVerCode;
    @ViewInject(R.id.edt_phone) EditText edtPhone;
    @ViewInject(R.id.edt_psw) EditText edtPsw;
    @ViewInject(R.id.iv_psd_control)
    ImageView mIvPsdControl;
    Button btnConfim;
    /**
     * sAccount holds the phone or account just submitted; sAccounts holds every remembered account
     * name joined by ';', with the most recent first.
     */
    String sAccount, sAccounts;
    /**
     * At most five names, taken from the front of sAccounts; built once in initView and used as
     * the drop-down's data.
     */
    String[] nameList;
    ListPopupWindow popupWindow;
    UserInfo vUser;
    /**
     * 0 means the password page is showing and 1 the SMS page; it must stay in step with the
     * ViewSwitcher page, which the tv_changelogin case changes together with it.
     */
    int loginMode;
    Handler mHandler = new Handler();
    /**
     * Set in onResume and read in onPause to measure how long the page was shown.
     */
    private long resumeTime;
    private CountDownTimer countDownTimer;
    //密码是否可见
    public boolean isShow = false;

    /**
     * Closes the login screen once an event with this tag arrives carrying 1; any other value is
     * ignored. After the first-login web page is opened, the login screen stays open until this
     * event arrives.
     */
    @Subscriber(tag = "FIRST_CP_SUECCES")
    private void changePW(int i) {
        if (i == 1) {
            finish();
        }
    }

    /**
     * Routes a successful login by how many user records the account has. A count of zero or less
     * returns without any action, so the screen stays as it is. More than one clears the current
     * user, saves the list as JSON under "userListJson" and opens the account picker with the
     * account id. Exactly one becomes the current user, carrying the account's firstLogin flag.
     */
    private void loginAction(UserAccount account) {
        if(account.userInfoCount<=0){
            return;
        }
        if(account.userInfoCount >1){
            Applict.inst().setUser(null);
            Bundle bundle = new Bundle();
            PreferenceUtils.putDefault(this, "userListJson", new Gson().toJson(account.users));
            bundle.putInt("fragment_extra1", 0);
            bundle.putString("fragment_extra2", account.accountId);
            FrgActivity.start(this, AccountListFrg.class.getName(), bundle, false, false);
        }else {
            UserInfo usr = account.users.get(0);
            usr.firstLogin=account.firstLogin;
            Applict.inst().setUser(usr);
            // A firstLogin value of "00" opens the first-login web page and leaves this activity
            // open. Any other value records the user profile for analytics, opens MainAct and
            // finishes this screen.
            if ("00".equals(account.firstLogin)) { //首次登录修改密码
                Bundle bundle = WebFrg.setBundle(ApiConfig.UrlConstants.FIRST_LOGIN_URL);
                FrgActivity.start(this, WebFrg.class.getName(), bundle, true, false);
            } else {
                AnalyticsUtils.profileSet(usr);
                Intent intent = new Intent(LoginAct.this, MainAct.class);
                intent.putExtra("INTENT_PUT_KEY_LOGIN_TO_MAINACT_SHOW_UPDATE","LoginAct");
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityHelper.register(LoginAct.this);
        super.onCreate(savedInstanceState);
    }

    /**
     * Enables confirm only when both fields of the current mode have text, for example account
     * "abc" and an empty password gives false. Any other loginMode value leaves the button's state
     * unchanged.
     */
    private void setBtnConfirmStatus() {
        if(loginMode==0){
            btnConfim.setEnabled(edtAccount.getText().length() > 0 && edtPsw.getText().length() > 0);
        }else if(loginMode==1){
            btnConfim.setEnabled(edtPhone.getText().length() > 0 && edtVerCode.getText().length() > 0);
        }
    }

    @Override
    public void initView() {
        super.initView();
        btnConfim = findViewById(R.id.btn_confirm);
        initEventBus();
        //弹出软键盘
        mHandler.postDelayed(() -> ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(edtAccount, 0), 1000);
        // The shared watcher only refreshes the confirm button. The password field also gets a
        // second watcher below, which shows or hides its clear button but does not touch confirm.
        edtPsw.addTextChangedListener(textWatcher);
        edtPhone.addTextChangedListener(textWatcher);
        edtVerCode.addTextChangedListener(textWatcher);
        //输入账户监听
        edtAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The account watcher does both jobs itself: it toggles the clear button and
                // refreshes confirm.
                if (s.length() > 0) {
                    ibClear.setVisibility(View.VISIBLE);
                } else {
                    ibClear.setVisibility(View.GONE);
                }
                setBtnConfirmStatus();
            }
        });
        //输入密码监听
        edtPsw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    ibPsdClear.setVisibility(View.VISIBLE);
                } else {
                    ibPsdClear.setVisibility(View.GONE);
                }

            }
        });
        //用户名提取
        sAccounts = PreferenceUtils.getStringFromFile(this, "Account", "accounts", "");
        if(TextUtils.isEmpty(sAccounts)){
            sAccounts = PreferenceUtils.getStringFromFile(this, "Acc", "accs", "");
            if(!TextUtils.isEmpty(sAccounts)){
                sAccounts = DesCipher.decrypt3DES(sAccounts);//解密
            }
        }else{
            //明文记录加密后另存，并删除旧记录
            PreferenceUtils.putToFile(this, "Acc","accs",DesCipher.encrypt3DES(sAccounts));
            PreferenceUtils.removeFromFile(this, "Account", "accounts");
        }

        if(TextUtils.isEmpty(sAccounts)){
            ibDrop.setVisibility(View.INVISIBLE);
            edtAccount.setText("");
        }else{
            // The split limit of 6 leaves anything past the fifth separator in a sixth element,
            // which is dropped. For example "a;b;c;d;e;f;g" splits to a, b, c, d, e and "f;g", and
            // the list keeps a to e. The stored string itself is never trimmed here.
            String[] accts = sAccounts.split(";", 6);
            if(accts.length>5){
                nameList = new String[5];
                System.arraycopy(accts,0,nameList,0,5);
            }else{
                nameList = accts;
            }
            // Splitting a non-empty string always yields at least one element, so the drop button
            // is shown and the first (most recent) name is prefilled.
            if (nameList.length > 0) {
                ibDrop.setVisibility(View.VISIBLE);
            }
            edtAccount.setText(nameList[0]);
        }
        edtAccount.requestFocus();
        edtAccount.setSelection(edtAccount.getText().toString().length());
        tvVersion.setText("版本 v"+ VersionUtils.getVersionName(this));
        //获取wifi权限
        AndPermission.with(this).requestCode(300).permission(Manifest.permission.ACCESS_WIFI_STATE).rationale(new RationaleListener() {
            @Override
            public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                AndPermission.rationaleDialog(LoginAct.this, rationale).show();
            }
        }).callback(this).start();
        //事件监听
        tvFrgtPw.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                Bundle bundle = WebFrg.setBundle(ApiConfig.UrlConstants.FORGOT_PASSWORD_URL);
                FrgActivity.start(LoginAct.this, WebFrg.class.getName(), bundle, true);
                SensorsEventTracker.getInstance().trackButtonClickWithType(SensorsEventTracker.loginPage,"忘记密码","密码登录");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // These two views send their clicks to onClick(int), which switches on the view id.
        tvChangelogin.setOnClickListener(this);
        tvGetCode1.setOnClickListener(this);
    }


    /**
     * Each tap flips isShow and swaps the password field's transformation and toggle icon. It then
     * moves the cursor to the end, because changing the transformation method otherwise resets the
     * selection.
     */
    public void onChangePsdHideOrShow(View view) {
        mIvPsdControl.setImageResource(isShow ? R.drawable.icon_show : R.drawable.icon_hide);
        isShow = !isShow;
        edtPsw.setTransformationMethod(isShow ? PasswordTransformationMethod.getInstance()
                : HideReturnsTransformationMethod.getInstance());
        edtPsw.setSelection(edtPsw.getText().length());
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            setBtnConfirmStatus();
        }
    };

    @Override
    public void onClick(int vid) {
        super.onClick(vid);
        switch (vid) {
            case R.id.tv_modify_phone:
                // The SMS resend countdown is stopped before leaving for the phone-change page, so
                // it does not keep updating this screen.
                if (countDownTimer != null)
                    countDownTimer.cancel();
                Bundle bundle = new Bundle();
                bundle.putSerializable("fragment_extra", vUser);
                bundle.putInt("fragment_extra1", 0);
                FrgActivity.start(LoginAct.this, VerInfoFrg.class.getName(), bundle);
                break;
            case R.id.ib_clear:
                edtAccount.setText("");
                break;
            case R.id.ib_psd_clear:
                edtPsw.setText("");
                break;
            case R.id.tv_changelogin:
                if(loginMode == 0){
                    SensorsEventTracker.getInstance().trackButtonClickWithType(
                            SensorsEventTracker.loginPage,"短信验证码登录","验证码登录");
                    // showNext and showPrevious move between the two pages, and the mode flag,
                    // toggle text and forgot-password link change with them. Confirm is then
                    // rechecked against the newly visible fields.
                    viewSwitcher.showNext();
                    loginMode=1;
                    tvChangelogin.setText("账号密码登录");
                    tvFrgtPw.setVisibility(View.GONE);
                    SensorsEventTracker.getInstance().trackPageShowWithType(SensorsEventTracker.loginPage,"密码登录");
                }else{
                    SensorsEventTracker.getInstance().trackButtonClickWithType(
                            SensorsEventTracker.loginPage,"账号密码登录","验证码登录");
                    viewSwitcher.showPrevious();
                    loginMode=0;
                    tvChangelogin.setText("短信验证码登录");
                    tvFrgtPw.setVisibility(View.VISIBLE);
                    SensorsEventTracker.getInstance().trackPageShowWithType(SensorsEventTracker.loginPage,"验证码登录");
                }
                setBtnConfirmStatus();
                break;
            case R.id.tv_getvercode1:
                SensorsEventTracker.getInstance().trackButtonClickWithType(
                        SensorsEventTracker.loginPage,"获取验证码","获取验证码");
                sAccount = edtPhone.getText().toString().trim();
                // Only length is checked: fewer than 11 characters is rejected, while 11 or more
                // is accepted as it stands.
                if(TextUtils.isEmpty(sAccount)||sAccount.length()<11) {
                    ToastUtils.showContextToast(this, "请正确输入手机号");
                    return;
                }
                try {
                    // The request carries the phone number and an MD5 signature of the number
                    // joined with a fixed suffix. If building the JSON fails, the exception is
                    // swallowed and no request is posted.
                    String md5 = HashUtils.md5(sAccount + "@SIGN_SALT_PLACEHOLDER");
                    JSONObject ob = new JSONObject();
                    ob.put("mobile",sAccount);
                    ob.put("signMobile",md5);
                    post(56,ob);
                }catch (JSONException e){}
                break;
            case R.id.btn_confirm:
                if(loginMode==1){ //验证码
                    sAccount = edtPhone.getText().toString().trim();
                    if(TextUtils.isEmpty(sAccount) || sAccount.length()<11){
                        ToastUtils.showContextToast(this,"请正确输入手机号");
                        return;
                    }
                    String vercode = edtVerCode.getText().toString().trim();
                    // The code must have at least six characters; longer codes are passed through.
                    if(TextUtils.isEmpty(vercode) || vercode.length()<6){
                        ToastUtils.showContextToast(this,"请正确输入验证码");
                        return;
                    }
                    JSONObject ob = new JSONObject();
                    try {
                        ob.put("mobile",sAccount);
                        ob.put("verifyCode",vercode);
                    } catch (Exception e){e.printStackTrace();}
                    post(57,ob);
                }else{//密码登录
                    sAccount = edtAccount.getText().toString().trim();
                    if(TextUtils.isEmpty(sAccount)){
                        ToastUtils.showContextToast(this,"请输入账号");
                        return;
                    }
                    String psw = edtPsw.getText().toString().trim();
                    if(TextUtils.isEmpty(psw)){
                        ToastUtils.showContextToast(this,"请输入密码");
                        return;
                    }
                        JSONObject ob = new JSONObject();
                    try {
                        // The password is AES-encrypted with a fixed key before sending. If
                        // encryption or a put throws, the trace is printed and the request is
                        // still posted with whatever fields were already set.
                        String desPsw = AesUtils.encrypt(psw, "YOUR_AES_KEY_16B");
                        ob.put("loginAcc",sAccount);
                        ob.put("loginPwd",desPsw);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The keyboard is hidden after a 100 ms delay while the login request goes
                    // out.
                    mHandler.postDelayed(()-> ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0), 100);
                    post(1,ob);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its callbacks do not outlive the activity.
        if (countDownTimer != null)
            countDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * Touch focus is turned off on both fields while the list is open, so tapping it does not pull
     * up the keyboard. The dismiss listener turns it back on.
     */
    public void onDrop(View view) {
        edtAccount.setFocusableInTouchMode(false);
        edtPsw.setFocusableInTouchMode(false);
        //隐藏软键盘
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        // The popup is built once and reused. Calling dismiss before show resets a window that may
        // still be showing, so a second tap reopens it.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow.show();
            return;
        }
        popupWindow = new ListPopupWindow(LoginAct.this);
        //设置内容适配器
        popupWindow.setAdapter(new ArrayAdapter<String>(LoginAct.this, R.layout.item_selecte_user, R.id.tv_account_name, nameList));
        //设置位置
        popupWindow.setAnchorView(edtAccount);
        //设置偏移量
        popupWindow.setVerticalOffset(10);
        //设置参照的宽度
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setModal(true);
        // Choosing a row copies that name into the account field with the cursor at its end, then
        // closes the list.
        popupWindow.setOnItemClickListener((parent, view1, position, id) -> {
            edtAccount.setText(nameList[position]);
            edtAccount.setSelection(edtAccount.getText().toString().length());
            popupWindow.dismiss();
            SensorsDataAutoTrackHelper.trackListView(parent, view1, position);
        });
        popupWindow.setOnDismissListener(() -> {
            edtAccount.setFocusableInTouchMode(true);
            edtPsw.setFocusableInTouchMode(true);
        });
        popupWindow.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dwell time is the time since the last onResume, for example resumed at 10000 ms and
        // paused at 25000 ms gives 15000 ms.
        long residentTime = System.currentTimeMillis() - resumeTime;
        SensorsEventTracker.getInstance().trackPageLength(SensorsEventTracker.loginPage,residentTime);
    }

    @Override
    public void onReqFailure(int code, HttpException ex, String reqMark) {
        super.onReqFailure(code, ex, reqMark);
    }

    /**
     * Shows a countdown from msg.arg1: zero or less re-enables the button with "重新获取"; a positive
     * value shows the seconds and disables it.
     */
    Handler numHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            int num = msg.arg1;
            if (num <= 0) {
                tvGetCode1.setText("重新获取");
                tvGetCode1.setEnabled(true);
            } else {
                tvGetCode1.setText(num + "S后重新获取");
                tvGetCode1.setEnabled(false);
            }
        }
    };

    @Override
    public void onReqSuccess(int funcFlag, ResponseBean res) {
        super.onReqSuccess(funcFlag, res);
        if(res.reqSuccess()){
            if(56==funcFlag){//获取短信验证码成功--开始倒计时
                // Counts down 60 s in 1 s steps. Each tick shows whole seconds left, for example
                // 59980 ms shows 59, and the button stays disabled until onFinish re-enables it.
                // The null checks guard against the view having been released before a tick.
                countDownTimer = new CountDownTimer(60000L, 1000L) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (tvGetCode1 != null) {
                            tvGetCode1.setText(millisUntilFinished / 1000 + "S后重新获取");
                            tvGetCode1.setEnabled(false);
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (tvGetCode1 != null) {
                            tvGetCode1.setText("重新获取");
                            tvGetCode1.setEnabled(true);
                        }
                    }
                };
                countDownTimer.start();
            }else if(57==funcFlag){//验证码登陆成功
                // The countdown is stopped once SMS login succeeds, before routing the user.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }

                UserAccount account = (UserAccount) res.data;
                loginAction(account);
                SensorsEventTracker.getInstance().trackLoginButtonClick(
                        SensorsEventTracker.loginPage,"登录","验证码登录","登录成功","");
            }else if(1==funcFlag) {//密码登录

                // Moves the submitted name to the front of the list. For example sAccounts "b;a;c"
                // with sAccount "a": ";a" is removed to give "b;c", and since ";b;c;" has no ";a;"
                // the result is "a;b;c". When "a" is already first, as in "a;b;c", there is no
                // ";a" to remove, ";a;b;c;" already contains ";a;", and the string is left
                // unchanged.
                if (TextUtils.isEmpty(sAccounts)) {
                    sAccounts = sAccount;
                } else {
                    String acnt = ";" + sAccount;
                    if (sAccounts.contains(acnt)) {
                        sAccounts = sAccounts.replace(acnt, "");
                    }
                    if (!(";" + sAccounts + ";").contains(";" + sAccount + ";")) {
                        sAccounts = sAccount + ";" + sAccounts;
                    }
                }
                // The whole list is saved encrypted before routing, so the name is remembered even
                // if loginAction finishes this screen.
                PreferenceUtils.putToFile(this, "Acc","accs",DesCipher.encrypt3DES(sAccounts));
                UserAccount account = (UserAccount) res.data;
                loginAction(account);
                SensorsEventTracker.getInstance().trackLoginButtonClick(
                        SensorsEventTracker.loginPage,"登录",
                        "密码登录","登录成功","");
            }
        }else{
            // On a failed code request, any running countdown is stopped and the button is reset
            // so the user can try again at once.
            if (funcFlag == 56) {//获取短信验证码失败
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                tvGetCode1.setText("获取验证码");
                tvGetCode1.setEnabled(true);
            }else if(57==funcFlag){
                SensorsEventTracker.getInstance().trackLoginButtonClick(
                        SensorsEventTracker.loginPage,"登录","验证码登录","登录失败",res.msg);
            }else if(1==funcFlag){
                SensorsEventTracker.getInstance().trackLoginButtonClick(
                        SensorsEventTracker.loginPage,"登录","密码登录","登录失败",res.msg);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Push is stopped and the voice announcement service is sent a "stop" action each time
        // this screen comes to the front. The resume time is then recorded for the dwell-time
        // count in onPause.
        JPushInterface.stopPush(this);
        //停止语音播报服务
        Intent intent = new Intent(this, VoiceAnnounceService.class);
        intent.putExtra("action","stop");
        startService(intent);
        resumeTime = System.currentTimeMillis();
        SensorsEventTracker.getInstance().trackPageShowWithType(SensorsEventTracker.loginPage,"密码登录");
    }

    @PermissionYes(300)
    private void getPermissionYes(List<String> grantedPermissions) {
        // 申请的权限全部允许的回调。
    }

    @PermissionNo(300)
    private void getPermissionNo(List<String> deniedPermissions) {

    }
}
