/*
 * Holds one store entry with its owning mno, name, hit text, id, market status and a loading type.
 * The constructors build entries from a name alone or with hit, status and type preset. In those
 * cases mno and storeId stay null until set.
 */
package com.bratelio.cashier.bean;

public class StoreInfoBean extends BaseBean {
    private String mno;//  门店所属MNO
    private String storeName;//  门店名
    private String hit;
    private String storeId;//  门店ID
    /**
     * The default is computed at construction by parsing the NOT_OPEN code of
     * enums.ShopSignStatus. A non-numeric code would throw NumberFormatException here.
     */
    private int marketStatus = Integer.parseInt(enums.ShopSignStatus.NOT_OPEN.getCode());
    private int type = 0;////0 默认;1 获取中;2 获取结束;

    public StoreInfoBean() {
    }

    public StoreInfoBean(String storeName) {
        this.storeName = storeName;
    }

    /**
     * Overrides the market status and type defaults, and leaves mno and storeId null.
     */
    public StoreInfoBean(String storeName, String hit, int marketStatus,int type) {
        this.storeName = storeName;
        this.hit = hit;
        this.marketStatus = marketStatus;
        this.type = type;
    }

    public String getHit() {
        return hit;
    }

    public int getMarketStatus() {
        return marketStatus;
    }

    public String getMno() {
        return mno;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public int getType() {
        return type;
    }

    public void setHit(String hit) {
        this.hit = hit;
    }

    public void setMarketStatus(int marketStatus) {
        this.marketStatus = marketStatus;
    }

    public void setMno(String mno) {
        this.mno = mno;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public void setType(int type) {
        this.type = type;
    }
}
