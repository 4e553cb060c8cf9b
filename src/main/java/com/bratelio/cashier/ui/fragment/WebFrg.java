/*
 * Hosts one H5 page in a TBS WebView and lets the page drive native features through a JavaScript
 * bridge registered as "Sxp": navigation, scanning, signing, printing, sharing, file picking and
 * reads of user or app data. Most bridge methods arrive on a WebView background thread, so they
 * hand their work to the main thread through mWebView.post, runOnUiThread or the static MyHandler.
 * Results travel back to the page through callH5, which runs the page's onjavacall(key, value)
 * function; keys include "98" for lifecycle, "111" for scans, "8" for signatures and
 * "selectCallback" for stores. A pending file-chooser callback is kept in uploadMessage or
 * uploadMessageAboveL until onActivityResult or cancelSelectPic answers it. initView must run
 * before setEvents, because it creates the WebView wiring, the fade animator and the handler that
 * later code uses.
 */
package com.bratelio.cashier.ui.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.generic_oem.cashier.R;
import com.google.gson.Gson;
import com.bratelio.cashier.Applict;
import com.bratelio.cashier.bean.ResponseBean;
import com.bratelio.cashier.bean.VersionInfo;
import com.bratelio.cashier.bean.UserInfo;
import com.bratelio.cashier.bean.UserAccount;
import com.bratelio.cashier.bean.IdCardInfo;
import com.bratelio.cashier.bean.StoreInfoBean;
import com.bratelio.cashier.bean.VersionConfig;
import com.bratelio.cashier.google.zxing.activity.CaptureActivity;
import com.bratelio.cashier.service.PrintService;
import com.bratelio.cashier.service.VoiceAnnounceService;
import com.bratelio.cashier.ui.activity.BaseActivity;
import com.bratelio.cashier.ui.activity.BillContainerActivity;
import com.bratelio.cashier.ui.activity.FrgActivity;
import com.bratelio.cashier.ui.activity.LoginAct;
import com.bratelio.cashier.ui.activity.MainAct;
import com.bratelio.cashier.ui.activity.MakeSignatureAct;
import com.bratelio.cashier.ui.activity.SelectStoreAct;
import com.bratelio.cashier.ui.activity.SmartMarketSpreadAct;
import com.bratelio.cashier.ui.activity.WelcomeAct;
import com.bratelio.cashier.ui.dialog.ImageChooserDialog;
import com.bratelio.cashier.ui.dialog.PermissionConfirmDialog;
import com.bratelio.cashier.utils.BitmapUtil;
import com.bratelio.cashier.utils.BluetoothEnabler;
import com.bratelio.cashier.utils.DateUtils;
import com.bratelio.cashier.utils.StorageUtils;
import com.bratelio.cashier.utils.DesCipher;
import com.bratelio.cashier.utils.DlgUtils;
import com.bratelio.cashier.utils.FileUtils;
import com.bratelio.cashier.utils.IntentUtils;
import com.bratelio.cashier.utils.LogUtils;
import com.bratelio.cashier.utils.MobileDataSaver;
import com.bratelio.cashier.utils.PreferenceUtils;
import com.bratelio.cashier.utils.RsaUtils;
import com.bratelio.cashier.utils.ToastUtils;
import com.bratelio.cashier.utils.VersionUtils;
import com.bratelio.cashier.utils.WeChatShare;
import com.bratelio.cashier.utils.WebRequestManager;
import com.bratelio.cashier.widget.FoodHQrView;
import com.bratelio.cashier.widget.FoodQrView;
import com.bratelio.cashier.widget.FoodVQrView;
import com.bratelio.cashier.widget.MyQRCodeView;
import com.bratelio.cashier.widget.ZhNhaibaoView;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.export.external.interfaces.ClientCertRequest;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;

import api.ApiConfig;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import listener.UpdateDialogListener;

import eventbus.EventBusHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.Subscriber;

import enums.ShopSignStatus;

import pl.droidsonroids.gif.GifImageView;

/**
 * Implements the WeChat SDK event handler only so that openMiniProgram can pass this object to
 * handleIntent; onReq and onResp do nothing.
 */
public class WebFrg extends BaseFrg implements IWXAPIEventHandler {
    /**
     * URL of the first page, taken from the first fragment argument; reFreshData, reloadWeb and
     * the handler's CODE_LOAD_WEB_URL case all load it again.
     */
    public String webUrl;
    WebView mWebView;
    /**
     * Set by stepTo 39 when the page sends "1"; while false, a long press is left to the WebView's
     * own handling.
     */
    boolean canSaveWebImage;
    /**
     * Set by stepTo 27 before opening the scanner, so that onResume reloads the page once after
     * the scanner closes and then clears it.
     */
    boolean reLoade;
    ProgressBar pbWeb;
    /**
     * 根据调用的h5方法确认h5要返回的参数
     **/
    String jsParam;
    /**
     * Account name taken from autoLogin; onReqSuccess uses it to move this account to the front of
     * the saved account list.
     */
    String sAccount;
    /**
     * MediaStore row that the camera app writes into; the request-code-2 branch of
     * onActivityResult hands it to the pending file chooser.
     */
    Uri imgUri;
    /**
     * shouldGoBack is set when stepTo opens the bill filter or account list pages, and only then
     * does a GO_BACK event finish this activity. showOkDlg, set by stepTo 9, makes goBack ask for
     * confirmation before leaving.
     */
    boolean shouldGoBack, showOkDlg;
    /**
     * h5方法传递页面状态码，若为默认0，则由原生处理，否则由h5处理
     **/
    private String status = "0";
    /**
     * needClearHistory is a one-shot flag: the next doUpdateVisitedHistory clears history and
     * resets it, so the page loaded at that point becomes the only back-stack entry.
     */
    boolean notNull, needClearHistory;
    /**
     * At most one of these two callbacks is pending at a time; each is answered once and then set
     * to null, and cancelSelectPic answers with null whenever no file will be returned.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;
    LinearLayout mLlLoadPreview;
    GifImageView givLoading;
    TextView tvLoading;
    String imgUrl;
    /**
     * ID card result from request code 4; its two image paths are read and sent to the page as
     * Base64.
     */
    private IdCardInfo realInfo;

    /**
     * Parent of the WebView; onDestroy empties it first so the WebView is detached before it is
     * destroyed.
     */
    private RelativeLayout mRlContainer;
    //h5自身处理对话框时为true
    private boolean isHasDialog = false;

    /**
     * Message codes handled by MyHandler; they are distinct from MyHandler's own 100, 200, 400 and
     * 600 codes, and any value matching none of them falls to the handler's default branch.
     */
    private static final int CODE_SAVE_IMAGE_WITH_URL = 1000;
    private static final int CODE_DOWNLOAD_IMAGE_WITH_URL = 1001;
    private static final int CODE_OPEN_IMAGE_CHOOSER_DIALOG = 1002;

    /**
     * Created at the end of initView and set to null in onDestroy; messages sent after that point
     * have no receiver.
     */
    private MyHandler handler;
    /**
     * Fades the loading preview from opaque to transparent when a page reaches 100 percent; its
     * end listener then hides the preview.
     */
    private ObjectAnimator outAmin;

    private String title;//带过来的h5标题

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void initView() {
        initEventBus();
        // The "fragment_extra" array is built by setBundle: index 0 is the URL to load and must be
        // present, index 1 is an optional title.
        String[] value = getArguments().getStringArray("fragment_extra");

        webUrl = value[0];
        LogUtils.logDebugTag("ZCL", "请求地址====" + webUrl);
        //标题
        if (value.length > 1) {
            title = value[1];
        }
        if (!TextUtils.isEmpty(title)) {
            mActivity.setTitle(title);
        }

        mWebView = (WebView) getView(R.id.webview);
        // Settings are applied before the first loadUrl so they are in force for the initial
        // request.
        initWebView();
        pbWeb = (ProgressBar) getView(R.id.pb_web);
        mLlLoadPreview = (LinearLayout) getView(R.id.ll_preview);
        givLoading = (GifImageView) getView(R.id.giv_loading);
        tvLoading = (TextView) getView(R.id.tv_loading_hint);

        mRlContainer = (RelativeLayout) getView(R.id.rl_container);

        // When the layout has no WebView, nothing else is wired and the handler is not created;
        // setEvents checks the same condition.
        if (mWebView == null) {
            return;
        }
        outAmin = ObjectAnimator.ofFloat(mLlLoadPreview, "alpha", 1.0f, 0);
        // The default of 0 keeps the WebView at the top of its parent.
        setStatusBarHeight(getArguments().getInt("statusBarHeight",0));
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        // Every @JavascriptInterface method of this fragment becomes callable from the page as
        // window.Sxp.name(...); these calls run on a WebView thread, not the main thread.
        mWebView.addJavascriptInterface(this, "Sxp");
        mWebView.setWebChromeClient(webChromeClient);
        mWebView.setWebViewClient(webViewClient);
        // loadUrl returns at once and its client callbacks arrive later on the main thread, by
        // which point the handler created below exists for onReceivedError and onReceivedTitle to
        // use.
        mWebView.loadUrl(webUrl);
        if (mWebView.getX5WebViewExtension() != null) {
            mWebView.getX5WebViewExtension().setHorizontalScrollBarEnabled(false);
            mWebView.getX5WebViewExtension().setVerticalScrollBarEnabled(false);
        }
        handler = new MyHandler(this);

        // A JSON string under "fragment_extra1" starts a receipt print one second after the view
        // is set up, through the same stepTo 19 path the page uses; onDestroy removes the delayed
        // runnable if the fragment dies first.
        String params = getArguments().getString("fragment_extra1");
        if (!TextUtils.isEmpty(params)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stepTo(19, params);
                }
            }, 1000);
        }
        hasLoadeData = true;
    }

    /**
     * Turns on JavaScript, DOM storage and the database for the H5 code, lets the page fit the
     * screen width, and keeps zoom gestures without showing zoom buttons.
     */
    public void initWebView() {
        WebSettings settings = mWebView.getSettings();
        String ua;
        settings.setDefaultTextEncodingName("utf-8");
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLoadsImagesAutomatically(true);
        // The default user agent is read before it is replaced, so pages see the engine's normal
        // string with ";YSH" appended.
        ua = settings.getUserAgentString();
        settings.setUserAgentString(ua + ";YSH");
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    /**
     * Packs values under the key initView reads; setBundle(url) yields a one-element array and no
     * title, setBundle(url, title) also sets the title.
     */
    public static Bundle setBundle(String... values) {
        Bundle bundle = new Bundle();
        bundle.putStringArray("fragment_extra", values);
        return bundle;
    }

    /**
     * 设置状态栏高度
     *
     * @param statusBarHeight
     */
    public void setStatusBarHeight(int statusBarHeight) {
        ((RelativeLayout.LayoutParams) mWebView.getLayoutParams()).topMargin = statusBarHeight;
    }

    @Override
    public void setEvents() {
        super.setEvents();
        // Same guard as initView: outAmin only exists when the WebView was found.
        if (mWebView == null) {
            return;
        }
        outAmin.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mLlLoadPreview != null) {
                    mLlLoadPreview.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // Focus is taken on each press and release so that HTML inputs can raise the soft
        // keyboard; returning false leaves the event to the WebView.
        mWebView.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    if (!v.hasFocus()) {
                        v.requestFocus();
                    }
                    break;
                default:
                    break;
            }
            return false;
        });
        mWebView.setOnLongClickListener(v -> responseWebLongClick(v));

        // A download link is handed to IntentUtils.openUrl; any exception is dropped, so a failed
        // hand-off shows nothing.
        mWebView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            try {
                IntentUtils.openUrl(mActivity, url);
            } catch (Exception e) {
            }
        });
    }

    /**
     * Request code 301 comes from requestPermission; AndPermission routes the result here because
     * the request used callback(this). Permissions are checked again, and a missing one leads to
     * the settings dialog with code 400.
     */
    @PermissionYes(301)
    private void otherPermissionYes(List<String> permissions) {
        if (!AndPermission.hasPermission(mActivity, permissions)) {
            AndPermission.defaultSettingDialog(this, 400).setTitle("权限申请失败").setMessage("请在设置中授权！").setPositiveButton("好，去设置").show();
        } else {
            takeCapture();
        }
    }

    /**
     * A plain denial does nothing; only a denial marked as permanent shows the dialog that leads
     * to system settings.
     */
    @PermissionNo(301)
    private void otherPermissionNo(List<String> permissions) {
        if (!AndPermission.hasPermission(mActivity, permissions)) {
            if (AndPermission.hasAlwaysDeniedPermission(this, permissions)) {
                AndPermission.defaultSettingDialog(this, 400).setTitle("权限申请失败").setMessage("您拒绝了我们的授权，将不能正常使用对应功能，请在设置中授权！")
                        .setPositiveButton("好，去设置").show();
            }
        }
    }

    /**
     * Code 400 is the settings dialog above; when the user comes back with the permissions
     * granted, the camera opens at once.
     */
    @PermissionYes(400)
    private void otherPermissionSetYes(List<String> permissions) {
        if (AndPermission.hasPermission(mActivity, permissions)) {
            takeCapture();
        }
    }

    /**
     * Acts only while canSaveWebImage is set. For an image or an image link it stores the URL and
     * offers to save it; the download's result is posted to MyHandler. Any non-null hit result
     * returns true and consumes the long press, while a disabled flag returns false and leaves the
     * default behaviour.
     */
    private boolean responseWebLongClick(View v) {
        // v is the view the TBS WebView handed the listener to (its inner view): the hit test is mWebView's
        if (canSaveWebImage) {
            WebView.HitTestResult result = mWebView.getHitTestResult();
            if (null != result) {
                int type = result.getType();
                if (type == WebView.HitTestResult.IMAGE_TYPE ||
                        type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    imgUrl = result.getExtra();

                    DlgUtils.showImageChooserDialog(mActivity, v1 -> {
                        ToastUtils.showContextToast(mActivity, "开始保存");
                        WebRequestManager.getInstance().loadImage(mActivity, imgUrl, handler);
                    });
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 拍照
     */
    private void takeCapture() {
        int i = ContextCompat.checkSelfPermission(Objects.requireNonNull(getActivity()),
                Manifest.permission.CAMERA);
        if (i != PackageManager.PERMISSION_GRANTED) {
            PermissionConfirmDialog permissionConfirmDialog = new PermissionConfirmDialog();
            Bundle arguments = new Bundle();
            arguments.putString("msg", "便于您使用该功能拍摄/上传照片、扫码等快捷操作，请您在「系统设置-权限设置」或下一步开启授权，否则无法使用该功能");
            permissionConfirmDialog.setArguments(arguments);
            permissionConfirmDialog.setOnClickItemListener(new PermissionConfirmDialog.OnPermissionConfirmListener() {
                @Override
                public void onConfirm() {
                    requestPermission();
                }
            });
            permissionConfirmDialog.show(getFragmentManager(), "PermissionConfirmDialog");
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri =
                    getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues()));
            // The write grant lets the camera app write into the content URI owned by this app.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, 2);
        }
    }

    /**
     * 请求相机权限
     */
    private void requestPermission() {
        int cameraPermission = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA);
        int cameraPermission2 = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA);
        if (cameraPermission != PackageManager.PERMISSION_GRANTED && cameraPermission2 != PackageManager.PERMISSION_GRANTED) {
            AndPermission.with(this)
                    .requestCode(301)
                    .permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .rationale((requestCode, rationale) -> {
                        AndPermission.rationaleDialog(mActivity, rationale).show();
                    })
                    .callback(this)
                    .start();
        }
    }

    /**
     * 打开相机/图库
     */
    private void openImageChooserDlg(String acceptType) {
        if (!TextUtils.isEmpty(acceptType) && acceptType.contains("camera")) {
            takeCapture();
        } else {
            Message msg = Message.obtain();
            msg.what = CODE_OPEN_IMAGE_CHOOSER_DIALOG;
            msg.obj = acceptType;
            handler.sendMessage(msg);
        }
    }

    /**
     * Renders the whole content, not only the visible part: the height is the content height times
     * the scale, rounded. For example 1200 at scale 2.0 gives 2400.5, cast to 2400; a 1080-wide
     * view then needs a bitmap of about 10 MB at four bytes per pixel.
     */
    private Bitmap captureWebView(WebView webView) {
        float scale = webView.getScale(); //webView缩放比例
        double webHeight = webView.getContentHeight() * scale + 0.5; //webView.getContentHeight()内容高度
        Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), (int) webHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        webView.draw(canvas);
        return bitmap;
    }

    private void shotScreen() {
        Bitmap bitmap = captureWebView(mWebView);
        if (bitmap == null) {
            return;
        }
        // The file write runs off the main thread; the saved path, or null on failure, comes back
        // as CODE_SAVE_BITMAP_SUCCESS and picks the toast.
        new Thread(() -> {
            String settingImgPath = BitmapUtil.saveBitmapToFile("webview_img"+DateUtils.getCurrentMillis(),
                    bitmap);
            handler.sendMessage(handler.obtainMessage(MyHandler.CODE_SAVE_BITMAP_SUCCESS, settingImgPath));
        }).start();
    }

    /**
     * Called from stepTo 22, which already runs on the main thread through mWebView.post.
     */
    private void showInput() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(mWebView, 0);
        }
    }

    /**
     * Answers the pending chooser with a file URI, preferring the array callback. A missing or
     * empty file does nothing, leaving any pending callback waiting.
     */
    private void upLoadFile(String path) {
        File file = new File(path);
        if (file.exists() && file.length() > 0L) {
            Uri uri = Uri.fromFile(file);
            if (uploadMessageAboveL != null) {
                uploadMessageAboveL.onReceiveValue(new Uri[]{uri});
                uploadMessageAboveL = null;
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(uri);
                uploadMessage = null;
            } else {
                cancelSelectPic();
            }
        }
    }

    WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setTitle("提示");
            builder.setMessage(message);
            builder.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    });
            builder.setCancelable(false);
            builder.create().show();
            return true;
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            uploadMessage = uploadMsg;
            openImageChooserDlg(acceptType + capture);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Newer entry point: the accept types are joined with no separator before the camera
            // test. Returning true commits this fragment to answer filePathCallback once, through
            // onActivityResult or cancelSelectPic.
            uploadMessageAboveL = filePathCallback;
            StringBuilder builder = new StringBuilder();
            for (String s : fileChooserParams.getAcceptTypes()) {
                builder.append(s);
            }
            openImageChooserDlg(builder.toString());
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // isRunning keeps a fade already in progress from being restarted by repeated 100
            // reports.
            if (newProgress == 100 && !outAmin.isRunning()) {
                outAmin.setDuration(500);
                outAmin.start();
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // A title containing "error" in any case is treated as a failed load: what 401 matches
            // no case in MyHandler and so reaches its error branch. Titles that are bare http or
            // https URLs are not shown.
            if (!TextUtils.isEmpty(title) && title.toLowerCase().contains("error")) {
                handler.sendMessage(handler.obtainMessage(
                        401, null));
            } else if (!TextUtils.isEmpty(title) && !title.startsWith("http://") && !title.startsWith("https://")) {
                mActivity.setTitle(title);
            }
        }
    };

    /**
     * Gallery pick under request code 1; the chosen URI is handled by onActivityResult and
     * onActivityResultAboveL.
     */
    private void openImageLib() {
        Intent openImgLib = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        openImgLib.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(openImgLib, 1);
    }

    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            if (needClearHistory) {
                needClearHistory = false;
                view.clearHistory();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Dial and SMS links go to system apps instead of the WebView; other URLs return false
            // and are loaded by the WebView.
            if (url.startsWith("tel:") || url.startsWith("sms:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }
            if (Build.VERSION.SDK_INT < 26
                    && (url.startsWith("http:") || url.startsWith("https:"))) {
                view.loadUrl(url);
            }

            LogUtils.logInfo("加载页面url" + url);
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            // The error code itself becomes the message code; unless it equals one of MyHandler's
            // case values it reaches the default branch, which blanks the page and clears history.
            handler.sendMessage(handler.obtainMessage(
                    errorCode, null));
            LogUtils.logInfo("onReceivedError------------" + failingUrl);
        }

        // Inside this method the parameter named handler is the SSL error handler and hides the
        // MyHandler field. cancel stops the load on any certificate error, with no prompt.
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            handler.cancel();
        }

        @Override
        public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
            super.onReceivedClientCertRequest(view, request);
        }
    };

    /**
     * Request code used by getPrintSn; the scanned serial number comes back through the first
     * branch of onActivityResult.
     */
    private final int REQUEST_CODE_GET_PRINT_SN = 50001;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This check comes before the result-code test, so the serial is forwarded whenever the
        // result carries extras; it goes to the page under an empty key.
        if (requestCode == REQUEST_CODE_GET_PRINT_SN) {
            if (data != null && data.getExtras() != null) {
                String sn = data.getExtras().getString("scanResult");
                callH5("", sn);
            }
            return;
        }

        notNull = false;
        // Every other code needs RESULT_OK; a cancelled scan, signature or store pick sends
        // nothing to the page, and any pending file chooser is answered with null.
        if (Activity.RESULT_OK != resultCode) {
            cancelSelectPic();
            return;
        }

        // Scan result from stepTo 32, sent back under key "111".
        if (requestCode == 111) {
            String sn = data.getStringExtra("scanResult");
            LogUtils.logInfo("扫描结果" + sn);
            callH5("111", sn);
            return;
        }
        // Signature image from stepTo 17, sent back under key "8".
        if (requestCode == 5) {
            callH5("8", data.getStringExtra("signImg"));
            return;
        }
        // Store picked in goSmartMarketStoreList; only a store with a non-empty id is sent, as
        // Gson JSON under "selectCallback".
        if (60 == requestCode && Activity.RESULT_OK == resultCode) {
            StoreInfoBean selectStoreBean = (StoreInfoBean) data.getSerializableExtra("INTENT_PUT_KEY_SELECT_STORE_BEAN");
            if (selectStoreBean != null) {
                if (!TextUtils.isEmpty(selectStoreBean.getStoreId())) {
                    String storeInfo = new Gson().toJson(selectStoreBean);
                    LogUtils.logDebugTag("selectCallback", storeInfo);
                    callH5("selectCallback", storeInfo);
                }
            }
            return;
        }
        /**
         *   回调接口为空，则终止执行
         */
        if (uploadMessage == null && uploadMessageAboveL == null) {
            return;
        }
        if (requestCode == 1) {
            // 图库选择照片回调
            Uri result = data == null ? null : data.getData();
            if (null != uploadMessageAboveL) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (null != uploadMessage) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if (requestCode == 2) {
            // 相机拍摄照片回调
            if (uploadMessageAboveL != null) {
                uploadMessageAboveL.onReceiveValue(new Uri[]{imgUri});
                uploadMessageAboveL = null;
            } else {
                uploadMessage.onReceiveValue(imgUri);
                uploadMessage = null;
            }
        } else if (requestCode == 3) {
            // Card number and full card image path; the image bytes are Base64-encoded and sent
            // with the number under key "7", and the pending chooser is then released with null.
            String ocrBankNum = data.getStringExtra("CardNum");
            String settingImgPath = data.getStringExtra("PicFull");
            try {
                byte[] s = FileUtils.readBytesByPath(settingImgPath);
                String image = Base64.encodeToString(s, Base64.DEFAULT);

                JSONObject obj = new JSONObject();
                obj.put("cardFrontImg", image);
                obj.put("cardNum", ocrBankNum);
                callH5("7", obj.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            cancelSelectPic();
        } else if (requestCode == 4) {
            // Both ID images are read from their paths and sent with name and number under key
            // "6"; a read or JSON failure only prints the stack trace and nothing is sent.
            realInfo = (IdCardInfo) data.getSerializableExtra("realInfo");
            try {
                String img1 = Base64.encodeToString(FileUtils.readBytesByPath(realInfo.certificate_pic1),
                        Base64.DEFAULT);
                String img2 = Base64.encodeToString(FileUtils.readBytesByPath(realInfo.certificate_pic2),
                        Base64.DEFAULT);

                JSONObject obj = new JSONObject();
                obj.put("idFrontImg", img1);
                obj.put("idBackImg", img2);
                obj.put("name", realInfo.name);
                obj.put("idNum", realInfo.certificate_no);

                callH5("6", obj.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            cancelSelectPic();
        }
    }

    /**
     * 取消选择图片
     */
    private void cancelSelectPic() {
        // The WebView waits for an answer to each chooser request; replying null marks it
        // cancelled so the page can open the chooser again.
        notNull = false;
        if (uploadMessageAboveL != null) {
            uploadMessageAboveL.onReceiveValue(null);
            uploadMessageAboveL = null;
        }
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && uploadMessageAboveL != null) {
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String dataString = data.getDataString();
                    ClipData clipData = data.getClipData();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    } else if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            results[i] = clipData.getItemAt(i).getUri();
                        }
                    }
                }
            }
            uploadMessageAboveL.onReceiveValue(results);
            uploadMessageAboveL = null;
        }
    }

    @Override
    public boolean onBackPressed() {
        goBack();
        return false;
    }

    @Override
    public void onClick(int viewId) {
        super.onClick(viewId);
    }

    /**
     * 下载图片
     *
     * @param url
     */
    @JavascriptInterface
    public void downloadImageWithUrl(String url) {
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (AndPermission.hasPermission(getActivity(), permissions)) {
            if (!TextUtils.isEmpty(url)) {
                Message msg = Message.obtain();
                msg.what = CODE_DOWNLOAD_IMAGE_WITH_URL;
                msg.obj = url;
                this.handler.sendMessage(msg);
            }
        } else {
            AndPermission.with(this).permission(permissions).start();
        }
        LogUtils.logDebug("downloadImageWithUrl 保存图片 " + url);
    }

    @Override
    public void reFreshData() {
        super.reFreshData();
        LogUtils.logInfo("重新加载h5页" + hasLoadeData);
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else if (mWebView != null) {
            mWebView.loadUrl(webUrl);
        }
        hasLoadeData = true;
    }

    /**
     * The boolean travels under "fragment_extra" to the cashier desk page: true comes from stepTo
     * 23 and false from stepTo 24.
     */
    void makeCollections(boolean isReceipt) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("fragment_extra", isReceipt);
        FrgActivity.start(mActivity, CashierDeskFrg.class.getName(), bundle);
    }

    /**
     * The only native-to-page channel: loads a javascript: URL that calls onjavacall(sysKey,
     * resData). sysKey is inserted as-is, and a null resData arrives as the text "null". For
     * example resData it's becomes 'it\'s'.
     */
    private void callH5(String sysKey, String resData) {
        LogUtils.logInfo(sysKey + "传递h5参数" + resData);
        if (mWebView != null) {
            // A backslash or quote in the value is escaped, so it stays inside the string literal.
            mWebView.loadUrl("javascript:onjavacall('" + sysKey + "','" + String.valueOf(resData).replace("\\", "\\\\").replace("'", "\\'") + "')");
        }
    }

    /**
     * 进入前台调用h5方法
     */
    @Override
    public void onResume() {
        super.onResume();
        // The one-shot reload requested by stepTo 27 happens here, after the scanner activity has
        // returned.
        if (reLoade) {
            mWebView.reload();
            reLoade = false;
        }
        // Tells the page the screen is visible again; onPause sends "2" under the same key.
        callH5("98", "1");
        LogUtils.logInfo("webFrg:onResume" + webUrl);
    }

    @Override
    public void onPause() {
        super.onPause();
        callH5("98", "2");
        LogUtils.logInfo("webFrg:onPause");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Detaches the WebView first, then stops loading, drops both clients so no further
        // callbacks reach this fragment, and destroys it.
        if (mWebView != null) {
            mRlContainer.removeAllViews();
            mWebView.stopLoading();
            mWebView.removeAllViewsInLayout();
            mWebView.setWebChromeClient(null);
            mWebView.setWebViewClient(null);
            mWebView.clearHistory();
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
        if (handler != null) {
            // Drops queued messages and runnables, such as the delayed print from initView or
            // pending error messages, so none run after destruction.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (givLoading != null) {
            givLoading.clearAnimation();
        }
        MobileDataSaver.release();
        super.onDestroy();
        LogUtils.logInfo("webFragment:onDestroy");
    }

    /**
     * Static and holding only a WeakReference, so queued messages do not keep a destroyed fragment
     * alive; each message first checks the fragment is still there.
     */
    public static class MyHandler extends Handler {
        private static final int CODE_LOAD_WEB_URL = 100;
        private static final int CODE_LOAD_PAGE_RESTART = 200;
        private static final int CODE_LOAD_PAGE_ERROR = 400;
        private static final int CODE_SAVE_BITMAP_SUCCESS = 600;
        private WeakReference<WebFrg> mWr;

        MyHandler(WebFrg frg) {
            mWr = new WeakReference<>(frg);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {

            WebFrg frg = mWr.get();
            if (frg == null) {
                return;
            }
            switch (msg.what) {
                // Shows the album or camera chooser; each button looks the fragment up again
                // because it may be gone by the time the user taps.
                case CODE_OPEN_IMAGE_CHOOSER_DIALOG:
                    ImageChooserDialog imageChooserDialog = new ImageChooserDialog();
                    imageChooserDialog.setOnClickItemListener(new ImageChooserDialog.OnChooserItemClickListener() {
                        @Override
                        public void onAlbumClick() {
                            if (mWr.get() != null) {
                                mWr.get().openImageLib();
                            }
                        }

                        @Override
                        public void onPhotographClick() {
                            if (mWr.get() != null) {
                                mWr.get().takeCapture();
                            }
                        }

                        @Override
                        public void cancel() {
                            if (mWr.get() != null) {
                                mWr.get().cancelSelectPic();
                            }
                        }
                    });
                    imageChooserDialog.show(mWr.get().requireFragmentManager(), "imageChooserDialog");
                    break;
                case CODE_LOAD_WEB_URL:
                    frg.mWebView.loadUrl(frg.webUrl);
                    break;
                case CODE_LOAD_PAGE_RESTART:
                    String url = msg.obj.toString();
                    frg.mWebView.loadUrl(url);
                    break;
                // A non-null path means the bitmap was written. A jsParam of "1", set by stepTo 6
                // or 15, also tells the page under key "4".
                case CODE_SAVE_BITMAP_SUCCESS:
                    if (msg.obj != null) {
                        ToastUtils.showContextToast(frg.mActivity,"保存成功,请到相册查看");
                    } else {
                        ToastUtils.showContextToast(frg.mActivity,"保存失败，请再试一遍");
                    }
                    if ("1".equals(frg.jsParam)) {
                        frg.callH5("4", "");
                    }
                    break;
                case CODE_DOWNLOAD_IMAGE_WITH_URL:
                    String imgUrl = (String) msg.obj;
                    // The download result is delivered back to this same handler.
                    WebRequestManager.getInstance().loadImage(frg.mActivity, imgUrl, this);
                    break;
                case CODE_SAVE_IMAGE_WITH_URL:
                    frg.imgUrl = (String) msg.obj;
                    // Asks before saving, then downloads the URL stored in frg.imgUrl with this
                    // handler as the receiver.
                    DlgUtils.showImageChooserDialog(frg.mActivity, v -> {
                        ToastUtils.showContextToast(mWr.get().mActivity, "开始保存");
                        WebRequestManager.getInstance().loadImage(mWr.get().mActivity, mWr.get().imgUrl, this);
                    });
                    break;
                // Shared by page errors and every unknown code: marks data as not loaded, blanks
                // the page and sets needClearHistory, so the failed page cannot be reached with
                // back and goBack then finishes the activity.
                case CODE_LOAD_PAGE_ERROR:
                default:
                    frg.hasLoadeData = false;
                    frg.needClearHistory = true;
                    frg.mWebView.loadUrl("about:blank");
                    break;
            }
        }
    }

    /**
     * Reloads after an account change; the int payload is not used.
     */
    @Subscriber(tag = "REFRESH_FORCE")
    public void changedLogin(int msg) {
        LogUtils.logInfo("web切换账号");
        mWebView.reload();
    }

    //调用小程序的功能，传出小程序username和Path
    @JavascriptInterface
    public void openMiniProgram(String json) {
        // Expects JSON with "userName" and "path"; either one missing shows a toast. A malformed
        // string only prints the JSONException.
        try {
            JSONObject jsonObject = new JSONObject(json);
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            String userName = jsonObject.optString("userName"); //填小程序原始id
            String path = jsonObject.optString("path"); //拉起小程序页面的可带参路径
            if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(path)) {
                ToastUtils.showSimpleToast("缺少参数");
                return;
            }
            IWXAPI msgApi = WXAPIFactory.createWXAPI(mActivity, "YOUR_WX_APP_ID");
            msgApi.handleIntent(mActivity.getIntent(), this);
            req.userName = userName;
            req.path = path;
            // Always opens the released mini program type.
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
            msgApi.sendReq(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //H5调用的退出登录方法
    @JavascriptInterface
    public void logout() {
        LogUtils.logInfo("web 回调登出");
        // Posted to the main thread before starting the login screen and telling Applict to exit.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showSimpleToast("登录失效，请重新登录");
                startActivity(LoginAct.class);
                Applict.inst().exit();
            }
        });
    }

    /**
     * H5返回事件
     */
    @JavascriptInterface
    public void goBack() {
        // Runs on the main thread in this order: a pending leave confirmation, then a page-handled
        // back via status, then a page-owned dialog, then WebView history, then finishing the
        // activity.
        mWebView.post(() -> {
            if (showOkDlg) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setMessage("退出将丢失已填写内容，是否继续?");
                builder.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Clearing the flag before calling goBack again lets the second
                                // pass skip the dialog and carry on with the later steps.
                                showOkDlg = false;
                                goBack();
                            }
                        });
                builder.setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.setCancelable(false);
                builder.create().show();
                return;
            }
            //返回h5处理，直接调用
            if (!"0".equals(status)) {
                if (mWebView != null) {
                    mWebView.loadUrl("javascript:onGoBackByStatus('')");
                }
                status = "0";
                return;
            }
            if(isHasDialog){
                return;
            }
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                Log.e("WebFrg", "onBackPressed: "+this.webUrl );
                // Leaving the message-list page posts MSG_MAIN_LIST so a subscriber can refresh
                // its list before this activity finishes.
                if(!TextUtils.isEmpty(this.webUrl)&&this.webUrl.contains("/jsy/message/cateList")){
                    EventBusHelper.getInstance().post("刷新首页消息列表", "MSG_MAIN_LIST");
                }
                mActivity.finish();
            }
        });
    }

    /**
     * 关闭当前页面
     */
    @JavascriptInterface
    public void closePage() {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mActivity.finish();
            }
        });
    }

    /**
     * 弹出h5页面
     */
    @JavascriptInterface
    public void popPage(int num) {
        // Unlike most bridge methods this is not posted, so Applict is called on the bridge
        // thread.
        Applict.inst().popActivity(num);
    }

    /**
     * 弹出h5页面
     */
    @JavascriptInterface
    public void popPageWithNum(String num) {
        // A non-numeric string throws NumberFormatException on the bridge thread.
        Applict.inst().popActivity(Integer.parseInt(num));
    }

    /**
     * 根据固定枚举值决定页面跳转
     */
    @JavascriptInterface
    public void stepTo(int pageNum, final String param) {
        LogUtils.logInfo("pageNum-->" + pageNum + "param-->" + param);
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                switch (pageNum) {
                    case 1:
                        Intent intent = new Intent(mActivity, WelcomeAct.class);
                        intent.putExtra("frm", 0);
                        startActivity(intent);
                        break;
                    // 去客户二维码
                    case 2:
                        FrgActivity.start(mActivity, MyReceiptCodeFrg.class.getName(), null);
                        break;
                    // 拉起拨号盘
                    case 3:
                        // An empty param dials the built-in fallback number instead.
                        IntentUtils.callPhone(mActivity, TextUtils.isEmpty(param) ? "4000000000" : param);
                        break;
                    case 4:
                        // Posted a second time, so the share button is set up after the current
                        // runnable ends.
                        mWebView.post(() -> setupShareButton(param));
                        break;
                    case 6:
                        // 拉起签名页面
                        jsParam = param;
                        intent = new Intent(mActivity, MakeSignatureAct.class);
                        intent.putExtra("frm", 2);
                        intent.putExtra("salesmanCode", param);
                        startActivity(intent);
                        break;
                    case 9:
                        // h5 仅作离开提示使用
                        showOkDlg = "2".equals(param);
                        break;
                    case 10:
                        // Only "1" acts: marks the first login as done with "02", saves the user,
                        // posts FIRST_CP_SUECCES and closes this screen.
                        if ("1".equals(param)) {
                            startActivity(MainAct.class);
                            UserInfo user = Applict.inst().getUserInfo();
                            user.firstLogin = "02";
                            Applict.inst().setUser(user);
                            postEvent(1, "FIRST_CP_SUECCES");
                            mActivity.finish();
                        }
                        break;
                    case 15:
                        jsParam = param;
                        Intent intentScan = new Intent(mActivity, CaptureActivity.class);
                        intentScan.putExtra("frm", 2);
                        intentScan.putExtra("salesmanCode", param);
                        startActivity(intentScan);
                        break;
                    case 17:
                        // 拉起签名页面
                        intent = new Intent(mActivity, MakeSignatureAct.class);
                        intent.putExtra("frm", 3);
                        startActivityForResult(intent, 5);
                        break;
                    case 19:
                        LogUtils.logDebugTag("打印小票19", param);
                        // Starts the voice service before the Bluetooth and printer checks, so it
                        // is started even when printing stops below.
                        Intent printIntent1 = new Intent(mActivity, VoiceAnnounceService.class);
                        printIntent1.putExtra("inMod", "113");
                        printIntent1.putExtra("amt", "113");
                        ContextCompat.startForegroundService(mActivity, printIntent1);

                        // When Bluetooth is not enabled yet the print stops here and the page has
                        // to ask again.
                        if (!BluetoothEnabler.requestEnable(WebFrg.this)) {
                            return;
                        }
                        String deviceAddress = PreferenceUtils.getStringFromFile(mActivity, "sxp", "myPrinter", "");
                        if (TextUtils.isEmpty(deviceAddress)) {
                            toConnectPrinter(2);
                            return;
                        }
                        try {
                            JSONObject jsonData = new JSONObject(param);
                            // Type 2 is the normal receipt; a "foreignCardFlg" of "01" switches to
                            // type 4. Invalid JSON is rethrown as a RuntimeException on the main
                            // thread.
                            int printType = 2;//默认打印普通小票
                            if (jsonData.has("foreignCardFlg")) {
                                String foreignCardFlg = jsonData.getString("foreignCardFlg");//01 外卡
                                if ("01".equals(foreignCardFlg)) {
                                    printType = 4;//外卡小票
                                }
                            }
                            ToastUtils.showSimpleToast("正在连接设备,准备打印");
                            Intent printIntent = new Intent(mActivity, PrintService.class);
                            printIntent.putExtra("printType", printType);
                            printIntent.putExtra("data", param);
                            printIntent.setAction("com.bratelio.cashier.Printer");
                            ContextCompat.startForegroundService(mActivity, printIntent);
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                        break;
                    case 20:
                        //自动登录
                        autoLogin(param);
                        break;
                    case 21:
                        //视频
                        playVideo(param);
                        break;
                    case 22:
                        //唤醒软键盘
                        showInput();
                        break;
                    case 23:
                        //收款
                        makeCollections(true);
                        break;
                    case 24:
                        //支付
                        makeCollections(false);
                        break;
                    case 25:
                        //设置
                        FrgActivity.start(mActivity, SettingFrg.class.getName(), null);
                        break;
                    case 26:
                        // Opens another WebFrg on the URL in param, like case 30 but with the
                        // extra true argument to FrgActivity.start.
                        FrgActivity.start(mActivity, WebFrg.class.getName(), setBundle(param), true);
                        break;
                    case 27:
                        // Set before the scanner opens so onResume reloads the page when the user
                        // returns.
                        reLoade = true;
                        Intent CaptureIntent = new Intent(mActivity, CaptureActivity.class);
                        CaptureIntent.putExtra("frm", 2);
                        startActivity(CaptureIntent);
                        break;
                    case 28:
                        if (TextUtils.isEmpty(param)) {
                            return;
                        }
                        try {
                            // Needs "qrFlag" and "url"; a missing key or drawing failure is
                            // swallowed and nothing is saved.
                            JSONObject jsonData = new JSONObject(param);
                            MyQRCodeView myQRCodeView = new MyQRCodeView(mActivity);
                            myQRCodeView.setValue("",
                                    jsonData.getString("qrFlag"),
                                    jsonData.getString("url"));
                            myQRCodeView.saveToPic();
                        } catch (Exception e) {
                        }
                        break;
                    case 29:
                        if (TextUtils.isEmpty(param)) {
                            return;
                        }
                        //更新手机号
                        UserInfo info = Applict.inst().getUserInfo();
                        // The new number is written to the web-facing user copy and to the stored
                        // user; an empty param changes nothing.
                        info.mobile = param;
                        Applict.inst().updateToWebUserInfo(new String[]{"mobile"}, param);
                        Applict.inst().setUser(info);
                        break;
                    case 30:
                        FrgActivity.start(mActivity, WebFrg.class.getName(), setBundle(param));
                        break;
                    case 31:
                        if (TextUtils.isEmpty(param)) {
                            return;
                        }
                        WeChatShare.shareWebpageToWx(mActivity, 0, param);
                        break;
                    case 32:
                        intent = new Intent(mActivity, CaptureActivity.class);
                        intent.putExtra("frm", 3);
                        // Scan result returns through onActivityResult under code 111 and reaches
                        // the page under key "111".
                        startActivityForResult(intent, 111);
                        break;
                    case 33:
                        //分享
                        if (TextUtils.isEmpty(param)) {
                            return;
                        }
                        WeChatShare.shareMiniProgramToWx(mActivity, 0, param);
                        break;
                    case 34:
                        // Same flow as case 19 but without the voice service; the default type is
                        // 3, and "foreignCardFlg" "01" again selects 4.
                        if (!BluetoothEnabler.requestEnable(WebFrg.this)) {
                            return;
                        }
                        String deviceAddress34 = PreferenceUtils.getStringFromFile(mActivity, "sxp", "myPrinter", "");
                        if (TextUtils.isEmpty(deviceAddress34)) {
                            toConnectPrinter(3);
                            return;
                        }
                        try {
                            JSONObject jsonData = new JSONObject(param);
                            LogUtils.logDebugTag("打印小票34", param);
                            int printType = 3;
                            if (jsonData.has("foreignCardFlg")) {
                                String foreignCardFlg = jsonData.getString("foreignCardFlg");//01 外卡
                                if ("01".equals(foreignCardFlg)) {
                                    printType = 4;//外卡小票
                                }
                            }
                            Intent printIntent34 = new Intent(mActivity, PrintService.class);
                            ToastUtils.showSimpleToast("正在连接设备,准备打印");
                            printIntent34.putExtra("printType", printType);
                            printIntent34.putExtra("data", param);
                            printIntent34.setAction("com.bratelio.cashier.Printer");
                            ContextCompat.startForegroundService(mActivity, printIntent34);
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                        break;
                    case 35:
                        saveZhYHB(param);
                        break;
                    case 36:
                        Bundle bundle = SingleFrg.getBundle();
                        bundle.putString("fragment_extra", param);
                        bundle.putInt("fragment_extra1", 0);
                        // Cases 36 and 37 open the bill filter with tab 0 or 1 in
                        // "fragment_extra1" and set shouldGoBack, so a later GO_BACK event closes
                        // this screen.
                        FrgActivity.start(mActivity, BillRecordFilterFrg.class.getName(), bundle);
                        shouldGoBack = true;
                        break;
                    case 37:
                        bundle = SingleFrg.getBundle();
                        bundle.putString("fragment_extra", param);
                        bundle.putInt("fragment_extra1", 1);
                        FrgActivity.start(mActivity, BillRecordFilterFrg.class.getName(), bundle);
                        shouldGoBack = true;
                        break;
                    case 38:
                        intent = new Intent(mActivity, BillContainerActivity.class);
                        intent.putExtra("from", "收款账户页");
                        mActivity.startActivity(intent);
                        break;
                    case 39:
                        //是否可保存（长按）图片
                        canSaveWebImage = "1".equals(param);
                        break;
                    case 40:
                        //绑定手机号
                        if (TextUtils.isEmpty(Applict.inst().getUserInfo().mobile)) {
                            //未绑定手机号
                            DlgUtils.showAskDialog(mActivity,
                                    "您的账号尚未绑定手机，为了您的使用方便和账号安全，建议尽快绑定手机号",
                                    (dialog, which) -> {
                                        // Button index 0 opens the phone-binding page in a new
                                        // WebFrg.
                                        if (which == 0) {
                                            FrgActivity.start(mActivity, WebFrg.class.getName(), setBundle(ApiConfig.UrlConstants.BIND_PHONE_URL), true);
                                        }
                                    }, "下次再说", "去绑定");
                        } else {
                            //已绑定手机号
                            bundle = new Bundle();
                            bundle.putInt("fragment_extra1", 1);
                            FrgActivity.start(mActivity, AccountListFrg.class.getName(), bundle);
                            shouldGoBack = true;
                        }
                        break;
                    case 42:
                        //h5返回由h5处理
                        status = param;
                        break;
                    case 43:
                        //通知刷新交易记录列表
                        EventBusHelper.getInstance().post(1, "REFRESH_LISTEN_BILL_LIST");
                        break;
                    case 44:
                        //h5自身处理对话框，原生不处理
                        isHasDialog = Boolean.parseBoolean(param);
                        break;
                    case 45:
                        //保存商户地区信息
                        PreferenceUtils.putToFile(mActivity, "tech_shared", "merchantAreaInfo", param);
                        break;

                }
            }
        });
    }

    @JavascriptInterface
    public void refreshMessageStatus() {
        LogUtils.logInfo("refreshMessage");
        postEvent(1, "REFRESH_MESSAGE");
    }


    /**
     * 请求接口成功
     *
     * @param data 服务端返回数据
     */
    @Override
    public void onReqSuccess(int reqTag, final ResponseBean data) {
        if (data.reqSuccess()) {
            if (1 == reqTag) {
                postEvent(1, "FIRST_CP_SUECCES");

                String acc = PreferenceUtils.getStringFromFile(mActivity, "Acc", "accs", "");
                // The first user in the response becomes the logged-in user.
                UserInfo userInfo = ((UserAccount) data.data).users.get(0);
                if (TextUtils.isEmpty(acc)) {
                    acc = sAccount;
                } else {
                    acc = DesCipher.decrypt3DES(acc);
                    if (acc.contains(";" + sAccount)) {
                        acc = acc.replace(";" + sAccount, "");
                    }
                    if (!(";" + acc + ";").contains(";" + sAccount + ";")) {
                        acc = sAccount + ";" + acc;
                    }
                }
                acc = DesCipher.encrypt3DES(acc);
                PreferenceUtils.putToFile(mActivity, "Acc", "accs", acc);
                Applict.inst().setUser(userInfo);
                startActivity(MainAct.class);
                mActivity.finish();
            }
        }
    }

    /**
     * param must hold account and password separated by a comma, e.g. "acc,pwd"; the request goes
     * out with tag 1 and its answer reaches onReqSuccess.
     */
    private void autoLogin(String param) {
        if (TextUtils.isEmpty(param)) {
            return;
        }
        String[] paramArr = param.split(",");
        sAccount = paramArr[0];
        String password = paramArr[1];
        JSONObject object = new JSONObject();
        try {
            object.put("loginAcc", sAccount);
            object.put("loginPwd", password);
        } catch (JSONException e) {
        }
        post(1, object);
    }

    /**
     * Lets a system app play the URL as video.
     */
    private void playVideo(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        intent.setDataAndType(uri, "video/*");
        startActivity(intent);
    }

    private void setupShareButton(String param) {
        // Only acts inside FrgActivity. The param is kept in the button's tag, so the click shares
        // whatever the last call set.
        if (mActivity instanceof FrgActivity){
            ((FrgActivity) mActivity).setRightText("");
            ((FrgActivity) mActivity).tvBarR.setTag(param);
            ((FrgActivity) mActivity).tvBarR.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_share, 0, 0, 0);
            ((FrgActivity) mActivity).tvBarR.setOnClickListener(v -> {
                DlgUtils.showShareDialog(mActivity, (String) v.getTag());
            });
        }
    }

    @JavascriptInterface
    public void setMineRedPoint(Boolean isRed) {
        LogUtils.logInfo("setMineRedPoint ,设置我的tab小红点");
        postEvent(isRed, "MINE_SHOW_RED_POINT_UPDATE_HIT");
    }

    private int REQUEST_CAMERA_PERMISSION = 101;

    /**
     * Handles a system permission result with code 101 by opening the camera when the first
     * permission was granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takeCapture();
            }
        }
    }

    private void saveZhYHB(String param) {
        try {
            UserInfo user = Applict.inst().getUserInfo();
            // Needs a logged-in user and a non-empty param; any failure while drawing or saving is
            // swallowed.
            if (user == null || TextUtils.isEmpty(param)) {
                return;
            }
            ZhNhaibaoView zhNhaibaoView = new ZhNhaibaoView(mActivity);
            zhNhaibaoView.setValue(user.merchantName, param);
            zhNhaibaoView.saveToPic();
        } catch (Exception e) {
        }
    }

    @Subscriber(tag = "PRINTER_STATUS")
    private void toConnectPrinter(int printType) {
        DlgUtils.showAskDialog(mActivity,
                "未搜到打印机设备\n请检查打印设备是否在可连接范围内",
                (dialog, which) -> {
                    if (which == 0) {
                        if (checkGPS()) {
                            FrgActivity.start(mActivity, PrinterListFrg.class.getName(), null);
                        }
                    }
                }, "暂不打印", "重新连接");
    }

    /**
     * 检查gps是否打开
     */
    private boolean checkGPS() {
        //获取定位服务
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        //是否开启GPS定位
        boolean isOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Returns true only when GPS is on and fine location is granted. With GPS off it opens the
        // location settings and returns false.
        if (isOpen) {
            int i = ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION);
            if (i != PackageManager.PERMISSION_GRANTED) {
                ToastUtils.showSimpleToast("您未授予本app定位权限,请到设置中授权后重试");
                return false;
            } else {
                return true;
            }
        } else {
            Intent intent = new Intent();
            intent.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
            ToastUtils.showCenterToast("系统检测到未开启GPS定位服务,请开启后重试");
        }

        return false;
    }

    /**
     * 获取当前订单详情数据
     */
    @JavascriptInterface
    public String getCurOrderDetaiData() {
        // Returns an empty string when no transaction is stored, otherwise the Gson JSON of
        // Applict's queryTranInfo.
        String json = "";
        if (Applict.inst().queryTranInfo == null) {
            return json;
        }
        Gson gson = new Gson();
        json = gson.toJson(Applict.inst().queryTranInfo);
        LogUtils.logInfo("orderInfo:" + json);
        return json;
    }

    /**
     * 获取是否显示后台升级提示
     */
    @JavascriptInterface
    public boolean getUpdateTip() {
        boolean result = PreferenceUtils.getBooleanFromFile(mActivity, "setting",
                "SP_FILE_NAME_SETTING_UPDATE_TIP_SHOW_KEY", false);
        LogUtils.logInfo("是否展示版本更新提示" + result);
        return result;
    }

    /**
     * h5获取getToken的方法
     */
    @JavascriptInterface
    public String getToken() {
        UserInfo user = Applict.inst().getUserInfo();
        // An empty string stands for no logged-in user.
        return user == null ? "" : user.token;
    }

    /**
     * 获取用户信息
     */
    @JavascriptInterface
    public String getUser() {
        // Prefers the prepared web user string; only when it is empty is the stored UserInfo
        // serialised, and with no user at all the page gets "".
        String userInfo = Applict.inst().getUserToWeb();
        LogUtils.logInfo("web获取用户信息--》" + userInfo);
        if (TextUtils.isEmpty(userInfo)) {
            UserInfo user = Applict.inst().getUserInfo();
            if (user == null) {
                userInfo = "";
            } else {
                Gson gson = new Gson();
                userInfo = gson.toJson(user);
            }

        }
        return userInfo;
    }

    @JavascriptInterface
    public void saveImageWithUrl(String url) {
        LogUtils.logDebug("saveImageWithUrl 保存图片 " + url);
        if (!TextUtils.isEmpty(url)) {
            Message msg = Message.obtain();
            msg.what = CODE_SAVE_IMAGE_WITH_URL;
            msg.obj = url;
            this.handler.sendMessage(msg);
        }
    }

    @JavascriptInterface
    public String getPrintSn() {
        Intent intent = new Intent(mActivity, CaptureActivity.class);
        intent.putExtra("frm", CaptureActivity.FRM_CODE_SCAN_PRINT);
        startActivityForResult(intent, REQUEST_CODE_GET_PRINT_SN);
        return "";
    }

    @JavascriptInterface
    public String encryptRsa(String input) {
        if (!TextUtils.isEmpty(input)) {
            try {
                return RsaUtils.encryptWithBase64Key(
                        input, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCJL30qJDBU45VY4ra/mZ1KBvP549dc1ORjJjXhIXRUevNbxh+NRgGglQMlMlSa7t4yf2Tr3ihoaobfWpp/Oy01BWwV2dGxWFbS/8cqhXSwHR6DHT4jwtJs/yh9+hGR0H1bE2qqlZoDuk2e9O/qMGAixZz0pa3hneW1Mri7vykYPQIDAQAB");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    @JavascriptInterface
    public void changeStatusBarColor(String color) {
        // An empty value and plain black are both replaced by translucent black. The main screen
        // keeps its own color, and other non-BaseActivity hosts ignore the call.
        if (TextUtils.isEmpty(color)) {
            color = "#66000000";
        }else if("#000000".equals(color)){
            color = "#66000000";
        }
        // 状态栏颜色
        Activity activity = getActivity();
        if(activity instanceof MainAct){
            return;
        }
        if (activity != null && activity instanceof BaseActivity) {
            ((BaseActivity) activity).setStatusBarColor(color);
        }
        LogUtils.logDebugTag("changeStatusBarColor", color);
    }

    @JavascriptInterface
    public String getPubParam() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("sysType", "android");
            obj.put("prtVer", "200.0");
            obj.put("reqTime", DateUtils.getCurrentMillis());
            obj.put("appVer", 433);
            obj.put("devId", StorageUtils.getUniqueId(Applict.inst().getContext()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    @JavascriptInterface
    public String getOEMVrsName() {
        return VersionUtils.getVersionName(mActivity);
    }

    @JavascriptInterface
    public String getVersName() {
        return VersionUtils.getVersionName(mActivity);
    }

    @JavascriptInterface
    public String getAgentCode() {
        return "111112";
    }

    @JavascriptInterface
    public void bindEquipComplete(String response) {
        LogUtils.logInfo("response=" + response);
        postEvent(response, "BINDCODE_SUECCES_RESULT");
        mActivity.finish();
    }

    @JavascriptInterface
    public void showMsg(String msg) {
        // Toasts need the main thread, so the message is posted through the WebView.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showContextToast(mActivity, msg);
            }
        });
    }

    @JavascriptInterface
    public void openURL(String url) {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                IntentUtils.openUrl(getContext(), url);
            }
        });
    }

    @JavascriptInterface
    public void openCashAccounting() {
        FrgActivity.start(mActivity, ScanCashierFrg.class.getName(), "收款", null);
    }

    @JavascriptInterface
    public void openPageFromClass(String value){
        try {
            VersionConfig configBean = new Gson().fromJson(value, VersionConfig.class);
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Activity.class.isAssignableFrom(Class.forName(configBean.androidVersion))) {
                intent.setComponent(new ComponentName(mActivity.getPackageName(), configBean.androidVersion));
            } else if (Fragment.class.isAssignableFrom(Class.forName(configBean.androidVersion))) {
                intent.putExtra("fragment_classname", configBean.androidVersion);
                intent.setClass(mActivity, FrgActivity.class);
                intent.putExtra("fragment_flag", false);
                intent.putExtra("fragment_title", "");
            } else {
                ToastUtils.showSimpleToast("APP版本太低，请升级到最新版后查看");
                return;
            }
            // Each entry's name and value becomes an extra, so a Fragment target with one entry
            // named "id" and valued "7" opens with id 7 in its arguments.
            if (configBean.platformList != null && !configBean.platformList.isEmpty()) {
                for (int index = 0; index < configBean.platformList.size(); index++) {
                    VersionConfig.ConfigEntry map = configBean.platformList.get(index);
                    intent.putExtra(map.name, map.value);
                }
            }
            if (intent.hasExtra("fragment_classname")) {
                // FrgActivity 只把 fragment_args 交给页面
                intent.putExtra("fragment_args", intent.getExtras());
            }
            startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showSimpleToast("APP版本太低，请升级到最新版后查看");
        }
    }
    @JavascriptInterface
    public void showAppUpdateDlg(String updateInfo) {
        LogUtils.logInfo("showAppUpdateDlg "+updateInfo);
        String cache = PreferenceUtils.getStringFromFile(mActivity, "setting",
                "SP_FILE_NAME_SETTING_UPDATE_TIP_ALL_DATA_KEY", "");

        if (TextUtils.isEmpty(updateInfo)) {
            updateInfo = cache;
        }
        if (TextUtils.isEmpty(updateInfo)) {
            return;
        }

        Gson gson = new Gson();
        VersionInfo versionInfo = gson.fromJson((updateInfo), VersionInfo.class);
        if (versionInfo != null && versionInfo.hasUpdate) {
            DlgUtils.showUpdateDialog(mActivity, versionInfo, new UpdateDialogListener() {
                @Override
                public void onClose() {
                }

                @Override
                public void onDownload() {
                }
            });
        }
    }

    @JavascriptInterface
    public void smartMarketSignSuccess(){
        postEvent("商户智慧营销已签约","MERCHANT_SIGN_STATUS_OPEN_TAG");
    }

    @JavascriptInterface
    public void goSmartMarketStoreList(String storeInfo) {
        LogUtils.logDebugTag("goSmartMarketStoreList", storeInfo);
        StoreInfoBean storeSelectedBean = new StoreInfoBean();
        if (!TextUtils.isEmpty(storeInfo)) {
            storeSelectedBean = new Gson().fromJson(storeInfo, StoreInfoBean.class);
        }
        ArrayList<String> clickableStatusArray = new ArrayList<>();
        clickableStatusArray.add(ShopSignStatus.CLOSED.getCode());
        Intent smartMarketStoreList = new Intent(mActivity, SelectStoreAct.class);

        smartMarketStoreList.putExtra("INTENT_PUT_KEY_SELECT_STORE_BEAN", storeSelectedBean);
        smartMarketStoreList.putExtra("INTENT_PUT_KEY_IS_SHOW_ALL_STORE", false);
        smartMarketStoreList.putStringArrayListExtra("INTENT_PUT_KEY_IS_CLICK_STORE", clickableStatusArray);
        startActivityForResult(smartMarketStoreList, 60);
    }

    @JavascriptInterface
    public void goSmartMarketSpread() {
        startActivity(SmartMarketSpreadAct.class);
    }

    @JavascriptInterface
    public void shareImgToWx(String json) {
        LogUtils.logDebugTag("shareImgToWx", Thread.currentThread().getName()+json);
        // Sharing runs on the main thread; with no activity the call is dropped.
        if(mActivity == null){
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WeChatShare.shareImageFromJson(mActivity, json);
            }
        });
    }

    @JavascriptInterface
    public void saveFoodQr(String json) {
        try {
            if(TextUtils.isEmpty(json)){
                return;
            }
            LogUtils.logInfo("====="+json);
            JSONObject parmaJson = new JSONObject(json);
            String serial = parmaJson.getString("serialNo");
            String mSelectTab = parmaJson.getString("mSelectTab");
            String qrUrl = parmaJson.getString("qrUrl");
            if("one".equals(mSelectTab)){
                FoodVQrView foodVQrView = new FoodVQrView(mActivity);
                foodVQrView.setValue(serial, qrUrl);
                foodVQrView.saveToPic();
            }else if("two".equals(mSelectTab)){
                FoodHQrView foodHQrView = new FoodHQrView(mActivity);
                foodHQrView.setValue(serial, qrUrl);
                foodHQrView.saveToPic();
            }else if("three".equals(mSelectTab)){
                FoodQrView foodQrView = new FoodQrView(mActivity);
                foodQrView.setValue(qrUrl);
                foodQrView.saveToPic();
            }
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public void goHome() {
        goHome(0);
    }

    /**
     * 根据下标跳转到tab
     * 0:首页
     * 1:消息
     * 2:我的
     *
     * @param index tab下标
     */
    @JavascriptInterface
    public void goHome(int index) {
        // 0, 1 and 2 each post their tab-switch event before starting the main screen; any other
        // index only starts it.
        if (0 == index) {
            postEvent("主页面切换tab至首页", "MSG_QUICK_SWITCH_HOME_TAG");
            startActivity(MainAct.class);
        } else if (1 == index) {
            postEvent("主页面切换tab至消息", "MSG_QUICK_SWITCH_MESSAGE_TAG");
            startActivity(MainAct.class);
        } else if (2 == index) {
            postEvent("主页面切换tab至我的", "MSG_QUICK_SWITCH_MY_TAG");
            startActivity(MainAct.class);
        } else {
            startActivity(MainAct.class);
        }
    }

    /**
     * Called from native code: asks the page to refresh its profile view under key
     * "refreshMyInfo".
     */
    public void refreshMyInfo() {
        Log.e(TAG, "refreshMyInfo:====================调用H5刷新我的 ");
        callH5("refreshMyInfo", "");
    }

    /**
     * Sends key "99" so the page reloads its message list; refreshMSG calls it on MSG_MAIN_LIST.
     */
    public void refreshMessageList() {
        Log.e(TAG, "refreshMessageList:====================调用H5刷新列表 ");
        callH5("99", "");
    }

    /**
     * 清空历史并重新加载初始页面
     */
    @JavascriptInterface
    public void reloadWeb() {
        // The flag is set before the load, so the first URL becomes the only history entry.
        needClearHistory = true;
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(webUrl);
            }
        });
    }

    @Subscriber(tag = "MSG_MAIN_LIST")
    private void refreshMSG(String event) {
        Log.e(TAG, "refreshMessageList:====================MSG_MAIN_LIST");
        refreshMessageList();
    }

    @JavascriptInterface
    public void toggleWakey(String params) {
        LogUtils.logInfo("params=" + params);
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if ("1".equals(params)) {
                            //常亮
                            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        } else {
                            //取消常亮
                            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    @Subscriber(tag = "GO_BACK")
    private void goBack(int backForward) {
        if (shouldGoBack) {
            mActivity.finish();
        }
    }

    @Override
    public int getLayoutResID() {
        return R.layout.frg_web;
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
    }
}
