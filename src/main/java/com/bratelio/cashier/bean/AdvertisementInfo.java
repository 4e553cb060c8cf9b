/*
 * Holds one PopupAdvertisement as its only field, under the BaseBean type.
 */
package com.bratelio.cashier.bean;

public class AdvertisementInfo extends BaseBean {
    public PopupAdvertisement advertisement;
}
