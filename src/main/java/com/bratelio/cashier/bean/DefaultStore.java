/*
 * Holds a store's name, id and code URL, with a readable toString.
 */
package com.bratelio.cashier.bean;

public class DefaultStore extends BaseBean {

    public String storeName;
    public String storeId;
    public String storeCodeUrl;

    /**
     * Prints all three fields; an unset one appears as 'null'.
     */
    @Override public String toString() {
        return "DefaultStore{" +
                "storeName='" + storeName + '\'' +
                ", storeId='" + storeId + '\'' +
                ", storeCodeUrl='" + storeCodeUrl + '\'' +
                '}';
    }
}
