/*
 * Shows a fixed agreement page in a full-screen WebView, and the back key walks the page's own
 * history before closing the screen. The base activity calls initView before setData: initView
 * binds the WebView from the layout named by getLayoutResID, then setData configures it and loads
 * the URL, so setData relies on that binding.
 */
package com.bratelio.cashier.ui.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.generic_oem.cashier.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.bratelio.cashier.utils.StatusBarUtils;

import api.ApiConfig;

public class AgreementAct extends ToolsBarActivity {

    private WebView mWebView;

    @Override
    public void initView() {
        super.initView();
        mView.setBackgroundResource(R.color.white);
        mWebView = v(R.id.wv);
    }

    @Override
    public void onBackPressed() {
        // The null check covers a back press that arrives before initView has bound the WebView;
        // while the page has history, back moves inside the WebView instead of finishing the
        // activity.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarDarkMode(this);
        setFullScreen();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    @Override
    public void setData() {
        super.setData();

        // Setting a plain WebViewClient makes link clicks load inside this WebView rather than
        // being handed to an outside browser.
        WebViewClient client = new WebViewClient();
        WebSettings webSettings = mWebView.getSettings();

        webSettings.setDefaultTextEncodingName("utf-8");                            // 设置默认解码
        webSettings.setAllowFileAccess(true);                                       // h5文件html 读取文件
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);                 // 允许JS弹窗
        webSettings.setDatabaseEnabled(true);                                       // 开启数据库
        webSettings.setDomStorageEnabled(true);                                     // 开启DomStorage缓存

        webSettings.setSupportZoom(true);                                           // 支持缩放
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);       // 将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true);  // 缩放至屏幕的大小
        webSettings.setLoadsImagesAutomatically(true);
        // The default user agent is extended, not replaced, so the platform's own identification
        // stays in place with the suffix added.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + ";YSH");  // 设置 自定义userAgent

        // Every load skips the cache, so the agreement text is fetched fresh each time the screen
        // opens.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        //设置WebView属性，能够执行Javascript脚本
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);


        // H5 Scroll
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);

        // 设置client
        mWebView.setWebViewClient(client);

        final String url = ApiConfig.UrlConstants.AGREEMENT_URL;
        mWebView.loadUrl(url);
        // The same URL that was just loaded is also passed, with the WebView, to the analytics
        // helper.
        SensorsDataAutoTrackHelper.loadUrl2(mWebView, url);
    }

    @Override
    public int getLayoutResID() {
        return R.layout.activity_agreement;
    }
}
