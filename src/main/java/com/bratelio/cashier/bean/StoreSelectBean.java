/*
 * Holds the store the user chose: id, name, mno, a collectSchool flag and an frm origin code.
 * toString leaves out collectSchool.
 */
package com.bratelio.cashier.bean;

public class StoreSelectBean extends BaseBean {
    /*门店id
     * */
    public String storeId;
    /*门店名称
     * */
    public String storeName;
    /*其他服务商  0 否,1 是  */
    public int collectSchool;
    /*mno
     * */
    public String mno;
    //0：默认 1：当前门店停用跳转 2: 门店切换
    public int frm;

    public static final int FRM_CHANGE_STORE = 2023;

    @Override
    public String toString() {
        return "StoreBean{" +
                "storeId='" + storeId + '\'' +
                ", storeName='" + storeName + '\'' +
                ", mno='" + mno + '\'' +
                ", frm=" + frm +
                '}';
    }
}
