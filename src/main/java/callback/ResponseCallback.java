package callback;

import com.bratelio.cashier.bean.ResponseBean;

import org.xutils.ex.HttpException;

/**
 * 网络请求回调，由 WebRequestManager 调用。
 * onReqSuccess 收到按 ResponseTypes 解析好的应答（业务失败与登录过期也走这里，由 code 判断）；
 * onReqFailure 收到 HTTP 错误（ex 带状态码，如 401）或网络/解析错误（ex 为 null）。
 */
public interface ResponseCallback<T extends ResponseBean> {

    void onReqSuccess(int reqCode, T response);

    void onReqFailure(int reqCode, HttpException ex, String msg);
}
