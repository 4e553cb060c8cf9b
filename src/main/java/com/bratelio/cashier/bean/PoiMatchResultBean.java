package com.bratelio.cashier.bean;

/**
 * Plain holder for one match result; every field is a public string, null until set.
 */
public class PoiMatchResultBean  extends BaseBean{
    /**
     * platform : String  无
     * createTime : String  申请时间
     * matchResult : String  匹配结果（1：申请中，2：审核失败 3匹配成功）
     * poiId : String  poiId
     * poiName : String  门店名称
     * matchMessage : String  匹配消息
     */

    public String platform;
    public String matchResult;
    public String createTime;
    public String poiId;
    public String poiName;
    public String matchMessage;

    /**
     * All six parameters are strings, so a call with two arguments swapped still compiles and
     * stores them silently.
     */
    public PoiMatchResultBean(String platform, String matchResult, String createTime, String poiId, String poiName, String matchMessage) {
        this.platform = platform;
        this.matchResult = matchResult;
        this.createTime = createTime;
        this.poiId = poiId;
        this.poiName = poiName;
        this.matchMessage = matchMessage;
    }

    public PoiMatchResultBean() {
    }
}
