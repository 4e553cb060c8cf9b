/*
 * Builds and shows the cashier's dialogs from static methods. Each method inflates a layout under
 * a themed AlertDialog.Builder, fills in text or images, wires the buttons, shows the dialog and
 * returns it. Button handlers mostly follow one pattern: call the caller's listener with a which
 * code (0 for confirm and 1 for cancel in most dialogs), dismiss, then record the click with
 * SensorsData. Several methods also store their dialog in the static currentDialog, and their
 * handlers read that field at click time. showImageChooserDialog and showUpdateDialog return the
 * stored dialog instead of building a new one when it was created for the same activity.
 */
package com.bratelio.cashier.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.generic_oem.cashier.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.bratelio.cashier.bean.ManagerContactBean;
import com.bratelio.cashier.bean.MessageItem;
import com.bratelio.cashier.bean.PopWindowBean;
import com.bratelio.cashier.bean.ResponseBean;
import com.bratelio.cashier.bean.VersionInfo;
import com.bratelio.cashier.infs.BillRequestHelper;
import com.bratelio.cashier.widget.KeyboardUtil;
import com.bratelio.cashier.widget.LoadingDialog;
import com.bratelio.cashier.widget.MyKeyBoardView;
import com.bratelio.cashier.widget.PwdInputView;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.HttpException;

import callback.ResponseCallback;
import listener.UpdateDialogListener;
import com.youth.banner.loader.ImageLoader;

public class DlgUtils {
    /**
     * Holds the last dialog stored by any method that assigns it, shared across all activities and
     * never cleared in this class. Handlers that dismiss currentDialog act on whatever it holds at
     * the moment of the tap.
     */
    static AlertDialog currentDialog;



    /**
     * Shows a non-cancelable guide carousel that loops. Six pages are built: page 0 loads the same
     * image as page 4, and page 5 inflates the same layout as page 1. Settling on either edge page
     * therefore jumps without animation to its twin. The know button calls the optional listener
     * and then dismisses.
     */
    public static AlertDialog showGuideDialog(Activity activity, View.OnClickListener listener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogTheme);
        final View view = activity.getLayoutInflater().inflate(R.layout.view_global_dialog, new FrameLayout(activity));
        final TextView knowView = view.findViewById(R.id.btn_know);
        final ViewPager viewPager = view.findViewById(R.id.viewPager);
        final LinearLayout indicatorContainer = view.findViewById(R.id.indicator_container);
        final List<View> pageList = new ArrayList<>();
        ImageView imageView1 = new ImageView(activity);
        // Glide loads each drawable asynchronously into its page view.
        Glide.with(activity).load(R.drawable.guide_3).into(imageView1);
        pageList.add(imageView1);
        View actView = activity.getLayoutInflater().inflate(R.layout.operation_guide_one, new FrameLayout(activity));
        pageList.add(actView);
        ImageView imageView2 = new ImageView(activity);
        Glide.with(activity).load(R.drawable.guide_1).into(imageView2);
        pageList.add(imageView2);
        ImageView imageView3 = new ImageView(activity);
        Glide.with(activity).load(R.drawable.guide_2).into(imageView3);
        pageList.add(imageView3);
        ImageView imageView4 = new ImageView(activity);
        Glide.with(activity).load(R.drawable.guide_3).into(imageView4);
        pageList.add(imageView4);
        View otherView = activity.getLayoutInflater().inflate(R.layout.operation_guide_one, null);
        pageList.add(otherView);
        // With an offscreen limit of 1, one page on each side stays attached. destroyItem only
        // detaches views, which remain in pageList and are re-added by instantiateItem.
        viewPager.setOffscreenPageLimit(1);
        // The pages are the prebuilt views themselves. instantiateItem adds the view at that
        // position and returns it as the key, and isViewFromObject compares keys by identity.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @Override
            public int getCount() {
                return pageList.size();
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View v = pageList.get(position);
                container.addView(v);
                return v;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        // Starts with indicator 0 disabled to mark the first real page, matching setCurrentItem(1)
        // below. Throughout this dialog, the disabled indicator marks the selected page.
        indicatorContainer.getChildAt(0).setEnabled(false);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Remembers the last selected page so the idle callback knows whether the pager rests
            // on an edge page.
            int currentPage;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // Indicator i is disabled for page i+1 and all others are enabled; for example,
                // page 3 disables indicator 2. On page 0 the index is -1, which matches no
                // indicator, so all stay enabled until the jump to page 4 reselects.
                for (int i = 0; i < indicatorContainer.getChildCount(); i++) {
                    if (position - 1 == i) {
                        indicatorContainer.getChildAt(i).setEnabled(false);
                    } else {
                        indicatorContainer.getChildAt(i).setEnabled(true);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Jumps only once scrolling has stopped, and without animation. Page 0 goes to
                // page 4 (size 6 minus 2), and page 5 goes to page 1.
                if (state == ViewPager.SCROLL_STATE_IDLE) {//闲置状态
                    if (currentPage == 0) {
                        currentPage = pageList.size() - 2;
                        viewPager.setCurrentItem(currentPage, false);
                    } else if (currentPage == pageList.size() - 1) {
                        currentPage = 1;
                        viewPager.setCurrentItem(currentPage, false);
                    }
                }
            }
        });
        // Opens on page 1, the first real page, so the user can also swipe back onto edge page 0.
        viewPager.setCurrentItem(1, false);
        builder.setView(view);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        // The know button is the only way out, because setCancelable(false) blocks both the back
        // key and outside taps.
        knowView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        dialog.show();
        // The window is read after show(), and its width is set to MATCH_PARENT so the dialog
        // spans the screen.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;

        window.setAttributes(layoutParams);
        return dialog;
    }

    /**
     * Shows a bottom dialog holding the caller's adapter in a vertical list. It is stretched to
     * screen width and stored in currentDialog, and its close icon dismisses it only while it is
     * showing.
     */
    public static AlertDialog showReturnSettingDialog(Activity activity, RecyclerView.Adapter adapter) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.KeyBoardDialogTheme);
        final View view = activity.getLayoutInflater().inflate(R.layout.dialog_return_setting, new FrameLayout(activity));
        RecyclerView recycleView = view.findViewById(R.id.recycle_view);
        ImageView ivClose = view.findViewById(R.id.iv_close);
        recycleView.setLayoutManager(new LinearLayoutManager(activity));
        recycleView.setAdapter(adapter);
        builder.setView(view);
        // builder.show() creates and shows the dialog in one step, so the window read below
        // already exists.
        currentDialog = builder.show();
        Window window = currentDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ScreenUtil.getScreenWidth(activity);
        window.setAttributes(layoutParams);
        // The handler dismisses currentDialog as it is at click time, which is this dialog only if
        // no later method replaced it.
        ivClose.setOnClickListener(v -> {
            if (currentDialog.isShowing()) {
                currentDialog.dismiss();
            }

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        return currentDialog;
    }

    /**
     * 保存图片弹窗
     */
    public static AlertDialog showImageChooserDialog(Activity activity, View.OnClickListener onClickListener) {
        // Reuse path: if the stored dialog was created for this same activity, it is shown again
        // if hidden and returned without building anything. This happens whichever show method
        // stored it.
        if (currentDialog != null && currentDialog.getContext() == activity) {
            if (!currentDialog.isShowing()) {
                currentDialog.show();
            }
            return currentDialog;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogTheme);
        final View view = activity.getLayoutInflater().inflate(R.layout.dialog_image_chooser, new FrameLayout(activity));
        // The chooser layout is used for saving only: the album option is hidden and the
        // photograph button is relabelled.
        view.findViewById(R.id.btn_album).setVisibility(View.GONE);
        TextView photographBtn = view.findViewById(R.id.btn_photograph);
        photographBtn.setText("保存图片");
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        photographBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // onClickListener is called without a null check, so callers must pass one.
                onClickListener.onClick(v);
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Stored before show, so a later call for this activity takes the reuse path above.
        currentDialog = dialog;
        dialog.show();
        Window window = currentDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ScreenUtil.getScreenWidth(activity);
        window.setAttributes(layoutParams);
        return currentDialog;
    }

    /**
     * 分享弹窗
     *
     * @param activity 界面
     * @param url      分享地址
     * @return 生成的dialog
     */
    public static AlertDialog showShareDialog(Activity activity, String url) {
        // Returns null without showing anything when url is null or empty. Otherwise it shows a
        // bottom, full-width, non-cancelable share sheet. tvShareHy passes 0 and tvSharePyq passes
        // 1 to WeChatShare.shareWebpageToWx, and each then dismisses.
        if (TextUtils.isEmpty(url)) return null;
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogTheme);
        final View view = activity.getLayoutInflater().inflate(R.layout.dialog_shared, new FrameLayout(activity));
        final TextView tvShareHy = view.findViewById(R.id.tv_share_hy);
        final TextView tvSharePyq = view.findViewById(R.id.tv_share_pyq);
        // btnConfirm is bound to btn_cancel and only dismisses.
        final TextView btnConfirm = view.findViewById(R.id.btn_cancel);
        builder.setView(view);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        tvShareHy.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                WeChatShare.shareWebpageToWx(activity, 0, url);
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        tvSharePyq.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                WeChatShare.shareWebpageToWx(activity, 1, url);
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ScreenUtil.getScreenWidth(activity);
        window.setAttributes(layoutParams);
        return dialog;
    }

    /**
     * 显示自定义View
     */
    public static AlertDialog showInfoDialog(Activity activity, View view) {
        // Wraps a caller-supplied view in a non-cancelable frame whose confirm button only
        // dismisses.
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogTheme);
        final View dlgView = activity.getLayoutInflater().inflate(R.layout.dialog_show_info, new FrameLayout(activity));
        FrameLayout layoutContainer = dlgView.findViewById(R.id.dialog_container);
        TextView btnConfirm = dlgView.findViewById(R.id.btn_confirm);
        // The view is added as a child here, so it must not already have a parent; otherwise
        // addView throws IllegalStateException.
        layoutContainer.addView(view);
        builder.setView(dlgView);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * 软件升级弹窗
     *
     * @param activity 活动
     */
    public static AlertDialog showUpdateDialog(Activity activity, final VersionInfo updateBean, UpdateDialogListener listener) {
        // Same reuse check as showImageChooserDialog. When a stored dialog for this activity
        // exists, it is returned and updateBean and listener are ignored.
        if (currentDialog != null && currentDialog.getContext() == activity) {
            if (!currentDialog.isShowing()) {
                currentDialog.show();
            }

            return currentDialog;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogTheme);
        View dlgView = activity.getLayoutInflater().inflate(R.layout.dialog_update, new FrameLayout(activity));
        TextView tvTitle = dlgView.findViewById(R.id.tv_title);
        TextView tvContent = dlgView.findViewById(R.id.tv_content);
        View btnConfirm = dlgView.findViewById(R.id.btn_confirm);
        View btnCancel = dlgView.findViewById(R.id.btn_cancel);


        // The title is the version name prefixed with v, and the content is the info text.
        tvTitle.setText("v" + updateBean.vrsnName);
        tvContent.setText(updateBean.info);


        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // With no download URL, the confirm button acts as a close: it dismisses and calls
                // onClose.
                if (TextUtils.isEmpty(updateBean.downLoadeUrl)) {
                    currentDialog.dismiss();
                    listener.onClose();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                // The download starts before the dismiss. A forced update then opens a progress
                // dialog whose only button finishes the activity. An optional update shows a toast
                // and calls onDownload instead.
                ApkDownloader.download(activity, updateBean.downLoadeUrl, activity.getResources().getString(R.string.app_name));
                currentDialog.dismiss();

                if (updateBean.force) {
                    showDownloadProgressDialog(activity);
                } else {
                    ToastUtils.showContextToast(activity, "正在下载,请在通知栏查看进度~");
                    listener.onDownload();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);

            }
        });


        builder.setView(dlgView);
        // Back and outside taps are blocked, so a forced update leaves only the confirm button.
        builder.setCancelable(false);

        // The cancel button is shown and wired only for optional updates. For forced updates it
        // keeps the layout's default visibility and has no handler.
        if (!updateBean.force) {
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    listener.onClose();
                    currentDialog.dismiss();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
        // The handlers above dismiss currentDialog, which is assigned here before any click can
        // happen.
        currentDialog = builder.show();

        return currentDialog;
    }

    /**
     * Shows a non-cancelable progress message during a forced update. Its 关闭 button finishes the
     * hosting activity, which is the only way to leave it.
     */
    private static void showDownloadProgressDialog(Activity activity) {
        ProgressDialog progressDlg = new ProgressDialog(activity);
        progressDlg.setMessage("正在下载,请在通知栏查看进度~");
        progressDlg.setButton(DialogInterface.BUTTON_POSITIVE, "关闭", new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        progressDlg.setCancelable(false);
        progressDlg.show();
    }

    /**
     * Two-step refund password entry on a custom keyboard. The first complete entry is held, the
     * title asks for confirmation and the field is cleared. The second entry must match before the
     * listener receives the password, and the dialog is not dismissed on success here.
     */
    public static AlertDialog showPasswordDialog(String title, final Activity activity, final PwdInputView.PasswordListener listener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.KeyBoardDialogTheme);
        final View view = activity.getLayoutInflater().inflate(R.layout.dialog_pws_update, new FrameLayout(activity));

        MyKeyBoardView keyboardView = view.findViewById(R.id.keyboard_view);
        PwdInputView pswView = view.findViewById(R.id.pwdInputView);
        TextView tvTitle = view.findViewById(R.id.title);
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        final TextView tvErrorMsg = view.findViewById(R.id.tv_error_msg);
        final ImageView ivClose = view.findViewById(R.id.iv_close);

        // Slot 0 holds the first entry and slot 1 the confirmation. An empty slot 0 means the next
        // completion counts as a first entry.
        final String[] pwds = new String[]{"", ""};
        pswView.setOnPwdListener(new PwdInputView.PasswordListener() {
            @Override
            public void onPasswordComplete(String password) {
                if (TextUtils.isEmpty(pwds[0])) {
                    pwds[0] = password;
                    tvTitle.setText("请再次确认密码");
                    pswView.clear();
                } else {
                    pwds[1] = password;
                    // Example: entering 123456 then 123456 calls the listener with 123456.
                    // Entering 123456 then 654321 empties both slots, sets the new-password title,
                    // and shows the error message with the error background.
                    if (pwds[0].equals(pwds[1])) {
                        listener.onPasswordComplete(password);
                    } else {
                        tvTitle.setText("请输入新退款密码");
                        tvErrorMsg.setVisibility(View.VISIBLE);
                        pswView.setBackground(activity.getResources().getDrawable(R.drawable.shape_bg_input_pwd_error));
                        pwds[0] = pwds[1] = "";
                        pswView.clear();
                    }
                }
                LogUtils.logError(pwds.toString());
            }
        });


        KeyboardUtil keyboardUtil = new KeyboardUtil(activity, keyboardView);
        // Every key press goes through resetPwdInputError, so a shown mismatch error clears as
        // soon as the user types again.
        keyboardUtil.bindKeyListener(pswView, key -> resetPwdInputError(tvErrorMsg, pswView, activity, key));

        builder.setView(view);

        currentDialog = builder.show();
        // Outside taps are blocked, but back can still close the dialog because the builder stays
        // cancelable.
        currentDialog.setCanceledOnTouchOutside(false);
        Window window = currentDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ScreenUtil.getScreenWidth(activity);
        window.setAttributes(layoutParams);
        // The close icon dismisses currentDialog at click time, which is not necessarily the
        // dialog built here.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (currentDialog.isShowing()) {
                    currentDialog.dismiss();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        return currentDialog;
    }

    /**
     * 征询弹框
     */
    public static AlertDialog showAskDialog(Activity activity, String msg, DialogInterface.OnClickListener listener, String... buttons) {
        // Two-button question dialog. buttons[0] labels cancel and buttons[1] labels confirm;
        // missing labels keep the layout's text, and a null or empty msg shows as an empty string.
        // Confirm reports which 0, cancel reports 1, and both dismiss.
        if (TextUtils.isEmpty(msg)) msg = "";
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogTheme);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_ask, new FrameLayout(activity));
        final TextView tvMsg = view.findViewById(R.id.tv_msg);
        final TextView btnConfirm = view.findViewById(R.id.btn_confirm);
        if (buttons != null && buttons.length > 1) {
            btnConfirm.setText(buttons[1]);
        }

        final TextView btnCancel = view.findViewById(R.id.btn_cancel);
        if (buttons != null && buttons.length > 0) {
            btnCancel.setText(buttons[0]);
        }
        tvMsg.setText(msg);

        builder.setView(view);
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (listener != null) listener.onClick(dialog, 0);
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (listener != null) listener.onClick(dialog, 1);
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * 带图标的征询弹框
     * 取消 确认
     */
    public static AlertDialog showAskWithIconDialog(Activity activity, String title, String msg, DialogInterface.OnClickListener listener, int resInt, String... buttons) {
        // Like showAskDialog, plus a title with an icon, but buttons is indexed without checks. At
        // least two labels are required: buttons[0] for cancel and buttons[1] for confirm.
        if (TextUtils.isEmpty(msg)) msg = "";
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogTheme);
        View view = View.inflate(activity, R.layout.dialog_ask_withicon, new FrameLayout(activity));
        final TextView tvMsg = view.findViewById(R.id.tv_msg);
        final TextView tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.setText(title);
        // resInt fills the top slot of the relative compound drawables, so the icon is drawn above
        // the title text.
        tvTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(0, resInt, 0, 0);
        final TextView btnConfirm = view.findViewById(R.id.btn_confirm);
        btnConfirm.setText(buttons[1]);
        final TextView btnCancel = view.findViewById(R.id.btn_cancel);
        btnCancel.setText(buttons[0]);
        tvMsg.setText(msg);

        builder.setView(view);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (listener != null) listener.onClick(dialog, 0);
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (listener != null) listener.onClick(dialog, 1);
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        dialog.show();
        return dialog;
    }


    /**
     * 自动打印弹框
     */
    public static AlertDialog showAutoPrintDialog(final Activity activity) {
        // Non-cancelable notice whose single button only dismisses.
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogTheme);
        final View view = activity.getLayoutInflater().inflate(R.layout.dialog_auto_print, new FrameLayout(activity));
        final TextView tvConfirm = view.findViewById(R.id.btn_confirm);
        builder.setView(view);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);

            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * 显示大图
     */
    public static AlertDialog showBigImageDialog(Activity activity, int smallImageResId) {
        // Full-screen image viewer stored in currentDialog. The root is sized to the screen height
        // and the window to the screen width, and the drawable resource is loaded with Glide after
        // show.
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogTheme);
        final View view = activity.getLayoutInflater().inflate(R.layout.dialog_img_big, new FrameLayout(activity));
        final FrameLayout llRoot = view.findViewById(R.id.ll_root);
        ImageView ivBigImage = view.findViewById(R.id.iv_big_image);
        llRoot.getLayoutParams().height = ScreenUtil.getScreenHeight(activity);
        builder.setView(view);
        currentDialog = builder.show();
        currentDialog.setCanceledOnTouchOutside(true);
        Window window = currentDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ScreenUtil.getScreenWidth(activity);
        window.setAttributes(layoutParams);
        Glide.with(activity).load(smallImageResId).into(ivBigImage);
        // The image has its own click handler, so taps on it are consumed there and never reach
        // the root's dismiss handler.
        ivBigImage.setOnClickListener(v -> {

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // Tapping anywhere else on the root, or outside the dialog, closes the viewer.
        llRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (currentDialog.isShowing()) {
                    currentDialog.dismiss();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        return currentDialog;
    }

    /**
     * 隐藏密码错误提示
     */
    private static void resetPwdInputError(TextView resultView, PwdInputView passwordView, Activity activity, CharSequence key) {
        // The pressed key is not used. The method only clears a visible mismatch error and
        // restores the normal background, so later presses change nothing.
        if (resultView.getVisibility() == View.VISIBLE) {
            resultView.setVisibility(View.INVISIBLE);
            passwordView.setBackground(activity.getResources().getDrawable(R.drawable.shape_bg_input_pwd));
        }
    }

    /**
     * @param context 上下文
     */
    public static AlertDialog showLoadingDialog(Context context) {
        // LoadingDialog is returned as an AlertDialog, so it is a subclass of it. Back and outside
        // taps cannot close it, so the caller must dismiss the returned instance.
        final LoadingDialog loadingDialog = (LoadingDialog) new LoadingDialog(context);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        return loadingDialog;
    }

    /**
     * 首次开启听单弹窗
     */
    public static AlertDialog showBillGuideDialog(final Activity activity) {
        // Bottom, full-width guide stored in currentDialog, with outside taps blocked.
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogTheme);
        final View view = activity.getLayoutInflater().inflate(R.layout.dialog_bill_guide, new FrameLayout(activity));
        ImageView ivClose = view.findViewById(R.id.iv_close);
        builder.setView(view);
        currentDialog = builder.show();
        currentDialog.setCanceledOnTouchOutside(false);
        Window window = currentDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ScreenUtil.getScreenWidth(activity);
        window.setAttributes(layoutParams);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The isFirstShowBillListen preference is written only through this close icon,
                // and only while the stored dialog is showing. Closing with back skips the write.
                if (currentDialog.isShowing()) {
                    PreferenceUtils.putDefault(activity, "isFirstShowBillListen", Boolean.TRUE);
                    currentDialog.dismiss();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        return currentDialog;
    }

    /**
     * 无网弹窗
     */
    public static AlertDialog showNotNetDialog(Activity activity, DialogInterface.OnClickListener listener) {
        // Non-cancelable no-network notice whose width is set from 30 dp before show. tv_sure
        // reports which 0 but does not dismiss, so closing is left to the listener.
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogTheme);
        final View view = activity.getLayoutInflater().inflate(R.layout.dialog_not_net, new FrameLayout(activity));
        TextView tvSure = view.findViewById(R.id.tv_sure);
        builder.setView(view);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        tvSure.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (listener != null) listener.onClick(dialog, 0);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = DensityUtils.dp2px(activity, 30.0F);

        window.setAttributes(layoutParams);
        dialog.show();
        return dialog;
    }

    /**
     * 二次确认弹框
     */
    public static AlertDialog showConfirmCancelDialog(Activity activity, String msg, DialogInterface.OnClickListener listener, String... buttons) {
        // Two-button confirmation with the same which codes as showAskDialog. buttons needs at
        // least two labels: buttons[0] for cancel and buttons[1] for confirm.
        if (TextUtils.isEmpty(msg)) msg = "";
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogTheme);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_confirm_cancel, new FrameLayout(activity));
        final TextView tvMsg = view.findViewById(R.id.tv_msg);
        final TextView btnConfirm = view.findViewById(R.id.btn_confirm);
        btnConfirm.setText(buttons[1]);
        final TextView btnCancel = view.findViewById(R.id.btn_cancel);
        btnCancel.setText(buttons[0]);
        tvMsg.setText(msg);

        builder.setView(view);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (listener != null) listener.onClick(dialog, 0);
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (listener != null) listener.onClick(dialog, 1);
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * 现金记账确认弹窗，勾选时确认回调 which 为 2
     */
    public static AlertDialog showCashAccountingConfirmDialog(Activity activity, DialogInterface.OnClickListener listener, String... buttons) {
        // Confirmation with a tick option. The enabled state of ivIsCheck serves as the checked
        // flag and starts unchecked. Confirm reports which 2 when ticked and 0 when not, and
        // cancel reports 1. buttons needs two labels, as in showConfirmCancelDialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogTheme);
        final View view = activity.getLayoutInflater().inflate(R.layout.dialog_confirm_cash_accounting, new FrameLayout(activity));
        final LinearLayout llCheckContainer = view.findViewById(R.id.ll_check_container);
        final ImageView ivIsCheck = view.findViewById(R.id.iv_is_check);
        ivIsCheck.setEnabled(false);
        final TextView btnConfirm = view.findViewById(R.id.btn_confirm);
        btnConfirm.setText(buttons[1]);
        final TextView btnCancel = view.findViewById(R.id.btn_cancel);
        btnCancel.setText(buttons[0]);

        builder.setView(view);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        llCheckContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The flag is toggled first, and the image is then picked from the new state:
                // enabled shows cb_icon_choice, disabled shows icon_default.
                ivIsCheck.setEnabled(!ivIsCheck.isEnabled());
                ivIsCheck.setImageResource(ivIsCheck.isEnabled() ? R.drawable.cb_icon_choice : R.drawable.icon_default);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Example: ticking once and confirming gives which 2; ticking twice, or not at
                // all, gives 0.
                if (listener != null) listener.onClick(dialog, ivIsCheck.isEnabled() ? 2 : 0);
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (listener != null) listener.onClick(dialog, 1);
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * 签退二次确认
     */
    public static AlertDialog showConfirmSignDialog(Activity activity, String msg, DialogInterface.OnClickListener listener, String... buttons) {
        // Uses the same label rules and which codes as showConfirmCancelDialog, with its own
        // layout.
        if (TextUtils.isEmpty(msg)) msg = "";
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogTheme);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_confirm_sign, new FrameLayout(activity));
        final TextView tvMsg = view.findViewById(R.id.tv_msg);
        final TextView btnConfirm = view.findViewById(R.id.btn_confirm);
        btnConfirm.setText(buttons[1]);
        final TextView btnCancel = view.findViewById(R.id.btn_cancel);
        btnCancel.setText(buttons[0]);
        tvMsg.setText(msg);

        builder.setView(view);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (listener != null) listener.onClick(dialog, 0);
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (listener != null) listener.onClick(dialog, 1);
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * 设备绑定确认弹窗
     */
    public static AlertDialog showDevicesBindConfirmDialog(Activity activity, String title, String msg,
                                                           DialogInterface.OnClickListener listener) {

        // Device-binding dialog whose set of buttons depends on the title text.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogTheme);
        final View view = activity.getLayoutInflater().inflate(R.layout.dialog_devices_bind_confirm, new FrameLayout(activity));
        final TextView tvMsg = view.findViewById(R.id.tv_msg);

        final TextView tvTitle = view.findViewById(R.id.tv_title);

        final TextView btnConfirm = view.findViewById(R.id.btn_confirm);

        final TextView tvDesc = view.findViewById(R.id.tv_msg_desc);


        final TextView btnBack = view.findViewById(R.id.btn_back_device_list);

        final TextView btnGoSetting = view.findViewById(R.id.btn_go_setting);
        LinearLayout llConfirmContainer = view.findViewById(R.id.ll_btn_container);

        // An exact title of 绑定失败 selects the single confirm button and hides the description. Any
        // other title shows the two-button row together with the description.
        if ("绑定失败".equals(title)) {
            llConfirmContainer.setVisibility(View.GONE);
            btnConfirm.setVisibility(View.VISIBLE);
            tvDesc.setVisibility(View.GONE);
        } else {
            btnConfirm.setVisibility(View.GONE);
            llConfirmContainer.setVisibility(View.VISIBLE);
            tvDesc.setVisibility(View.VISIBLE);

        }
        // An empty msg hides the message line instead of showing blank text.
        if (TextUtils.isEmpty(msg)) {
            tvMsg.setVisibility(View.GONE);
        } else {
            tvMsg.setVisibility(View.VISIBLE);
            tvMsg.setText(msg);
        }
        tvTitle.setText(title);


        builder.setView(view);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (listener != null) listener.onClick(dialog, 0);
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Go-setting reports which 1. Confirm and back-to-list both report which 0, so the
        // listener cannot tell those two apart.
        btnGoSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (listener != null) listener.onClick(dialog, 1);
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (listener != null) listener.onClick(dialog, 0);
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Callback for showImageVerCodeDialog. result is the entered code String with which 0, or the
     * dialog itself with which 1 (cancel) or 2 (image tapped to refresh).
     */
    public interface DialogResultListener {
        void onResult(Object result, int which);
    }

    /**
     * 显示图片验证码窗体对话框
     */
    public static AlertDialog showImageVerCodeDialog(Activity activity, String usrId, final DialogResultListener listener, final int rqtCode, String imageBase64) {

        // Image verification-code dialog. An optional Base64 image is decoded into the image
        // button. Confirm hands a non-empty code to the listener but leaves the dialog open, so
        // the caller must dismiss it.
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogTheme);
        final View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_imgvercode, new FrameLayout(activity));
        final TextView btnConfirm = dialogView.findViewById(R.id.btn_confirm);
        final TextView btnCancel = dialogView.findViewById(R.id.btn_cancel);
        final ImageButton ibImgCode = dialogView.findViewById(R.id.ib_vercode);
        final EditText edtCode = dialogView.findViewById(R.id.edt_vercode);

        if (!TextUtils.isEmpty(imageBase64)) {
            // If the decoded bytes are not an image, decodeByteArray returns null and the button
            // shows no image.
            byte[] decodeResult = Base64.decode(imageBase64, Base64.DEFAULT);
            Bitmap imgBitmap = BitmapFactory.decodeByteArray(decodeResult, 0, decodeResult.length);
            ibImgCode.setImageBitmap(imgBitmap);
        }

        builder.setView(dialogView);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                String strCode = edtCode.getText().toString();
                // Empty input shows a toast and keeps the dialog open without calling the
                // listener.
                if (TextUtils.isEmpty(strCode)) {
                    ToastUtils.showTextToast("请输入正确的验证码");
                } else {
                    if (listener != null) listener.onResult(strCode, 0);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Cancel passes the dialog as the result, not a string.
                if (listener != null) listener.onResult(dialog, 1);
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        ibImgCode.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Tapping the image first reports which 2, then requests a new image for usrId
                // using the caller's rqtCode.
                if (listener != null) listener.onResult(dialog, 2);
                BillRequestHelper billRequestHelper = new BillRequestHelper(new ResponseCallback() {
                    @Override
                    public void onReqSuccess(int rqtCode, ResponseBean response) {
                        // response.data must be a ManagerContactBean whose img field holds the new
                        // Base64 image, which replaces the shown bitmap.
                        ManagerContactBean contactBean = (ManagerContactBean) response.data;
                        byte[] decodeResult = Base64.decode(contactBean.img, Base64.DEFAULT);
                        Bitmap imgBitmap = BitmapFactory.decodeByteArray(decodeResult, 0, decodeResult.length);
                        ibImgCode.setImageBitmap(imgBitmap);
                    }

                    // Failures are ignored, so the previous image stays on screen.
                    @Override
                    public void onReqFailure(int rqtCode, HttpException ex, String responseStr) {


                    }
                });
                // The JSON is built by concatenation with single quotes; for usrId u1 this gives
                // {'usrId':'u1'}.
                String paramJson = "{'usrId':'" + usrId + "'}";
                billRequestHelper.sendRequest(rqtCode, paramJson);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Bottom, full-width number-entry dialog stored in currentDialog. Confirm with text puts that
     * text in the clicked view's tag and calls the listener with the view. Every dismissal,
     * including the one right after confirm and the one from the close button, then calls the
     * listener again with null.
     */
    public static AlertDialog showInputSnQrNumDialog(Activity activity, final View.OnClickListener onClickListener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogTheme);
        final View view = activity.getLayoutInflater().inflate(R.layout.dialog_input_sn_qr_num, new FrameLayout(activity));
        final EditText edtQrSn = view.findViewById(R.id.edit_snorqrnum);
        final Button btnConfirm = view.findViewById(R.id.btn_confirm);
        ImageButton ibClose = view.findViewById(R.id.ib_close);

        ibClose.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                currentDialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                String editQrSn = edtQrSn.getText().toString();
                if (TextUtils.isEmpty(editQrSn)) {
                    ToastUtils.showTextToast("请输入正确的编号");
                } else {
                    // The entered text reaches the listener as the view's tag, which the listener
                    // reads with v.getTag().
                    v.setTag(editQrSn);
                    onClickListener.onClick(v);
                    currentDialog.dismiss();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        builder.setView(view);
        currentDialog = builder.show();
        currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // A null view marks dismissal. The listener must accept null, which also arrives
                // after every successful confirm.
                onClickListener.onClick(null);
            }

        });

        Window window = currentDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ScreenUtil.getScreenWidth(activity);
        window.setAttributes(layoutParams);
        return currentDialog;
    }

    /**
     * Five-page guide banner stored in currentDialog. tv_go_area_manage reports which 1 and the
     * close icon reports which 0, both passing currentDialog, and both then dismiss it.
     */
    public static AlertDialog showAreaGuideDialog(Activity activity, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogTheme);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_area_guide, new FrameLayout(activity));
        Banner guideBanner = view.findViewById(R.id.home_banner);
        TextView tvGuideTitle = view.findViewById(R.id.guide_title);
        TextView tvGuideDesc = view.findViewById(R.id.guide_desc);
        // titles and guideDesc are indexed by banner page, so each must keep one entry per image
        // added below (five).
        String[] titles = new String[]{"AI小助手上线啦!", "猜你想问", "一句话收款", "一句话查交易", "问题解答"};
        String[] guideDesc = new String[]{"首页右上角，直达AI小助手", "点击预设问题，即刻体验AI功能", "输入\"收款XX元\"，生成收款码", "可查某段时间内交易金额及笔数", "解答产品问题，推荐操作入口"};
        view.findViewById(R.id.tv_go_area_manage).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The listener receives currentDialog as read at click time.
                if (listener != null) listener.onClick(currentDialog, 1);
                currentDialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        view.findViewById(R.id.iv_icon_close).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (listener != null) listener.onClick(currentDialog, 0);
                currentDialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        guideBanner.setBannerStyle(4);
        guideBanner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // Paths are the drawable ids added below, hence the Integer cast.
                Glide.with(activity).load((Integer) path).into(imageView);
            }
        });
        guideBanner.setIndicatorGravity(6);
        guideBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Page i picks entry i; for example, page 2 shows 一句话收款 with its matching
                // description.
                tvGuideTitle.setText(titles[i]);
                tvGuideDesc.setText(guideDesc[i]);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        builder.setView(view);
        // The dialog is shown before the banner receives its images and starts.
        currentDialog = builder.show();
        currentDialog.setCanceledOnTouchOutside(false);
        ArrayList<Integer> imageIntList = new ArrayList<>();
        imageIntList.add(R.drawable.guide_ai_1);
        imageIntList.add(R.drawable.guide_ai_2);
        imageIntList.add(R.drawable.guide_ai_3);
        imageIntList.add(R.drawable.guide_ai_4);
        imageIntList.add(R.drawable.guide_ai_5);

        // Five empty titles, one per image, so the title and image lists stay the same length.
        ArrayList<String> imgeTitleList = new ArrayList<>();
        imgeTitleList.add("");
        imgeTitleList.add("");
        imgeTitleList.add("");
        imgeTitleList.add("");
        imgeTitleList.add("");

        guideBanner.setImages(imageIntList);
        guideBanner.setBannerTitles(imgeTitleList);
        guideBanner.start();
        return currentDialog;
    }

    /**
     * Dialog filled from popWindowData's title and content, stored in currentDialog. Confirm
     * reports which 1 and cancel reports which 0, the reverse of showAskDialog.
     */
    public static AlertDialog showMarketplaceDialog(Activity activity, PopWindowBean.PopWindowData popWindowData, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogTheme);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_marketplace, new FrameLayout(activity));
        TextView tvTitle = view.findViewById(R.id.tv_title);
        TextView tvContent = view.findViewById(R.id.tv_msg);
        tvTitle.setText(popWindowData.title);
        tvContent.setText(popWindowData.content);
        view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (listener != null) listener.onClick(currentDialog, 1);
                currentDialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (listener != null) listener.onClick(currentDialog, 0);
                currentDialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        builder.setView(view);
        currentDialog = builder.show();
        currentDialog.setCanceledOnTouchOutside(false);

        return currentDialog;
    }

    /**
     * Message notice that renders msgItem.content as HTML in a Tencent WebView, with buttons
     * chosen by msgType. Confirm reports which 0 and cancel reports 1.
     */
    public static AlertDialog showNotifyDialog(Activity activity, MessageItem msgItem, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogTheme);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_notify_main, new FrameLayout(activity));
        final TextView tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.setText(msgItem.msgTitle);


        final WebView noticeView = view.findViewById(R.id.tv_msg);

        WebSettings webSetting = noticeView.getSettings();
        webSetting.setDefaultTextEncodingName("utf-8");
        // 设置与Js交互的权限
        webSetting.setJavaScriptEnabled(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setDomStorageEnabled(true);
        // 允许缩放
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(false);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        noticeView.setHorizontalScrollBarEnabled(false);//水平不显示
        noticeView.setVerticalScrollBarEnabled(true);
        noticeView.setWebViewClient(new WebViewClient());
        // getX5WebViewExtension() can return null, so the scroll bar settings are mirrored on it
        // only when it exists.
        if (noticeView.getX5WebViewExtension() != null) {
            noticeView.getX5WebViewExtension().setHorizontalScrollBarEnabled(false);
            noticeView.getX5WebViewExtension().setVerticalScrollBarEnabled(true);
        }
        // Each <img gets an inline style so images shrink to the view width: <img src=a> becomes
        // <img style="max-width:100%;height:auto" src=a>. content must be non-null.
        String encode = msgItem.content.replace("<img", "<img style=\"max-width:100%;height:auto\"");
        noticeView.loadDataWithBaseURL(null, encode, "text/html", "utf-8", null);

        // The same HTML is also passed to the SensorsData loadDataWithBaseURL2 helper.
        SensorsDataAutoTrackHelper.loadDataWithBaseURL2(noticeView, null, encode,
                "text/html", "utf-8", null);

        final TextView btnConfirm = view.findViewById(R.id.btn_confirm);
        final TextView btnCancel = view.findViewById(R.id.btn_cancel);

        // Types 1 and 3 show a single 我知道了 button. Type 2 shows 了解更多 plus cancel only when
        // activitySkipLink is set, and otherwise the single button. Other types keep the layout's
        // defaults.
        switch (msgItem.msgType) {
            case "1":
            case "3":
                btnCancel.setVisibility(View.GONE);
                btnConfirm.setText("我知道了");
                break;
            case "2":
                btnConfirm.setText(!TextUtils.isEmpty(msgItem.activitySkipLink) ? "了解更多" : "我知道了");
                btnCancel.setVisibility(!TextUtils.isEmpty(msgItem.activitySkipLink) ? View.VISIBLE : View.GONE);
                break;
            default:
                break;

        }

        builder.setView(view);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (listener != null) listener.onClick(dialog, 0);
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (listener != null) listener.onClick(dialog, 1);
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        dialog.show();
        return dialog;
    }

    /**
     * 一个按钮的常规弹窗
     */
    public static AlertDialog showInfoConfirmDialog(Activity activity, DialogInterface.OnClickListener listener, @NonNull String... msgs) {
        // Single-button dialog. msgs[0] is the required text, and msgs[1] optionally relabels the
        // button, which reports which 0 and dismisses.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogTheme);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_info_confirm, new FrameLayout(activity));
        final TextView tvContent = view.findViewById(R.id.tv_content);
        final TextView btnConfirm = view.findViewById(R.id.btn_confirm);
        tvContent.setText(msgs[0]);
        if (msgs.length > 1) {
            btnConfirm.setText(msgs[1]);
        }

        builder.setView(view);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (listener != null) listener.onClick(dialog, 0);
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * 查询提示弹窗
     */
    public static AlertDialog showInquiryDialog(Activity activity, DialogInterface.OnClickListener listener, String title, String... buttons) {
        // Query prompt with a title. buttons[0] labels confirm and is required; a second label
        // reveals the cancel button and the divider. Confirm reports 0, while cancel and the close
        // icon both report 1. The label order is the reverse of showAskDialog, where buttons[0] is
        // cancel.
        if (TextUtils.isEmpty(title)) title = "";
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogTheme);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_inquiry, new FrameLayout(activity));
        final TextView tvTiele = view.findViewById(R.id.tv_title);
        final TextView btnConfirm = view.findViewById(R.id.btn_confirm);
        final View lineView = view.findViewById(R.id.line);
        btnConfirm.setText(buttons[0]);
        final TextView btnCancel = view.findViewById(R.id.btn_cancel);
        if (buttons.length > 1) {
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setText(buttons[1]);
            lineView.setVisibility(View.VISIBLE);
        }
        final View btnClose = view.findViewById(R.id.ib_close);
        tvTiele.setText(title);
        builder.setView(view);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (listener != null) listener.onClick(dialog, 0);
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (listener != null) listener.onClick(dialog, 1);
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (listener != null) listener.onClick(dialog, 1);
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        dialog.show();
        return dialog;
    }
}
