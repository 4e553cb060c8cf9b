/*
 * Holds one popup advertisement: its title, image and target URLs, the jump type code, its id and
 * its opened state.
 */
package com.bratelio.cashier.bean;

//全局弹窗广告实体类
public class PopupAdvertisement extends BaseBean{

    public String title;
    /**
     * 广告跳转类型
     */
    public int actionType;
    public String actionUrl;
    public String imgUrl;

    /**
     * 全局广告的唯一标识
     */
    public String adId;

    /**
     * 广告打开状态
     */
    public int isOpened;
}
