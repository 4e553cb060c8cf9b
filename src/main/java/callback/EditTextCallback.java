package callback;

/**
 * 输入框内容变化回调（MoneyTextWatcher）
 */
public interface EditTextCallback {

    /**
     * @param text   输入框当前内容
     * @param viewId 输入框的 id
     */
    void callBackEditext(String text, int viewId);
}
