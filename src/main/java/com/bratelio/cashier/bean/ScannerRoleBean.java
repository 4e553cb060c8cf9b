package com.bratelio.cashier.bean;

public class ScannerRoleBean extends BaseBean{
    /**
     * status: 平台身份
     * service 综合服务
     * cashier 扫码台
     */
    public String status;
    /**
     * configStatus  N 未配置 Y 已配置(扫码台类型账号 是否授权图片上传)
     * */
    public String configStatus;

    @Override
    public String toString() {
        // Prints status only; configStatus does not appear in this text.
        return "ScannerLoginRole{" +
                "status='" + status + '\'' +
                '}';
    }
}
