/*
 * Describes a shop entry that nests itself. microMall and all three lists hold further ShopInfo
 * objects, so the data forms a tree of any depth.
 */
package com.bratelio.cashier.bean;

import java.util.List;

public class ShopInfo extends BaseBean{

    public String uuid;

    public int voiceSwitch;

    public String userName;

    public String serialNo;

    public ShopInfo microMall; //微商城

    public List<ShopInfo> thirdList;

    public List<ShopInfo> editionList;

    public List<ShopInfo> deccaList;

}
