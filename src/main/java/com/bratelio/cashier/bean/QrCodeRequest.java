/*
 * Holds the details of a collection device and its QR code: identifiers, store and merchant
 * numbers, serial numbers, amount and description settings, bind data and the user role. Every
 * field is public and mutable. The booleans start false and type starts at 0 until they are
 * assigned. toString covers only part of the fields, so a logged instance does not show everything
 * it holds.
 */
package com.bratelio.cashier.bean;

public class QrCodeRequest extends BaseBean {

    public String modelNo;
    public String id;
    public String devicesRemark;
    public String merchantNo;
    public String storeName;
    public String storeId;
    public String serialNo;
    public String serialNoMask;
    public String devicesName;
    public String devicesType;
    public String uuid;
    public String terminalNo;
    public String equipTypePic;
    public String amt;
    public String collectionContent;
    public String schoolMessFlag;
    /**
     * collectSchool is a boolean while schoolMessFlag beside it is a String, so the two are set
     * and read separately.
     */
    public boolean collectSchool;
    public String bindSn;
    public String bindModelno;
    public boolean amCanSetAmt;
    public boolean amCanSetPaymentDescr;
    public String paymentDescr;
    public boolean isAuthorized;
    public String roleId;
    public String userRole;
    public String userName;
    public String serialNoShort;
    /**
     * 下属账号小程序状态
     */
    public String appletIdStatus;

    public String qrCodeUrl;

    public String qrUrl;
    public boolean dcepDevice;

    public int type;


    /**
     * Omits terminalNo, collectSchool, both amCanSet flags, paymentDescr, roleId, userRole,
     * userName, serialNoShort, dcepDevice and type.
     */
    @Override
    public String toString() {
        return "QRCodeReq{" +
                "qrUrl='" + qrUrl + '\'' +
                ", qrCodeUrl='" + qrCodeUrl + '\'' +
                ", serialNo='" + serialNo + '\'' +
                ", modelNo='" + modelNo + '\'' +
                ", id='" + id + '\'' +
                ", devicesRemark='" + devicesRemark + '\'' +
                ", merchantNo='" + merchantNo + '\'' +
                ", storeName='" + storeName + '\'' +
                ", storeId='" + storeId + '\'' +
                ", serialNoMask='" + serialNoMask + '\'' +
                ", devicesName='" + devicesName + '\'' +
                ", devicesType='" + devicesType + '\'' +
                ", uuid='" + uuid + '\'' +
                ", equipTypePic='" + equipTypePic + '\'' +
                ", amt='" + amt + '\'' +
                ", collectionContent='" + collectionContent + '\'' +
                ", schoolMessFlag='" + schoolMessFlag + '\'' +
                ", bindSn='" + bindSn + '\'' +
                ", bindModelno='" + bindModelno + '\'' +
                ", isAuthorized=" + isAuthorized +
                ", appletIdStatus=" + appletIdStatus +
                '}';
    }


}
