package com.bratelio.cashier.bean;

/**
 * Flat result for one bound device. Every field except isAuthorized is a String, so codes such as
 * status 01/02 are compared as text, and absent values stay null.
 */
public class BindDevicesResult extends BaseBean {
    public String id; // 返回主键id
    public String creater; // 返回创建用户id
    public String updater; // 返回更新用户id
    public String createdDate; // 返回创建时间
    public String lastUpdated; // 返回更新时间
    public String version; // 返回版本类型 1过期 2真实
    public String serialNo; // 返回设备序列号
    public String organNum; // 返回所属机构
    public String status; // 返回设备状态 01绑定 02解绑
    public String firmName; // 返回机构名称
    public String merchantName; // 返回商户名称
    public String merchantNo; // 返回商户号
    public String terminalNo; // 返回终端号
    public String devicesName; // 返回设备名称
    public String modelNo; // 返回型号
    public String devicesType; // 返回设备类型 01智能点餐机 02收银机 03云喇叭 04收款码
    public String cloudHornSn; // 返回设备32码
    public String batchNo; // 返回绑定批次号
    public String qrUrl; // 返回设备二维码路径
    public String userId; // 返回用户id
    public String devicesRemark; // 返回设备描述
    public String serialNoMask; // 收款码二维码序列号脱敏(_**_**_后四位)
    public String firmNum; // 机构号
    public String sxfTerminalNo; // 终端号
    public String qrPicUrl; // 图片二维码
    public String amt; // 合作坊升级专享价
    public String collectionContent; // 收款内容
    public String storeId; // 收款码绑定档口id
    public String storeName; // 收款码绑定档口名称
    public String schoolMessFlag;// 校务宝绑定身份区分 不为空 0-教务老师 1-家长
    /**
     * toString prints this field masked, unlike every other field.
     */
    public String devicesPwd; // 终端密码
    /**
     * This is a primitive boolean, so it reads false when unset, while the String fields stay
     * null.
     */
    public boolean isAuthorized; //H5结果页面是否展示领取结果
    public String deviceLevel;//设备等级
    public String appletIdStatus; // -1-没有申请小程序，0-已申请未认证，1-已认证

    @Override
    public String toString() {
        // Prints every field in declaration order, with devicesPwd masked. A new field needs its own
        // line here to show up.
        return "BindDevicesResult{" +
                "id='" + id + '\'' +
                ", creater='" + creater + '\'' +
                ", updater='" + updater + '\'' +
                ", createdDate='" + createdDate + '\'' +
                ", lastUpdated='" + lastUpdated + '\'' +
                ", version='" + version + '\'' +
                ", serialNo='" + serialNo + '\'' +
                ", organNum='" + organNum + '\'' +
                ", status='" + status + '\'' +
                ", firmName='" + firmName + '\'' +
                ", merchantName='" + merchantName + '\'' +
                ", merchantNo='" + merchantNo + '\'' +
                ", terminalNo='" + terminalNo + '\'' +
                ", devicesName='" + devicesName + '\'' +
                ", modelNo='" + modelNo + '\'' +
                ", devicesType='" + devicesType + '\'' +
                ", cloudHornSn='" + cloudHornSn + '\'' +
                ", batchNo='" + batchNo + '\'' +
                ", qrUrl='" + qrUrl + '\'' +
                ", userId='" + userId + '\'' +
                ", devicesRemark='" + devicesRemark + '\'' +
                ", serialNoMask='" + serialNoMask + '\'' +
                ", firmNum='" + firmNum + '\'' +
                ", sxfTerminalNo='" + sxfTerminalNo + '\'' +
                ", qrPicUrl='" + qrPicUrl + '\'' +
                ", amt='" + amt + '\'' +
                ", collectionContent='" + collectionContent + '\'' +
                ", storeId='" + storeId + '\'' +
                ", storeName='" + storeName + '\'' +
                ", schoolMessFlag='" + schoolMessFlag + '\'' +
                ", devicesPwd='" + (devicesPwd == null ? null : "***") + '\'' +
                ", isAuthorized=" + isAuthorized +
                ", deviceLevel='" + deviceLevel + '\'' +
                ", appletIdStatus='" + appletIdStatus + '\'' +
                '}';
    }
}
