/*
 * Receives WeChat SDK callbacks in an activity. The API object created in onCreate passes the
 * launching intent to this handler, and onNewIntent does the same for later intents that reach the
 * running instance. onResp logs the response, shows a toast chosen by its error code and closes
 * the activity. Incoming requests are ignored.
 */
package com.bratelio.cashier.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.bratelio.cashier.utils.LogUtils;
import com.bratelio.cashier.utils.ToastUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Created in onCreate; onNewIntent uses it without a null check, so it must already exist.
     */
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //微信开放平台注册应用生成的 appid
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        PushAutoTrackHelper.onNewIntent(this, intent);
        super.onNewIntent(intent);
        //在收到分享的时候，会在此处回调（收到消息和发送消息均会回调到此方法中）
        setIntent(intent);
        // Dispatches the new intent rather than the one that first started the activity.
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        /*分享结果*/
        LogUtils.logError("微信回掉onResp" + baseResp.getType() + baseResp.errStr + baseResp.errCode);
        // Only ERR_OK and ERR_USER_CANCEL get their own messages; every other code falls through
        // to the failure toast.
        switch (baseResp.errCode) {
            //分享成功
            case BaseResp.ErrCode.ERR_OK:
                ToastUtils.showSimpleToast("分享成功");
                break;
            //取消分享
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                ToastUtils.showSimpleToast("取消分享");
                break;
            //分享异常
            default:
                ToastUtils.showSimpleToast("分享失败");
        }
        // Runs after every response, whatever its code, so the activity never stays open once a
        // result has been handled.
        finish();
    }
}
