package listener;

/**
 * 版本更新弹框回调（DlgUtils.showUpdateDialog）
 */
public interface UpdateDialogListener {

    /**
     * 关闭弹框，或没有下载地址
     */
    void onClose();

    /**
     * 开始后台下载（非强制更新）
     */
    void onDownload();
}
