/*
 * Launch screen that makes the user accept the privacy terms on first use and then routes to the
 * next screen after a short delay. On first use the terms dialog appears. Accepting it turns on
 * the push and analytics SDKs, stores consent and routes after 200 ms. Refusing it opens a second
 * confirmation, and refusing that one exits the process. Once consent is stored, routing starts
 * after 900 ms, and version-check responses save update-tip flags and may show an update dialog
 * before routing the same way.
 */
package com.bratelio.cashier.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.jiguang.api.utils.JCollectionAuth;

import com.generic_oem.cashier.R;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.bratelio.cashier.Applict;
import com.bratelio.cashier.bean.ResponseBean;
import com.bratelio.cashier.bean.VersionInfo;
import com.bratelio.cashier.bean.UserInfo;
import com.bratelio.cashier.ui.fragment.WebFrg;
import com.bratelio.cashier.utils.DlgUtils;
import com.bratelio.cashier.utils.PreferenceUtils;
import com.bratelio.cashier.utils.StatusBarUtils;

import api.ApiConfig;

import listener.UpdateDialogListener;

import org.xutils.ex.HttpException;
import org.xutils.view.annotation.ContentView;

/**
 * splash启动页，做等待展示使用
 */
@ContentView(R.layout.act_splash)
public class SplashAct extends BaseActivity {
	/**
	 * Carries the delayed routing runnable posted by startIndex; onDestroy clears it.
	 */
	Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtils.setStatusBarDarkMode(this);
		// The "userAgreement" flag stays true until consent is given, and true is also the default
		// when the key is absent, so a fresh install always gets the terms dialog; both accept
		// handlers write false.
		if (PreferenceUtils.getBooleanFromFile(this, "application", "userAgreement", true)) {
			showTK();
		} else {
			begin();
		}
	}

	@Override
	protected void onDestroy() {
		// Drops any routing runnable still waiting, so a destroyed splash neither starts the next
		// screen nor calls finish afterwards.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void begin() {
		// 900 ms is the plain splash wait used when no consent dialog was needed.
		startIndex(900);
	}

	@Override
	public void onReqFailure(int reqcode, HttpException error, String msg) {
		// A failed request never blocks startup; routing continues as if no update existed.
		begin();
	}

	@Override
	public void onReqSuccess(int reqcode, ResponseBean result) {
		// A response that is not a success with data clears the update-tip flag, so a tip stored
		// on an earlier launch is not shown again.
		if (result.reqSuccess() && result.data != null) {
			VersionInfo data = (VersionInfo) result.data;
			if (data != null) {
				if (data.hasUpdate) {
					// Both the show flag and the whole version info, serialized to JSON, go into
					// the "setting" file for reading outside this screen.
					PreferenceUtils.putToFile(this, "setting", "SP_FILE_NAME_SETTING_UPDATE_TIP_SHOW_KEY", true);
					PreferenceUtils.putToFile(this, "setting", "SP_FILE_NAME_SETTING_UPDATE_TIP_ALL_DATA_KEY", new Gson().toJson(data));
					// For a forced or front-pop update, routing waits until the dialog reports
					// download or close.
					if (data.force || data.frontPopFlag) {
						DlgUtils.showUpdateDialog(this, data, new UpdateDialogListener() {
							@Override
							public void onDownload() {
								begin();
							}

							@Override
							public void onClose() {
								begin();
							}
						});
					} else {
						// An optional update without a front popup only records the tip and routes
						// at once.
						begin();
					}
				} else {
					PreferenceUtils.putToFile(this, "setting", "SP_FILE_NAME_SETTING_UPDATE_TIP_SHOW_KEY", false);
					begin();
				}
			} else {
				PreferenceUtils.putToFile(this, "setting", "SP_FILE_NAME_SETTING_UPDATE_TIP_SHOW_KEY", false);
				begin();
			}
		} else {
			PreferenceUtils.putToFile(this, "setting", "SP_FILE_NAME_SETTING_UPDATE_TIP_SHOW_KEY", false);
			begin();
		}
	}

	/**
	 * 拒绝隐私政策后再次确认的弹窗
	 */
	private void showConfirm() {
		// Shown only after the user refuses in showTK; unlike that dialog, it sets its title and
		// both button texts in code, and its refuse button ends the process instead of asking
		// again.
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
		View view = getLayoutInflater().inflate(R.layout.dialog_yszc2, null);
		TextView webView = view.findViewById(R.id.wv_ys);
		TextView tv_l = view.findViewById(R.id.tv_l);
		tv_l.setText("温馨提示");
		SpannableString spanString = new SpannableString("《隐私政策》");
		// Clicking the policy text opens AgreementAct without dismissing this dialog.
		ClickableSpan span = new ClickableSpan() {
			@Override
			@SensorsDataInstrumented
			public void onClick(@NonNull View widget) {
				startActivity(AgreementAct.class);
				SensorsDataAutoTrackHelper.trackViewOnClick(widget);
			}

			@Override
			public void updateDrawState(@NonNull TextPaint ds) {
				super.updateDrawState(ds);
				// The underline is turned off; the blue colour comes from the ForegroundColorSpan
				// applied over the same range.
				ds.setUnderlineText(false);
			}
		};
		//设置文本的点击事件
		spanString.setSpan(span, 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#1677ff")), 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		webView.setText("　　若您不同意");
		webView.append(spanString);
		webView.append("，我们将无法为您提供完整的产品和服务，请您同意以上协议后再开始使用云易付APP。\n　　云易付仅会将您的信息用于提供服务和完善体验，我们将会按照相关法律法规全力保证您的信息安全。");
		//LinkMovementMethod:设置内容显示为超链接形式,可点击
		webView.setMovementMethod(LinkMovementMethod.getInstance());
		TextView btnAgressPriPolicy = view.findViewById(R.id.btn_confirm);
		btnAgressPriPolicy.setText("同意并继续使用");
		TextView btnRefusePriPolicy = view.findViewById(R.id.btn_cancel);
		btnRefusePriPolicy.setText("拒绝");
		builder.setView(view);
		// 点击返回和dialog外部区域都无法关闭dialog
		builder.setCancelable(false);
		AlertDialog dialog = builder.create();
		btnAgressPriPolicy.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				dialog.dismiss();
				//同意用户协议
				JCollectionAuth.setAuth(SplashAct.this, true);
				// 开启用户数据收集（同意隐私政策）
				SensorsDataAPI.sharedInstance().enableNetworkRequest(true);
				SensorsDataAPI.sharedInstance().enableDataCollect();
				// 设置用户同意标识
				PreferenceUtils.putToFile(SplashAct.this, "application", "userAgreement", false);
				//初始化极光推送
				Applict.inst().initJPushInterface();
				// Routes after 200 ms instead of the 900 ms used without a dialog; because
				// userAgreement is now false, later launches skip the dialog.
				startIndex(200);
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		btnRefusePriPolicy.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				//点击取消关闭应用
				System.exit(0);
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		dialog.show();
	}

	/**
	 * 展示用户协议信息弹窗
	 */
	private void showTK() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
		// Uses dialog_yszc, whose title and button texts come from the layout, while showConfirm
		// sets them in code.
		View view = getLayoutInflater().inflate(R.layout.dialog_yszc, null);
		TextView webView = view.findViewById(R.id.wv_ys);
		SpannableString spanString = new SpannableString("《隐私政策》");
		ClickableSpan span = new ClickableSpan() {
			@Override
			@SensorsDataInstrumented
			public void onClick(@NonNull View widget) {
				startActivity(AgreementAct.class);
				SensorsDataAutoTrackHelper.trackViewOnClick(widget);
			}

			@Override
			public void updateDrawState(@NonNull TextPaint ds) {
				super.updateDrawState(ds);
				ds.setUnderlineText(false);
			}
		};
		//设置文本的点击事件
		spanString.setSpan(span, 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#1677ff")), 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		webView.setText("　　欢迎您使用云易付APP！我们非常重视您的隐私保护和个人信息保护，请您充分阅读并理解");
		webView.append(spanString);
		webView.append("\n\n 　　如您同意,请点击“同意”接受我们的服务");
		//LinkMovementMethod:设置内容显示为超链接形式,可点击
		webView.setMovementMethod(LinkMovementMethod.getInstance());
		TextView btnAgressPriPolicy = view.findViewById(R.id.btn_confirm);
		TextView btnRefusePriPolicy = view.findViewById(R.id.btn_cancel);
		builder.setView(view);
		//点击返回和dialog外部区域都无法关闭dialog
		builder.setCancelable(false);
		AlertDialog dialog = builder.create();
		btnAgressPriPolicy.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				dialog.dismiss();
				//同意用户协议
				JCollectionAuth.setAuth(SplashAct.this, true);
				// 开启用户数据收集（同意隐私政策）
				SensorsDataAPI.sharedInstance().enableNetworkRequest(true);
				SensorsDataAPI.sharedInstance().enableDataCollect();
				// 设置用户同意标识
				PreferenceUtils.putToFile(SplashAct.this, "application", "userAgreement", false);
				//初始化极光推送
				Applict.inst().initJPushInterface();
				startIndex(200);
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		btnRefusePriPolicy.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				//不授权极光数据采集
				JCollectionAuth.setAuth(SplashAct.this, false);
				//不同意用户协议
				dialog.dismiss();
				// Refusing here does not exit; it only swaps to the confirmation dialog.
				showConfirm();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		dialog.show();
	}

	/**
	 * After waitTime ms, picks exactly one target and then always finishes the splash, so Back
	 * does not return to it.
	 */
	private void startIndex(int waitTime) {
		mHandler.postDelayed(() -> {
			// The "guide" flag defaults to true, so until something stores false every launch goes
			// to WelcomeAct with frm set to 1.
			if (PreferenceUtils.getBooleanFromFile(this,
					"application",
					"guide", true)) {
				Intent intent = new Intent(this,
						WelcomeAct.class);
				intent.putExtra("frm", 1);
				startActivity(intent);
			} else {
				UserInfo user = Applict.inst().getUserInfo();
				if (user == null) {
					startActivity(LoginAct.class);
				} else if (!"00".equals(user.firstLogin)) {
					startActivity(MainAct.class);
				} else {
					FrgActivity.start(this, WebFrg.class.getName(),
							WebFrg.setBundle(ApiConfig.UrlConstants.FIRST_LOGIN_URL),
							true, false);
				}
			}
			finish();
		}, waitTime);
	}
}
