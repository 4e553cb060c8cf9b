/*
 * Shows a store promotion page that fetches a promotion code for one store and lets the user
 * download or share a poster built from it. setData reads the logged-in user and picks a store id
 * from the user's role in setStoreInfo. getCodeContent then posts the current store bean as JSON
 * under request 103. onReqSuccess keeps the returned StoreCodeBean, copies its URL into qrContent
 * and shows its store name in the title bar. Admins tap the title to pick a store through
 * SelectStoreAct (request 60), and onActivityResult swaps the bean and requests the code again.
 * The share dialog draws qrContent as a QR image and lays it over the poster background before
 * handing the combined bitmap to the share helper.
 */
package com.bratelio.cashier.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.generic_oem.cashier.R;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.bratelio.cashier.Applict;
import com.bratelio.cashier.bean.ResponseBean;
import com.bratelio.cashier.bean.UserInfo;
import com.bratelio.cashier.bean.StoreInfoBean;
import com.bratelio.cashier.bean.StoreCodeBean;
import com.bratelio.cashier.utils.DensityUtils;
import com.bratelio.cashier.utils.WeChatShare;
import com.bratelio.cashier.utils.StatusBarUtils;
import com.bratelio.cashier.utils.ToastUtils;
import com.bratelio.cashier.utils.BitmapUtil;
import com.bratelio.cashier.utils.ScreenUtil;

import java.util.ArrayList;

import qrcode.QrCodeEncoder;

import org.xutils.ex.HttpException;

import enums.ShopSignStatus;

/***
 * 智慧营销-首页-- 智慧营销-门店推广
 *
 */
public class SmartMarketSpreadAct extends ToolsBarActivity {
    /** 下载海报 */
    private RelativeLayout mRelDowloadPoster;
    /** 分享海报 */
    private RelativeLayout mRelSharePoster;

    //分享海报Dialog
    /** 取消分享 */
    private TextView mTvClose;
    /** 微信好友 */
    private TextView mTvShareWechat;
    /** 朋友圈 */
    private TextView mTvShareMoments;
    /** 二维码 */
    private ImageView mIvShareQrcode;
    /** 海报背景 */
    private ImageView mIvPosterBg;
    /** 海报Dialog对话框 */
    private AlertDialog mDialog;
    /** 分享海报Dialog页面 */
    private View mDlgRootView;
    /** 门店推广码数据 */
    private StoreCodeBean mSmartMarketSpreadResponseBean;
    /** 当前选中的门店数据 */
    private StoreInfoBean currentStoreBean = new StoreInfoBean();
    /** 二维码的内容 */
    private String qrContent = "";
    /** 登录用户数据 */
    private UserInfo user;
    /**所选门店id*/
    private String storeId = "all";
    /**
     * Placeholder title text from resources. isSelectedStore compares the title bar against it, so
     * while an admin's title still equals this text, download and share are blocked.
     */
    private String adminTitle;

    @Override
    public int getLayoutResID() {
        return R.layout.activity_smart_market_stored_spread;
    }

    @Override
    public void initView() {
        super.initView();
        mRelDowloadPoster = v(R.id.rel_download_poster);
        mRelSharePoster = v(R.id.rel_share_poster);
    }
    @Override
    public void setData() {
        super.setData();
        // The user can be null; setStoreInfo guards against that, and storeId keeps its initial
        // "all".
        user = Applict.inst().getUserInfo();
        adminTitle = getResources().getString(R.string.store);
        // Only admins get the down-arrow drawable, and onClick opens the store picker only for
        // admins.
        if (isAdmin()) {
            tvBarC.setText(adminTitle);
            tvBarC.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_bottom_arow, 0);
        }
        // Shop owners and child admins get the same placeholder but no arrow. For shop owners,
        // setStoreInfo replaces it with the user's store name right after this.
        if (isShopOwner() ||isChildAdmin()) {
            tvBarC.setText(adminTitle);
        }
        //检查门店信息
        setStoreInfo();
        // Order matters: setStoreInfo must fill storeId first, because getCodeContent copies
        // storeId into the request bean.
        getCodeContent();
        //设置点击事件
        setOnClickListeners(mRelDowloadPoster, mRelSharePoster, tvBarC);
    }
    /**
     * 检查门店信息
     */
    private void setStoreInfo() {
        // A null user gives empty strings here. Every branch below also tests user != null, so
        // with a null user storeId is left unchanged.
        String userStoreId = user == null ? "" : user.storeId;
        String storeName = user == null ? "" : user.storeName;
        // Boss and shop owner both take the user's store id, or "all" when it is empty. Only the
        // shop-owner branch also writes the title.
        if (isBoss()) {//如果是老板，
            if (user != null && !TextUtils.isEmpty(userStoreId)) {//用户信息不为null且门店id不为空，保存门店id
                storeId = userStoreId;
            } else if (user!=null && TextUtils.isEmpty(userStoreId)) {//门店id为空，给出默认all
                storeId = "all";

            }
        } else if (isShopOwner()) {
            // This runs even when storeName is empty, so an empty name clears the placeholder set
            // in setData.
            tvBarC.setText(storeName);
            if (user != null && !TextUtils.isEmpty(userStoreId)) {
                storeId = userStoreId;
            } else if (user != null && TextUtils.isEmpty(userStoreId)) {
                storeId = "all";
            }
        }
    }

    /**获取推广码的信息
     * */
    private void getCodeContent() {
        // Only these three roles send request 103. For any other role, qrContent stays the empty
        // string.
        if (isAdmin() || isShopOwner()||isChildAdmin()) {
            if (currentStoreBean != null) {
                // The chosen storeId is written into the bean before serializing, so the posted
                // JSON carries the current store.
                currentStoreBean.setStoreId(storeId);
                postForWeb(103, new Gson().toJson(currentStoreBean));
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 60 matches the request code used when the title opens SelectStoreAct.
        if (60 == requestCode && resultCode == RESULT_OK) {
            StoreInfoBean tempBean = (StoreInfoBean) data.getSerializableExtra("INTENT_PUT_KEY_SELECT_STORE_BEAN");
            // A result with no store id is ignored, so the previous store and code stay in place.
            if (tempBean != null && !TextUtils.isEmpty(tempBean.getStoreId())) {
                currentStoreBean = tempBean;
                String name = tempBean.getStoreName();
                if (!TextUtils.isEmpty(name)) {
                    setTitle(name);
                }
                // The new store id replaces storeId before the code is requested again for that
                // store.
                storeId = tempBean.getStoreId();
                getCodeContent();
            }
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Worked out once from the title text as it is at click time. Only the two poster cases
        // use it.
        boolean isSelectedStore = isSelectedStore();
        switch (v.getId()) {
            case R.id.rel_download_poster:
                if (isSelectedStore) {
                    Intent intent = new Intent(this, DownloadPosterAct.class);
                    // Passes the bean from the latest successful 103 reply, which is still null
                    // before any such reply has arrived.
                    intent.putExtra("INTENT_PUT_KEY_SMART_MARK_SPREAD_QRCONTENT", mSmartMarketSpreadResponseBean);
                    startActivity(intent);
                } else {
                    // These branches return early, so they send the click-tracking call here;
                    // otherwise it would be skipped by the return.
                    showToast();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                break;
            case R.id.rel_share_poster:
                if (isSelectedStore) {
                    // Each tap builds and shows a fresh dialog, which rebinds the dialog view
                    // fields and mDialog.
                    smarMarketSharePoster().show();
                } else {
                    showToast();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                break;

            //分享Dialog控件的点击事件
            case R.id.tv_cancel:
                closeDialog(mDialog);
                break;
            case R.id.tv_share_hy:
                // The second argument picks the share target (0 here, 1 below). The bitmap is
                // composed from the dialog's current views before the dialog is closed.
                WeChatShare.shareImgToWx(SmartMarketSpreadAct.this, 0, getShareBitmap(mIvPosterBg, mIvShareQrcode));//分享图片到微信好友
                closeDialog(mDialog);
                break;
            case R.id.tv_share_pyq:
                WeChatShare.shareImgToWx(SmartMarketSpreadAct.this, 1, getShareBitmap(mIvPosterBg, mIvShareQrcode));//分享图片到朋友圈
                closeDialog(mDialog);
                break;

            case R.id.tv_bar_center://选择所有门店
                if (isAdmin()) {
                    ArrayList<String>stateCodeList = new ArrayList<>();
                    // The selector receives a list holding only the CLOSED status code, under the
                    // IS_CLICK_STORE key.
                    stateCodeList.add(ShopSignStatus.CLOSED.getCode());
                    Intent intentAdmin = new Intent(SmartMarketSpreadAct.this, SelectStoreAct.class);
                    intentAdmin.putExtra("INTENT_PUT_KEY_SELECT_STORE_BEAN", currentStoreBean);
                    // false is sent for the show-all-store flag, so the picker is asked for single
                    // stores only.
                    intentAdmin.putExtra("INTENT_PUT_KEY_IS_SHOW_ALL_STORE", false);
                    intentAdmin.putStringArrayListExtra("INTENT_PUT_KEY_IS_CLICK_STORE",stateCodeList);
                    startActivityForResult(intentAdmin, 60);
                }
                break;
            default:
                break;
        }
        // Reached by every click that does not return early, so each click is tracked once.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private boolean isSelectedStore() {
        String currentTitle = tvBarC.getText().toString();
        // Example: for an admin whose title still reads the placeholder, this returns false. Once
        // a store name replaces the title, it returns true. For non-admins it is always true.
        return !(isAdmin() && !TextUtils.isEmpty(adminTitle) && !TextUtils.isEmpty(currentTitle) && adminTitle.equals(currentTitle));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarDarkMode(this);
    }

    /**
     * 智慧营销-门店推广底部海报软件分享
     */
    private AlertDialog smarMarketSharePoster() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SmartMarketSpreadAct.this, R.style.DialogTheme);
        // With a non-null root and no attach flag, inflate attaches the layout to the new
        // FrameLayout and returns that FrameLayout, which becomes the dialog content.
        mDlgRootView = getLayoutInflater().inflate(R.layout.dialog_smart_market_spread_share, new FrameLayout(SmartMarketSpreadAct.this));
        // Views must be bound before the QR image and the listeners are set on them.
        findViewDialog(mDlgRootView);
        createQrBitmap(mIvShareQrcode, qrContent);//生成二维码
        setOnClickListeners(mTvClose, mTvShareWechat, mTvShareMoments);
        builder.setView(mDlgRootView);
        // builder.show() creates and shows the dialog. The window gravity and width are changed
        // after it is showing.
        mDialog = builder.show();
        mDialog.setCanceledOnTouchOutside(false);
        //获得对话框所在的窗口
        Window window = mDialog.getWindow();
        //设置该窗口展示在底部
        window.setGravity(Gravity.BOTTOM);
        // The width is set to the full screen width so the bottom-anchored dialog spans edge to
        // edge.
        WindowManager.LayoutParams windowParams = window.getAttributes();
        //宽度设为屏幕宽度
        windowParams.width = ScreenUtil.getScreenWidth(SmartMarketSpreadAct.this);
        //应用窗口属性
        window.setAttributes(windowParams);

        return mDialog;
    }

    /**
     * 生成二维码图片
     */
    private void createQrBitmap(@Nullable ImageView image, String qrContent) {
        // Encodes the current qrContent into a 140dp by 140dp bitmap. The last argument is passed
        // as is.
        Bitmap bitmap = QrCodeEncoder.encode(qrContent, DensityUtils.dp2px(this, 140), DensityUtils.dp2px(this, 140), "1");
        image.setImageBitmap(bitmap);
    }

    /**
     * 找到分享Dialog的id
     */
    private void findViewDialog(View view) {
        mTvClose = view.findViewById(R.id.tv_cancel);
        mIvShareQrcode = view.findViewById(R.id.iv_share_qrcode);
        mIvPosterBg = view.findViewById(R.id.iv_poster_bg);
        mTvShareWechat = view.findViewById(R.id.tv_share_hy);
        mTvShareMoments = view.findViewById(R.id.tv_share_pyq);
    }

    /**
     * 点击取消
     */
    private void closeDialog(AlertDialog dialog) {
        // Dismisses only a dialog that is showing, so repeat calls and a null dialog do nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 获得要分享的bitmap生成的覆盖层
     */
    private Bitmap getShareBitmap(@Nullable ImageView posterBgImageView, @Nullable ImageView qrCodeImageView) {
        // Drawing cache is turned on so getDrawingCache returns each view's rendered contents,
        // including any scaling.
        posterBgImageView.setDrawingCacheEnabled(true);
        qrCodeImageView.setDrawingCacheEnabled(true);
        // The QR snapshot is laid over the background snapshot at the two dp offsets passed to
        // BitmapUtil.overlayBitmap.
        Bitmap overlayBitmap = BitmapUtil.overlayBitmap(posterBgImageView.getDrawingCache(), qrCodeImageView.getDrawingCache(), DensityUtils.dp2px(this, 85), DensityUtils.dp2px(this, 222));
        return overlayBitmap;
    }

    @Override
    public void onReqSuccess(int requestCode, ResponseBean response) {
        super.onReqSuccess(requestCode, response);
        if (103 == requestCode) {//智慧营销-门店推广的 码
            String errorType = response.errorType;
            String msg = response.message;
            // A null errorType marks success; any non-null value is treated as failure.
            boolean isSuccess = errorType == null;
            if (isSuccess) {
                mSmartMarketSpreadResponseBean = (StoreCodeBean) response.data;
                if (mSmartMarketSpreadResponseBean != null) {
                    String qrContentConUrl = mSmartMarketSpreadResponseBean.getStoreCodeUrl();
                    String qrStoreName = mSmartMarketSpreadResponseBean.getStoreName();
                    String qrStoreId = mSmartMarketSpreadResponseBean.getStoreId();
                    // Each field is applied only when it is non-empty, so a partial reply keeps
                    // the earlier value.
                    if (!TextUtils.isEmpty(qrContentConUrl)) {
                        qrContent = qrContentConUrl;
                    }
                    if (!TextUtils.isEmpty(qrStoreName)) {
                        tvBarC.setText(qrStoreName);
                    }
                    if (!TextUtils.isEmpty(qrStoreId)) {
                        // The server's store id replaces the local one. Later requests and the
                        // picker's preselected bean then use it.
                        storeId = qrStoreId;
                    }
                    if (currentStoreBean != null && !TextUtils.isEmpty(qrStoreId)) {
                        currentStoreBean.setStoreId(qrStoreId);
                    }
                }
            } else {
                // A failure with an empty message shows nothing.
                if (!TextUtils.isEmpty(msg)){
                    ToastUtils.showCenterToast(msg);
                }
            }
        }
    }

    /**
     * 显示带“选择门店”的Toast
     */
    private void showToast() {
        ToastUtils.showCenterToast("请选择门店");
    }

    @Override
    public void onReqFailure(int requestCode, HttpException ex, String errorString) {
        // Failures are only passed to the superclass; the page keeps its previous code and title.
        super.onReqFailure(requestCode, ex, errorString);

    }
}
