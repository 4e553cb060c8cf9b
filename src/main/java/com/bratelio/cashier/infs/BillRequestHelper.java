/*
 * Builds xUtils RequestParams for a request code and sends them through WebRequestManager as GET
 * or POST. Each returned handle is kept so cancel can stop requests still running. Every public
 * send method ends in get or postBody, and both start from newParams; the many POST names differ
 * only in argument form. One helper is bound to one ResponseCallback, and its request list is a
 * plain ArrayList with no locking.
 */
package com.bratelio.cashier.infs;

import android.text.TextUtils;

import com.bratelio.cashier.Applict;
import com.bratelio.cashier.bean.UserInfo;
import com.bratelio.cashier.utils.DateUtils;
import com.bratelio.cashier.utils.StorageUtils;
import com.bratelio.cashier.utils.WebRequestManager;

import api.ApiConfig;
import callback.ResponseCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.task.AbsTask;
import org.xutils.http.RequestParams;

/**
 * 按请求码发请求：地址取 ApiConfig.urlFor(请求码)，请求头带登录用户的 token 和公共参数，
 * 经 WebRequestManager 发出，结果（含 HTTP 错误、登录过期）都回调给构造时传入的 ResponseCallback。
 * GET 的参数放在查询串里，POST 的参数原样作为请求体（xUtils 以 application/json 发送）。
 */
public class BillRequestHelper {

    /**
     * Shared by every request this helper sends.
     */
    private final ResponseCallback callback;
    /**
     * 已发出、尚未结束的请求，cancel 时一并取消
     */
    private final List<Callback.Cancelable> requests = new ArrayList<>();

    public BillRequestHelper(ResponseCallback callback) {
        this.callback = callback;
    }

    public Callback.Cancelable get(int code, JSONObject req) {
        RequestParams params = newParams(code);
        if (req != null) {
            Iterator<String> keys = req.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Each value goes through String.valueOf, so nested objects and arrays are sent as
                // their JSON text, and JSONObject.NULL is sent as "null".
                params.addQueryStringParameter(key, String.valueOf(req.opt(key)));
            }
        }
        return keep(WebRequestManager.getInstance().httpGet(code, params, callback));
    }

    /**
     * body 为 JSON 字符串（可为空串），其字段作为查询参数
     */
    public Callback.Cancelable getWithBody(int code, String body) {
        // If the body is not valid JSON, the error is swallowed and the GET is sent with no query
        // parameters.
        JSONObject req = null;
        try {
            if (!TextUtils.isEmpty(body)) {
                req = new JSONObject(body);
            }
        } catch (JSONException ignored) {
        }
        return get(code, req);
    }

    public Callback.Cancelable post(int code, JSONObject req) {
        // A null object is sent as an empty body.
        return postBody(code, req == null ? "" : req.toString());
    }

    public Callback.Cancelable postForWeb2(int code, JSONObject req) {
        return post(code, req);
    }

    public Callback.Cancelable postWithBody(int code, String body) {
        return postBody(code, body);
    }

    public Callback.Cancelable postString(int code, String body) {
        return postBody(code, body);
    }

    public Callback.Cancelable postForWeb(int code, String body) {
        return postBody(code, body);
    }

    public Callback.Cancelable request(int code, String body) {
        return postBody(code, body);
    }

    public Callback.Cancelable sendRequest(int code, String body) {
        return postBody(code, body);
    }

    /**
     * 请求码 52，无参数（MobileDataSaver 只处理它的结果）
     */
    public Callback.Cancelable sendRequest() {
        return postBody(52, "");
    }

    public Callback.Cancelable submitOrder(int code, String body) {
        return postBody(code, body);
    }

    /**
     * Cancels every handle still in the list, including finished ones not yet pruned, then empties
     * the list.
     */
    public void cancel() {
        for (Callback.Cancelable request : requests) {
            request.cancel();
        }
        requests.clear();
    }

    public void cancelAll() {
        cancel();
    }

    private Callback.Cancelable postBody(int code, String body) {
        RequestParams params = newParams(code);
        params.setBodyContent(body);
        return keep(WebRequestManager.getInstance().httpPost(code, params, callback));
    }

    private RequestParams newParams(int code) {
        // The URL is chosen only by the request code; parameters and headers are added on top of
        // it.
        RequestParams params = new RequestParams(ApiConfig.urlFor(code));
        UserInfo user = Applict.inst().getUserInfo();
        // The token header is sent only while a user with a non-empty token is logged in;
        // otherwise the request goes out without it.
        if (user != null && !TextUtils.isEmpty(user.token)) {
            params.addHeader("token", user.token);
        }
        // 公共参数，与 H5 通过 getPubParam 拿到的一致
        params.addHeader("sysType", "android");
        params.addHeader("prtVer", "200.0");
        // Read for each request, so every call carries its own send time.
        params.addHeader("reqTime", String.valueOf(DateUtils.getCurrentMillis()));
        params.addHeader("appVer", "433");
        params.addHeader("devId", StorageUtils.getUniqueId(Applict.inst().getContext()));
        return params;
    }

    /**
     * Pruning happens only when a new request is added. Handles that are not AbsTask are never
     * pruned and leave the list only through cancel.
     */
    private Callback.Cancelable keep(Callback.Cancelable request) {
        // 先去掉已结束的请求，列表只留进行中的
        Iterator<Callback.Cancelable> it = requests.iterator();
        while (it.hasNext()) {
            Callback.Cancelable old = it.next();
            if (old instanceof AbsTask && ((AbsTask) old).isFinished()) {
                it.remove();
            }
        }
        requests.add(request);
        return request;
    }
}
