/*
 * Shows a guide for keeping the app running in the background on the current phone brand. It has a
 * banner of guide images and steps, rows that open system settings pages, and a button that hands
 * work to SmartService. initView sets up the banner and relabels rows for two brand names, and
 * setEvents wires the row clicks. onClick opens a settings page and records a tracking event with
 * the brand. onResume refreshes the battery-optimization row and the last-optimize text. After
 * request code 111 grants overlay permission, createWindowDialog shows a 30-second progress
 * overlay, which onDestroy removes if it is still attached.
 */
package com.bratelio.cashier.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.generic_oem.cashier.R;
import com.bratelio.cashier.service.SmartService;
import com.bratelio.cashier.utils.DlgUtils;
import com.bratelio.cashier.utils.PreferenceUtils;
import com.bratelio.cashier.utils.SensorsEventTracker;
import com.bratelio.cashier.utils.PhoneBrandHelper;
import com.youth.banner.Banner;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import com.youth.banner.loader.ImageLoader;

//保活解决办法
@ContentView(R.layout.frg_keepalive_solution)
public class KeepAliveSolutionFrg extends SingleFrg {
    @ViewInject(R.id.banner_solution)
    Banner bannerSoluton;
    @ViewInject(R.id.rl_setting_autolancher)
    View viewSet1;
    @ViewInject(R.id.rl_setting_power_saving_mode)
    View viewSet2;
    @ViewInject(R.id.rl_setting_power_consumption_protection)
    View viewSet3;
    @ViewInject(R.id.rl_setting_battery_optimization)
    View viewSet4;
    @ViewInject(R.id.tv_hint_setting_power_saving_mode)
    TextView tvHintPowerSavingMode;
    @ViewInject(R.id.tv_lable_setting_power_saving_mode)
    TextView tvLablePowerSavingMode;
    @ViewInject(R.id.tv_title3)
    TextView tvTitle3;
    @ViewInject(R.id.tv_lable3)
    TextView tvLable3;
    @ViewInject(R.id.rl_setting_donot_disturb)
    View viewSet5;
    @ViewInject(R.id.btn_znyh)
    Button mBtnZnyh;//智能优化
    @ViewInject(R.id.tv_optimize_time)
    TextView tvOptimizeTime;
    @ViewInject(R.id.tv_operation_guide)
    TextView tvOperationGuide;

    /**
     * Set in initView from PhoneBrandHelper and compared against "小米" and "Vivo" to choose labels
     * and tracking names; it may be empty, which getFormatBrandName covers.
     */
    String brandName;

    /**
     * The timer, overlay view and manager are shared by createWindowDialog and onDestroy; a
     * non-null mOverlayView means the overlay is still attached to the window manager.
     */
    private CountDownTimer mOverlayTimer;
    private View mOverlayView;
    private WindowManager mOverlayManager;

    @Override
    public void initView() {
        super.initView();
        brandName = PhoneBrandHelper.getBrandName();
        setTitle(brandName + "手机解决办法");
        bannerSoluton.setBannerStyle(4);
        bannerSoluton.setBannerTitles(PhoneBrandHelper.getLockGuideSteps());
        // The loader casts each path to Integer, so the image list must hold drawable resource
        // ids; any other element type throws ClassCastException when displayed.
        bannerSoluton.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                imageView.setImageResource((Integer) path);
            }
        });
        //设置图片集合
        bannerSoluton.setImages(PhoneBrandHelper.getLockGuideImages());
        bannerSoluton.start();
        // Only these two brand names change the labels; every other brand keeps the layout's
        // default texts and visibility.
        if ("小米".equals(brandName)) {
            tvLablePowerSavingMode.setText("手机省电策略");
            tvHintPowerSavingMode.setText("请调整为“无限制”状态");
        } else if ("Vivo".equals(brandName)) {
            tvLablePowerSavingMode.setText("手机高耗电");
            tvHintPowerSavingMode.setText("请调整为“允许”状态");
            viewSet3.setVisibility(View.VISIBLE);
            viewSet5.setVisibility(View.VISIBLE);
            tvTitle3.setText("通知锁屏");
            tvLable3.setText("请调整为“允许”状态");
            // viewSet5 is not in the setEvents list, so it gets a click listener only here, on
            // Vivo.
            setOnClickListeners(viewSet5);
        }

    }


    @Override
    @RequiresApi(api = 23)
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Re-checks the overlay permission on return, and the progress overlay is created only if
        // the user granted it.
        if (requestCode == 111) {
            boolean enable = Settings.canDrawOverlays(getActivity());
            if (enable) {
                createWindowDialog();
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(int viewId) {
        super.onClick(viewId);
        // Each row opens a settings page through PhoneBrandHelper, then logs a click event with
        // the formatted brand and a name for the row.
        switch (viewId) {
            case R.id.rl_setting_battery_optimization:
                PhoneBrandHelper.requestIgnoreBattery(mActivity);
                SensorsEventTracker.getInstance().trackButtonClickTypeMod(SensorsEventTracker.solutionPage,
                        "操作指引", getFormatBrandName(brandName), "电池优化");
                break;
            case R.id.rl_setting_autolancher:
                PhoneBrandHelper.tryJumpToSetting(mActivity);
                SensorsEventTracker.getInstance().trackButtonClickTypeMod(SensorsEventTracker.solutionPage,
                        "操作指引", getFormatBrandName(brandName), "自启动");
                break;
            case R.id.rl_setting_power_saving_mode:
                PhoneBrandHelper.jumpToPowerSetting(mActivity);
                if ("小米".equals(brandName)) {
                    SensorsEventTracker.getInstance().trackButtonClickTypeMod(SensorsEventTracker.solutionPage,
                            "操作指引", getFormatBrandName(brandName), "手机省电策略");
                } else if ("Vivo".equals(brandName)) {
                    SensorsEventTracker.getInstance().trackButtonClickTypeMod(SensorsEventTracker.solutionPage,
                            "操作指引", getFormatBrandName(brandName), "手机高耗电");
                } else {
                    SensorsEventTracker.getInstance().trackButtonClickTypeMod(SensorsEventTracker.solutionPage,
                            "操作指引", getFormatBrandName(brandName), "手机省电模式");
                }
                break;
            case R.id.rl_setting_power_consumption_protection:
                PhoneBrandHelper.jumpToAutoStartSetting(mActivity);
                // Logs tvTitle3's current text as the row name, which is "通知锁屏" once initView has
                // run on Vivo.
                SensorsEventTracker.getInstance().trackButtonClickTypeMod(SensorsEventTracker.solutionPage,
                        "操作指引", getFormatBrandName(brandName), tvTitle3.getText().toString());
                break;
            case R.id.rl_setting_donot_disturb:
                PhoneBrandHelper.jumpToBackgroundSetting(mActivity);
                SensorsEventTracker.getInstance().trackButtonClickTypeMod(SensorsEventTracker.solutionPage,
                        "操作指引", getFormatBrandName(brandName), "手机勿扰模式");
                break;
            case R.id.btn_znyh:
                // If the service reports it is not started, a guide dialog opens the system
                // accessibility settings; otherwise the work starts at once.
                if (!SmartService.isStart()) {
                    DlgUtils.showGuideDialog(getActivity(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                        }
                    });
                } else {
                    beginOptimize();
                }
                break;
            case R.id.tv_operation_guide:
                PhoneBrandHelper.openWebGuide(mActivity);
                SensorsEventTracker.getInstance().trackButtonClickWithType(SensorsEventTracker.solutionPage,
                        "操作指引", getFormatBrandName(brandName));
                break;
        }

    }

    private void beginOptimize() {
        // Reached only after SmartService.isStart() returned true in onClick, and it calls the
        // static mService instance directly.
        SmartService.mService.startWorkTask();
    }

    @SuppressLint("ResourceType")
    private void createWindowDialog() {
        final WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // API 26 and above use TYPE_APPLICATION_OVERLAY. Anything below 26 uses
        // TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= 26) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // FLAG_NOT_TOUCH_MODAL lets touches outside the overlay pass to the windows behind it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        final View rootView = getActivity().getLayoutInflater().inflate(R.layout.view_progress_smart, null);
        windowManager.addView(rootView, layoutParams);
        mOverlayManager = windowManager;
        mOverlayView = rootView;

        final ProgressBar progressBar = rootView.findViewById(R.id.progress_bar);
        // Max 30 with a 30000 ms timer ticking every 1000 ms makes progress equal the whole
        // seconds left, so 12,400 ms left shows 12; setProgress(1) only covers the moment before
        // the first tick.
        progressBar.setMax(30);
        progressBar.setProgress(1);
        mOverlayTimer = new CountDownTimer(30000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                progressBar.setProgress((int) (millisUntilFinished / 1000));
                // Re-applies the same layout params on each tick so the window manager relayouts
                // the overlay.
                windowManager.updateViewLayout(rootView, layoutParams);
            }

            @Override
            public void onFinish() {
                // The overlay is removed here after 30 s, or earlier in onDestroy if the fragment
                // is destroyed first.
                windowManager.removeView(rootView);
                // Clearing the field tells onDestroy the view is already removed, so it is not
                // removed a second time.
                mOverlayView = null;
            }
        }.start();
    }

    private String getFormatBrandName(String brandName) {
        // A null or empty brand is reported as "其他Android" in every tracking call.
        return TextUtils.isEmpty(brandName) ? "其他Android" : brandName;
    }


    @Override
    public void onPause() {
        super.onPause();
        bannerSoluton.stopAutoPlay();
        // Auto-play stops while the page is hidden, and the time spent on the page (length_time)
        // is tracked on each pause.
        SensorsEventTracker.getInstance().trackPageLength(SensorsEventTracker.solutionPage, length_time);
    }

    @Override
    public void onResume() {
        super.onResume();
        bannerSoluton.startAutoPlay();
        // Checked on every resume because the user may have changed the battery setting in the
        // system page opened from this screen.
        showBatteryOptimization();
        String optDate = PreferenceUtils.getStringDefault(getContext(), "optimize_time");
        // With no "optimize_time" preference saved, the text asks the user to optimize now;
        // otherwise it shows the saved time in the success color.
        if (TextUtils.isEmpty(optDate)) {
            tvOptimizeTime.setText("建议立即优化");
            tvOptimizeTime.setTextColor(getColor(R.color.tpisColor));
        } else {
            tvOptimizeTime.setText(getString(R.string.str_optimize_time, optDate));
            tvOptimizeTime.setTextColor(getColor(R.color.optimize_success_color));
        }

        SensorsEventTracker.getInstance().trackPageShowWithTypePrepage(SensorsEventTracker.solutionPage, getFormatBrandName(brandName), SensorsEventTracker.broadcastManagePage);
    }

    @Override
    public void onDestroy() {
        // The timer is cancelled first so onFinish cannot fire after the fragment is gone, and
        // removeViewImmediate detaches an overlay that is still shown.
        if (mOverlayTimer != null) {
            mOverlayTimer.cancel();
        }
        if (mOverlayView != null) {
            mOverlayManager.removeViewImmediate(mOverlayView);
            mOverlayView = null;
        }
        super.onDestroy();
    }

    @Override
    public void setEvents() {
        super.setEvents();
        // viewSet5 is left out on purpose of this list; initView registers it only on Vivo.
        setOnClickListeners(tvOperationGuide, viewSet1, viewSet2, viewSet3, viewSet4, mBtnZnyh);
    }

    void showBatteryOptimization() {
        PowerManager pManager = (PowerManager) mActivity.getSystemService(Context.POWER_SERVICE);
        // isIgnoringBatteryOptimizations needs API 23; below that the row keeps the visibility set
        // in its layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean ignoring = pManager.isIgnoringBatteryOptimizations(mActivity.getPackageName());
            viewSet4.setVisibility(ignoring ? View.GONE : View.VISIBLE);
        }
    }

}
