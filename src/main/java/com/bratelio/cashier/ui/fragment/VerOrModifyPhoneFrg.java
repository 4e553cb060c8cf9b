/*
 * Runs a two-step phone number change: step one verifies the current number with an SMS code, and
 * step two sends a code to a new number and submits the change. initView picks the step from the
 * fragment arguments. The send-code and confirm buttons build JSON bodies and post them under
 * numeric request ids, and onReqSuccess routes each reply by that id. A successful step-one check
 * reopens this same fragment as step two with the user and the returned check code, then finishes
 * the current activity. Sending a code can be interrupted by an image-code dialog or by a continue
 * prompt, and both call getVerCode again.
 */
package com.bratelio.cashier.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.generic_oem.cashier.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.bratelio.cashier.Applict;
import com.bratelio.cashier.bean.CheckCode;
import com.bratelio.cashier.bean.ManagerContactBean;
import com.bratelio.cashier.bean.ResponseBean;
import com.bratelio.cashier.bean.UserInfo;
import com.bratelio.cashier.ui.activity.FrgActivity;
import com.bratelio.cashier.utils.DensityUtils;
import com.bratelio.cashier.utils.DlgUtils;
import com.bratelio.cashier.utils.PhoneUtil;
import com.bratelio.cashier.utils.SmsCountdown;
import com.bratelio.cashier.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.frg_modify_ver_phone)
public class VerOrModifyPhoneFrg extends SingleFrg {

    @ViewInject(R.id.btn_vercode)
    Button btnVerCode;
    @ViewInject(R.id.btn_confirm)
    Button btnConfirm;
    @ViewInject(R.id.edt_phone)
    EditText edtPhone;
    @ViewInject(R.id.edt_vercode)
    EditText edtVerCode;
    @ViewInject(R.id.tv_oriphone)
    TextView tvOriphone;
    @ViewInject(R.id.tv_oriphone_noable)
    TextView tvPhoneNoAble;
    @ViewInject(R.id.ll2)
    View layoutOriPhone;

    UserInfo mUser;
    String sPhone1;
    String checkedCode;
    /**
     * continueMdy keeps a confirmed continue, so a later image-code retry resends with the flag
     * still set.
     */
    int continueMdy, fromStep;//是否继续修改；fromStep: 1第一步进入，0第二步进入
    /**
     * Holds the image-code dialog so that a successful resend can dismiss it.
     */
    AlertDialog aldg;

    /**
     * The caller must first copy the phone field into sPhone1. Step one posts id 42 with only the
     * phone and the image code. Step two posts id 44, which adds the user id, the merchant type
     * under two keys, the continue flag and the step-one check code. An empty code means no image
     * code has been entered yet.
     */
    private void getVerCode(String code, int isMdy) {
        if (PhoneUtil.isValidPhone(sPhone1)) {
            JSONObject jsonObject = new JSONObject();
            if(fromStep==1){
                try {
                    jsonObject.put("phone", sPhone1);
                    jsonObject.put("imgCode", code);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                post(42, jsonObject);
            }else{
                try {
                    jsonObject.put("phone", sPhone1);
                    jsonObject.put("imgCode", code);
                    jsonObject.put("usrId", mUser.userId);
                    jsonObject.put("mecAuthStatus", mUser.merchantType);
                    jsonObject.put("userType", mUser.merchantType);
                    jsonObject.put("isContinue", isMdy);
                    jsonObject.put("checkCode", checkedCode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                post(44, jsonObject);
            }

        } else {
            ToastUtils.showCenterToast("请输入正确的手机号");
        }

    }

    @Override
    public void initView() {
        super.initView();
        Bundle bd = getArguments();
        // Any other case expects fragment_extra to hold the UserInfo and fragment_extra2 the check
        // code from step 1. A page (openPageFromClass) hands the 1 over as text.
        if (bd != null&&"1".equals(String.valueOf(bd.get("fragment_extra")))) {
            fromStep=1;
            setTitle("验证原手机号");
            layoutOriPhone.setVisibility(View.VISIBLE);
            mUser = Applict.inst().getUserInfo();
            tvOriphone.setText("原手机号: " + mUser.mobile);
            edtPhone.setHint("请输入原手机号");
            btnConfirm.setText("下一步");
        } else {
            // Step two moves the ll3 block down by 10dp and reads the user and the step-one check
            // code from the arguments, not from the app's stored user.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v(R.id.ll3).getLayoutParams();
            lp.setMargins(0, DensityUtils.dp2px(getContext(), 10.0F), 0, 0);
            setTitle("新手机号");
            mUser = (UserInfo) bd.getSerializable("fragment_extra");
            checkedCode=bd.getString("fragment_extra2");
        }
    }

    @Override
    public void onClick(int id) {
        super.onClick(id);
        switch (id) {
            case R.id.btn_vercode:
                sPhone1 = edtPhone.getText().toString();
                // A send always starts with an empty image code and no continue flag; the server
                // reply decides whether either one is needed.
                getVerCode("", 0);
                break;
            case R.id.btn_confirm:
                sPhone1 = edtPhone.getText().toString();
                if (!PhoneUtil.isValidPhone(sPhone1)) {
                    ToastUtils.showCenterToast("请输入正确的手机号");
                    return;
                }
                String sVerCode = edtVerCode.getText().toString();
                // Codes shorter than six characters are rejected here; for example, "12345" shows
                // the toast and nothing is posted.
                if (TextUtils.isEmpty(sVerCode) || sVerCode.length() < 6) {
                    ToastUtils.showCenterToast("请输入正确的验证码");
                    return;
                }
                JSONObject jsonObject = new JSONObject();
                // Step one checks the code against the current number under id 41. Step two
                // submits the new number and its code with the user id under id 45.
                if (fromStep==1) {
                    try {
                        jsonObject.put("phone", sPhone1);
                        jsonObject.put("mesCode", sVerCode);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    post(41, jsonObject);
                } else {
                    try {
                        jsonObject.put("phone", sPhone1);
                        jsonObject.put("mesCode", sVerCode);
                        jsonObject.put("usrId", mUser.userId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    post(45, jsonObject);
                }
                break;
            case R.id.tv_oriphone_noable:
                // Merchant type "01" opens VerInfoFrg with the user and flag 1 and closes this
                // screen. Any other type only gets a prompt saying merchant certification is
                // required, and its buttons just log the click.
                if ("01".equals(mUser.merchantType)) {
                    Bundle bd = new Bundle();
                    bd.putSerializable("fragment_extra", mUser);
                    bd.putInt("fragment_extra1", 1);
                    FrgActivity.start(getActivity(), VerInfoFrg.class.getName(), bd);
                    getActivity().finish();
                } else {
                    DlgUtils.showConfirmCancelDialog(getActivity(), "需要完成商户认证", (dialog, which) -> {
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }, "取消", "去认证");

                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The countdown is a shared singleton that was started on btnVerCode, so it is stopped
        // when this fragment is destroyed.
        SmsCountdown.getInstance().stop();
    }

    @Override
    public void onReqSuccess(int id, ResponseBean resp) {
        super.onReqSuccess(id, resp);
        if (resp.reqSuccess()) {
            // A code was sent: any image-code dialog is closed, confirm is enabled, the server
            // message is shown and the resend countdown starts on the button.
            if (42 == id || 44 == id) {
                if (aldg != null)
                    aldg.dismiss();
                btnConfirm.setEnabled(true);
                ToastUtils.showCenterToast(resp.msg);
                SmsCountdown.getInstance().start(btnVerCode);
            } else if (41 == id) {
                ToastUtils.showTextToast("验证成功");
                Bundle bd = new Bundle();
                bd.putSerializable("fragment_extra", mUser);
                // Here fragment_extra holds the UserInfo, so its string form is not "1" and the
                // new instance opens as step two; initView does not read fragment_extra1.
                bd.putSerializable("fragment_extra1", 0);
                // The check code from step one goes to step two, which sends it back in its id 44
                // request.
                bd.putSerializable("fragment_extra2", ((CheckCode) resp.data).checkCode);
                FrgActivity.start(getActivity(), VerOrModifyPhoneFrg.class.getName(), bd);
                mActivity.finish();
            } else if (45 == id) {
                String sText = "修改手机号成功";
                // When a token is present, the user stays signed in: the new number is stored
                // masked and pushed to the web side, so 13812345678 becomes 138****5678. Without a
                // token, the dialog asks the user to sign in with the new number instead.
                if (!TextUtils.isEmpty(mUser.token)) {
                    mUser.mobile = sPhone1.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
                    Applict.inst().setUser(mUser);
                    Applict.inst().updateToWebUserInfo(new String[]{"mobile"}, mUser.mobile);
                } else {
                    sText = sText + ",请用新手机号登录";
                }
                DlgUtils.showInfoConfirmDialog(mActivity, (dialog, which) -> {
                    mActivity.finish();
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }, sText);
            }
        } else {
            if (42 == id || 44 == id) {
                if ("3333".equals(resp.code)) {//需要图片验证码

                    // The dialog passes the entered image code to onResult, and a resultCode of 0
                    // resends with that code and the continue flag kept earlier.
                    aldg = DlgUtils.showImageVerCodeDialog(getActivity(), mUser.userId, new DlgUtils.DialogResultListener() {
                        @Override
                        public void onResult(Object param1, int resultCode) {
                            if (resultCode == 0) {
                                getVerCode((String) param1, continueMdy);
                            }
                        }
                    }, 43, ((ManagerContactBean) resp.data).img);
                } else if ("U0001".equals(resp.code)) {
                    // U0001 asks whether to continue. The button reported as 0 sets continueMdy
                    // and resends with the flag set, so later image-code retries keep it too.
                    DlgUtils.showConfirmCancelDialog(getActivity(), resp.msg, (dialog, which) -> {
                        if (which == 0) {
                            continueMdy = 1;
                            getVerCode("", 1);
                        }
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }, "取消", "继续");
                } else
                    ToastUtils.showCenterToast(resp.msg);
            }

        }
    }
}
