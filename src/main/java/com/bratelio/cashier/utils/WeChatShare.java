/*
 * Shares an image, a web page or a mini program to WeChat through the WeChat open SDK. Each public
 * method creates and registers an IWXAPI for the same literal app ID, then shows a toast and stops
 * if WeChat is not installed. Otherwise it builds a WXMediaMessage and sends a SendMessageToWX.Req
 * whose scene picks the share target. The JSON-driven methods parse their payload and load a
 * remote image with Glide, and they send the request from the Glide callback, so the share happens
 * after the method returns. JSON errors in those methods are caught and printed.
 */
package com.bratelio.cashier.utils;

import android.app.Activity;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatShare {

    /**
     * Appends the current millisecond time to head, e.g. head "img" at 1234 ms gives "img1234". A
     * null head gives the digits alone.
     */
    private static String buildTransactionId(String head) {
        if (head == null) {
            return String.valueOf(System.currentTimeMillis());
        } else {
            return head + System.currentTimeMillis();
        }
    }

    //微信分享 bitmap
    public static void shareImgToWx(final Activity activity, final int scene, final android.graphics.Bitmap bmp) {
        final IWXAPI api = WXAPIFactory.createWXAPI(activity, "WECHAT_APP_ID_PLACEHOLDER");
        api.registerApp("WECHAT_APP_ID_PLACEHOLDER");
        if (!api.isWXAppInstalled()) {
            ToastUtils.showCenterToast("您还未安装微信客户端，请先安装");
            return;
        }
        final WXImageObject imageObject = new WXImageObject(bmp);

        final WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = imageObject;

        // The thumbnail is scaled to exactly 150x150 whatever the aspect ratio, and this happens
        // before bmp is recycled, because a recycled bitmap can no longer be read. The caller must
        // not use bmp after a share. When WeChat is missing, the method returns before the recycle
        // and leaves bmp intact.
        Bitmap thumbBmp = android.graphics.Bitmap.createScaledBitmap(bmp, 150, 150, true);
        //释放
        bmp.recycle();
        message.thumbData = BitmapUtil.compressToPng(thumbBmp, true);
        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransactionId("img");
        req.message = message;
        // The caller's scene is used exactly as given, with no JSON fallback as in the other share
        // methods.
        req.scene = scene;
        api.sendReq(req);
    }


    //分享图片
    public static void shareImageFromJson(final Activity activity, String imageData) {

        final IWXAPI api = WXAPIFactory.createWXAPI(activity, "WECHAT_APP_ID_PLACEHOLDER");
        api.registerApp("WECHAT_APP_ID_PLACEHOLDER");

        if (!api.isWXAppInstalled()) {
            ToastUtils.showCenterToast("您还未安装微信客户端，请先安装");
            return;
        }
        JSONObject jsonObject = null;
        try {
            // scene and imgUrl are both required. A missing key or malformed JSON throws
            // JSONException, which is printed, and nothing is shared.
            jsonObject = new JSONObject(imageData);

            final int scene = jsonObject.getInt("scene");
            String url = jsonObject.getString("imgUrl");
            //加载图片后分享
            com.bumptech.glide.Glide.with(activity)
                    .load(url)
                    .asBitmap()
                    .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                        // Only the success callback is overridden, so if the image fails to load
                        // no share request is built.
                        @Override
                        public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                            LogUtils.logErrorTag("shareImgToWx2", Thread.currentThread().getName());

                            WXImageObject imageObject = new WXImageObject(bitmap);
                            WXMediaMessage message = new WXMediaMessage();
                            message.mediaObject = imageObject;

                            // 设置缩略图
                            Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                            message.thumbData = BitmapUtil.compressToPng(thumbBmp, true);

                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.transaction = buildTransactionId("img");
                            req.message = message;

                            // scene is the value read from the JSON. It is final so the anonymous
                            // callback can capture it.
                            req.scene = scene;

                            api.sendReq(req);

                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //分享网页 htmlData为包含json的字符串
    public static void shareWebpageToWx(final Activity activity, int scene, String htmlData) {
        try {
            final IWXAPI api = WXAPIFactory.createWXAPI(activity, "WECHAT_APP_ID_PLACEHOLDER");
            api.registerApp("WECHAT_APP_ID_PLACEHOLDER");
            if (!api.isWXAppInstalled()) {
                ToastUtils.showCenterToast("您还未安装微信客户端，请先安装");
                return;
            }
            // Every backslash is removed, then only the text from the first { through the last }
            // is kept. For example, "{\"title\":\"a\"}" wrapped in quotes becomes {"title":"a"}.
            // If there is no { or no matching }, substring throws and the outer catch drops the
            // share.
            htmlData = htmlData.replace("\\", "");
            htmlData = htmlData.substring(htmlData.indexOf("{"), htmlData.lastIndexOf("}") + 1);

            JSONObject jsonObject = null;
            jsonObject = new JSONObject(htmlData);


            String title = jsonObject.getString("title");
            String descr = jsonObject.getString("descr");
            // A negative scene argument means the target comes from the JSON scene key. A value of
            // 0 or more overrides the JSON.
            if (scene < 0)  scene = jsonObject.getInt("scene");

            WXWebpageObject webpage = new WXWebpageObject();
            // title, descr, url and imgUrl are all required. Any missing key throws and ends the
            // share before an image is loaded.
            webpage.webpageUrl = jsonObject.getString("url");
            final WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = descr;

            //加载图片  imgUrl
            String imgUrl = jsonObject.getString("imgUrl");

            final int finalScene = scene;
            // into(96, 96) starts a 96x96 load with no view attached, and the listener below
            // receives the outcome.
            com.bumptech.glide.Glide.with(activity).load(imgUrl).asBitmap().listener(new com.bumptech.glide.request.RequestListener<String, Bitmap>() {
                //只发送一次
                private boolean isOneTime = true;

                // isOneTime lets only the first callback send, so one load produces at most one
                // share. On failure, the message goes out without a thumbnail.
                @Override
                public boolean onException(Exception e, String model, com.bumptech.glide.request.target.Target<Bitmap> target, boolean isFirstResource) {
                    if (isOneTime) {
                        isOneTime = false;
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = "tech" + DateUtils.getCurrentMillis();
                        req.message = msg;
                        req.scene = finalScene;
                        api.sendReq(req);
                    }
                    // Returning true tells Glide this listener has handled the event, so the
                    // target is not notified as well.
                    return true;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, String model, com.bumptech.glide.request.target.Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    if (isOneTime) {
                        isOneTime = false;
                        // The 96x96 bitmap Glide delivered becomes the thumbnail before the
                        // message is sent.
                        msg.setThumbImage(resource);
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = "tech" + DateUtils.getCurrentMillis();
                        req.message = msg;
                        req.scene = finalScene;
                        api.sendReq(req);
                    }
                    return true;
                }
            }).into(96, 96);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //分享小程序 miniProgramData为json字符串
    public static void shareMiniProgramToWx(final Activity activity, int scene, String miniProgramData) {
        try {
            final IWXAPI api = WXAPIFactory.createWXAPI(activity, "WECHAT_APP_ID_PLACEHOLDER");
            api.registerApp("WECHAT_APP_ID_PLACEHOLDER");
            if (!api.isWXAppInstalled()) {
                ToastUtils.showCenterToast("您还未安装微信客户端，请先安装");
                return;
            }
            JSONObject jsonObject = new JSONObject(miniProgramData);

            String title = jsonObject.getString("title");
            String descr = jsonObject.getString("descr");
            // Same rule as for web pages: a negative scene means the JSON scene key supplies the
            // target.
            if (scene < 0)  scene = jsonObject.getInt("scene");
            // type defaults to 0 when the key is absent. A type value that is not an integer
            // throws and cancels the share.
            int type = jsonObject.has("type") ? jsonObject.getInt("type") : 0;

            WXMiniProgramObject miniProgram = new WXMiniProgramObject();
            // url, userName and path are required, along with title, descr and imgUrl. Any missing
            // key ends the share in the catch below.
            miniProgram.webpageUrl = jsonObject.getString("url");
            miniProgram.miniprogramType = type;
            miniProgram.userName = jsonObject.getString("userName");
            miniProgram.path = jsonObject.getString("path");
            final WXMediaMessage msg = new WXMediaMessage(miniProgram);
            msg.title = title;
            msg.description = descr;

            //加载图片  imgUrl
            String imgUrl = jsonObject.getString("imgUrl");

            final int finalScene = scene;
            com.bumptech.glide.Glide.with(activity).load(imgUrl).asBitmap().into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                // Both callbacks send the message, with a thumbnail on success and without one on
                // failure. Unlike shareWebpageToWx, there is no once-only flag.
                @Override
                public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                    msg.setThumbImage(resource);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = "tech" + DateUtils.getCurrentMillis();
                    req.message = msg;
                    req.scene = finalScene;
                    api.sendReq(req);
                }

                @Override
                public void onLoadFailed(Exception e, android.graphics.drawable.Drawable errorDrawable) {
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = "tech" + DateUtils.getCurrentMillis();
                    req.message = msg;
                    req.scene = finalScene;
                    api.sendReq(req);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
