/*
 * Holds the store name, store code image URL and store id in private fields with plain getters and
 * setters. All three are null until set.
 */
package com.bratelio.cashier.bean;

public class StoreCodeBean extends BaseBean {

    /**
     * storeName : 店名
     * storeCodeUrl : 门店码图片地址
     * storeId : poi
     */

    private String storeName;
    private String storeCodeUrl;
    /**
     * Per the class note, this holds the poi identifier.
     */
    private String storeId;

    public String getStoreName() {
        return storeName;
    }

    public String getStoreCodeUrl() {
        return storeCodeUrl;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public void setStoreCodeUrl(String storeCodeUrl) {
        this.storeCodeUrl = storeCodeUrl;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }


}
