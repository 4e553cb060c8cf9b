package com.bratelio.cashier.bean;

/**
 * Status and type codes are ints without names here; absent values read 0.
 */
public class AdBean extends BaseBean {
    /*广告位id**/
    public String uuid;
    /*广告位名**/
    public String adName;
    /*广告位使用图片路径*/
    public String adPicUrl;
    /*广告永久状态**/
    public int permanentStatus;
    /*广告是否被删除**/
    public int deleteStatus;
    /*广告位跳转链接**/
    public String jumpLink;
    /*广告位位置编号**/
    public String adLocationCode;
    /*广告位类型**/
    public int adType;
}
