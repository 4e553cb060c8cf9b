/*
 * Singleton that runs the app's HTTP calls through xUtils and saves images given as a data URI or
 * a URL. httpGet and httpPost log each request, parse the JSON body with Gson into the type that
 * ResponseTypes.typeFor gives for the request code, and hand it to the ResponseCallback; httpPost
 * first copies user data from some responses into Applict. loadImage decodes or fetches a bitmap
 * and saves it by the route that suits the API level. It then posts a Handler message with what
 * 600, carrying the saved Uri or null.
 */
package com.bratelio.cashier.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.bratelio.cashier.Applict;
import com.bratelio.cashier.bean.ResponseBean;

import api.ResponseTypes;
import callback.ResponseCallback;

import java.io.File;
import java.net.UnknownHostException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;

public class WebRequestManager {
    private static WebRequestManager instance = null;

    /**
     * synchronized stops two threads from each creating an instance on first use.
     */
    public static synchronized WebRequestManager getInstance() {
        if (instance == null) {
            instance = new WebRequestManager();
        }
        return instance;
    }

    private WebRequestManager() {
    }

    /**
     * 保存bitmap 并且发送消息
     *
     * @param context
     * @param bmp
     * @param handler
     */
    private void saveBitmapAndNotify(Context context, Bitmap bmp, Handler handler) {
        // Used for decoded data URIs. Below API 29 the image is written as a PNG file, and a media
        // scan broadcast makes it visible to the gallery; from 29 on it is inserted through
        // MediaStore as a JPEG. uri stays null if the save fails.
        Uri uri = null;
        if (Build.VERSION.SDK_INT < 29) {
            String path = BitmapUtil.saveBitmapToFile("HSHWebImg" + DateUtils.getCurrentMillis(), bmp);

            if (path != null && !path.isEmpty()) {
                uri = Uri.fromFile(new File(path));
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(uri);
                context.sendBroadcast(intent);
            }
        } else {
            uri = BitmapUtil.insertImageToGallery(context, bmp, "HSHWebImg" + DateUtils.getCurrentMillis() + ".jpg");
        }
        // The bitmap is recycled on both branches, so the caller must not reuse it. When decoding
        // gave null, an exception reaches loadImage's catch, which still sends a 600 message with
        // a null Uri.
        bmp.recycle();
        handler.sendMessage(handler.obtainMessage(600, uri));
    }
    /**
     * Used for Glide results. Invalid input posts a null result at once; otherwise the same
     * version split is made on Build.VERSION_CODES.Q. The PNG file is checked to exist before it
     * is scanned, and saveImageToGallery handles the MediaStore path. The bitmap is not recycled
     * here, and any exception still ends in a result message, null if the save did not finish.
     */
    private void saveImageWithFallback(Context context, Bitmap bitmap, Handler handler) {
        Uri uri = null;

        if (context == null || bitmap == null || bitmap.isRecycled()) {
            sendImageResult(handler, null);
            return;
        }

        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                String path = BitmapUtil.saveBitmapToFile(
                        "HSHWebImg_" + System.currentTimeMillis(), bitmap);

                if (path != null && !path.isEmpty()) {
                    File imageFile = new File(path);
                    if (imageFile.exists()) {
                        uri = Uri.fromFile(imageFile);

                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        scanIntent.setData(uri);
                        context.sendBroadcast(scanIntent);
                    }
                }
            } else {
                uri = BitmapUtil.saveImageToGallery(context, bitmap,
                        "HSHWebImg_" + System.currentTimeMillis() + ".jpg");
            }

        } catch (Exception e) {
            Log.e("ImageSave", "Failed to save image", e);
        }
        sendImageResult(handler, uri);
    }

    /**
     * Skips sending when no handler was given.
     */
    private void sendImageResult(Handler handler, Uri uri) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(600, uri));
        }
    }


    /**
     * 加载图片
     *
     * @param url
     */
    public void loadImage(Context context, String url, Handler handler) {
        try {
            // A data URI is decoded in place: everything after the base64, marker is
            // Base64-decoded into a bitmap. Any other string goes to Glide as a URL, and its
            // result arrives later through the target callbacks.
            if (url.startsWith("data:image/")) {
                int idx = url.indexOf("base64,");
                // 7 is the length of "base64,", so the substring starts at the payload; for
                // "data:image/png;base64,AAAA" it is "AAAA".
                url = url.substring(idx + 7);
                byte[] t = Base64.decode(url, Base64.DEFAULT);
                Bitmap bmp = BitmapFactory.decodeByteArray(t, 0, t.length);
                saveBitmapAndNotify(context, bmp, handler);
            } else {                // 网络图片，通过GLIDE加载获取
                // onResourceReady saves through saveImageWithFallback and onLoadFailed posts a
                // null result, so either outcome produces one 600 message.
                com.bumptech.glide.Glide.with(context)
                        .load(url)
                        .asBitmap()
                        .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
                                saveImageWithFallback(context, resource, handler);
                            }

                            @Override
                            public void onLoadFailed(Exception e, android.graphics.drawable.Drawable errorDrawable) {
                                sendImageResult(handler, null);
                            }
                        });
            }
        } catch (Exception ex) {
            // Any exception thrown synchronously, such as a null url or a malformed Base64
            // payload, ends here with a null result message.
            ex.printStackTrace();
            handler.sendMessage(handler.obtainMessage(600, null));
        }
    }

    /**
     * Sets a cache max age of 3000 on params and issues a GET. The callback then gets either
     * onReqSuccess with the parsed bean or onReqFailure, and cancellation calls neither.
     */
    public <T extends ResponseBean> Callback.Cancelable httpGet(final int reqCode, RequestParams params, final ResponseCallback callback) {
        LogUtils.logErrorTag("ZZZ", "Get请求<--" + reqCode + "-->" + params.toString());
        params.setCacheMaxAge(3000);
        Callback.Cancelable cancelable = org.xutils.x.http().get(params, new Callback.CacheCallback<String>() {
            private String lastResult;
            private boolean errorOccurred = false; // 标记是否已经处理过错误

            @Override
            public void onSuccess(String jsonResult) {
                // A null body calls neither callback method.
                if (jsonResult != null) {
                    LogUtils.logErrorTag("ZZZ", reqCode + "<--JsonGet结果-->" + jsonResult);
                    // Gson builds the bean from the Type returned for reqCode, and that type must
                    // describe a ResponseBean subclass for the cast to hold.
                    ResponseBean result = (ResponseBean) new com.google.gson.Gson().fromJson(jsonResult, ResponseTypes.typeFor(reqCode));
                    callback.onReqSuccess(reqCode, result);
                    lastResult = jsonResult;
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                errorOccurred = true;
                // The error text depends on the cause. An HttpException passes itself and its
                // message, an unknown host gets a fixed network message, and anything else
                // forwards the throwable's message, which can be null.
                if (throwable instanceof HttpException) {
                    // 处理网络错误，例如400、404
                    HttpException ex = (HttpException) throwable;
                    callback.onReqFailure(reqCode, ex, ex.getMessage());
                } else if (throwable instanceof UnknownHostException) {
                    callback.onReqFailure(reqCode, null, "网络错误,请重试!");
                } else {
                    callback.onReqFailure(reqCode, null, throwable.getMessage());
                }

                LogUtils.logErrorTag("ZZZ", reqCode + "请求错误+" + throwable.getMessage());
            }

            @Override
            public void onCancelled(CancelledException e) {
                // 取消
            }

            @Override
            public void onFinished() {
            }

            @Override
            public boolean onCache(String s) {
                // Returning false means a cached response is not accepted as the result, so the
                // network request still runs.
                return false;
            }
        });
        return cancelable;
    }


    /**
     * Issues a POST with no cache settings. Before the generic parse, request codes 1, 57, 83, 120
     * and 122 also update the user info stored through Applict. Every non-null body is then parsed
     * and passed to onReqSuccess, as in httpGet.
     */
    public <T extends ResponseBean> Callback.Cancelable httpPost(int reqCode, RequestParams params, final ResponseCallback callback) {
        LogUtils.logErrorTag("ZZZ", "Post请求<--" + reqCode + "-->" + params.toString());
        Callback.Cancelable cancelableToast = org.xutils.x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String jsonResult) {
                if (jsonResult != null) {
                    // For codes 1 and 57, data.userInfoCount decides the stored user info. Exactly
                    // 1 stores the first element of data.users as a JSON string, and any other
                    // count stores an empty string. A missing count or a missing users array
                    // leaves it untouched. Example: userInfoCount 2 clears it even if users has
                    // entries.
                    if (reqCode==1 || reqCode==57) {
                        LogUtils.logErrorTag("更新用户信息", "接口返回=" + jsonResult);
                        try {
                            JSONObject object = new JSONObject(jsonResult);
                            if(!object.isNull("data")){
                                JSONObject data = object.getJSONObject("data");
                                if(!data.isNull("userInfoCount")){
                                    int count = data.optInt("userInfoCount");
                                    if(count==1){
                                        JSONArray users = data.optJSONArray("users");
                                        if(users!=null){
                                            JSONObject jsonObject = users.getJSONObject(0);
                                            Applict.inst().saveToWebUserInfo(jsonObject.toString());
                                        }
                                    }else {
                                        Applict.inst().saveToWebUserInfo("");
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            LogUtils.logErrorTag("更新用户信息", "异常=" + e.getMessage());
                        }
                    } else if (reqCode == 83) {
                        // Code 83 stores the whole data object as the user info string.
                        LogUtils.logErrorTag("更新用户信息", "接口返回=" + jsonResult);
                        try {
                            JSONObject object = new JSONObject(jsonResult);
                            if (!object.isNull("data")) {
                                JSONObject data = object.optJSONObject("data");
                                if(data!=null){
                                    Applict.inst().saveToWebUserInfo(data.toString());
                                }
                            }
                        } catch (JSONException e) {
                            LogUtils.logErrorTag("更新用户信息", "异常=" + e.getMessage());
                        }
                    }
                    else if (reqCode == 122 ||  reqCode==120) {
                        // Codes 120 and 122 update selected fields instead of replacing the
                        // record. A missing string becomes empty, a missing loginUserMenuVo
                        // becomes an empty object, and branchBoxes is included only when it is a
                        // non-empty array.
                        LogUtils.logErrorTag("更新用户信息", "接口返回=" + jsonResult);
                        try {
                            JSONObject object = new JSONObject(jsonResult);
                            if (!object.isNull("data")) {
                                JSONObject data = object.getJSONObject("data");
                                String blindMnoOfTokenMerName = !data.isNull("blindMnoOfTokenMerName") ? data.optString("blindMnoOfTokenMerName") : "";
                                String blindMnoOfToken = !data.isNull("blindMnoOfToken") ? data.optString("blindMnoOfToken") : "";
                                JSONObject loginUserMenuVo = !data.isNull("loginUserMenuVo") ? data.optJSONObject("loginUserMenuVo") : new JSONObject();
                                JSONArray branchBoxes = new JSONArray();
                                if (!data.isNull("branchBoxes")) {
                                    JSONArray jsonArray = data.optJSONArray("branchBoxes");
                                    if(jsonArray!=null) branchBoxes = jsonArray;
                                }
                                String[] keys ;
                                Object[] values;
                                // keys and values are parallel arrays matched by index, so their
                                // orders must stay in step.
                                if(branchBoxes.length()>0){
                                    keys = new String[]{"branchBoxes", "blindMnoOfTokenMerName", "blindMnoOfToken", "loginUserMenuVo"};
                                    values = new Object[]{branchBoxes, blindMnoOfTokenMerName, blindMnoOfToken, loginUserMenuVo};
                                }else {
                                     keys = new String[]{"blindMnoOfTokenMerName", "blindMnoOfToken", "loginUserMenuVo"};
                                     values= new Object[]{ blindMnoOfTokenMerName, blindMnoOfToken, loginUserMenuVo};
                                }
                                Applict.inst().updateToWebUserInfo(
                                        keys,values);
                            }
                        } catch (JSONException e) {
                            LogUtils.logErrorTag("更新用户信息", "异常=" + e.getMessage());
                        }
                    }
                    // This runs for every code whether or not the user info update above
                    // succeeded, since its JSONException is caught and only logged.
                    LogUtils.logErrorTag("ZZZ", reqCode + "<--JsonPost结果-->" + jsonResult);
                    ResponseBean result = (ResponseBean) new com.google.gson.Gson().fromJson(jsonResult, ResponseTypes.typeFor(reqCode));
                    LogUtils.logErrorTag("解析：", reqCode + "<--JsonPost结果:-->" + result.toString());
                    callback.onReqSuccess(reqCode, result);
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Unlike httpGet, errors other than HTTP, unknown host and com.google.gson.JsonParseException get
                // a fixed network message instead of the throwable's own text.
                if (throwable instanceof HttpException) {
                    // 处理网络错误，例如400、404
                    HttpException ex = (HttpException) throwable;
                    String errStr = ex.getMessage();
                    callback.onReqFailure(reqCode, ex, errStr);
                } else if (throwable instanceof UnknownHostException) {
                    callback.onReqFailure(reqCode, null, "网络错误,请重试!");
                } else if (throwable instanceof com.google.gson.JsonParseException) {
                    callback.onReqFailure(reqCode, null, "数据解析异常");
                } else {
                    callback.onReqFailure(reqCode, null, "当前网络不佳，请稍后再试");
                }
                LogUtils.logErrorTag("ZZZ", reqCode + "请求错误+" + throwable + throwable.getClass().getName() + throwable.getMessage());
            }

            @Override
            public void onCancelled(CancelledException e) {
                // 取消
            }

            @Override
            public void onFinished() {

            }

        });
        return cancelableToast;
    }

}
