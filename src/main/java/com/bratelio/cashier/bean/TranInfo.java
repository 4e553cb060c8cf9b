/*
 * Carries one transaction record together with the query filters, paging values and summary counts
 * that travel with it. Almost every value, amounts and codes included, is a String, so nothing
 * here parses or checks a range. createTime (long), maxRefundAmt (double), and tranCount,
 * refundCount and successCount (int) are primitives. They default to 0 when unset, so a zero in
 * them can't be told apart from a missing value. The class declares no logic beyond toString.
 */
package com.bratelio.cashier.bean;

/**
 * desc   :返回交易信息实体类
 */
public class TranInfo extends BaseBean {

    //唯一标识
    public String uuid;
    //支付方式
    public String payType;
    //交易时间
    public String creDt;
    //手续费
    public String recfeeAmt;
    //手续费费率
    public String recfeeAmtRate;
    //交易金额
    public String amt;
    //收单渠道
    public String payWay;
    //清算金额
    public String settleAmt;
    //原唯一标识
    public String origUuid;
    //收单机构
    public String orgId;
    //商户号
    public String mno;
    //交易流水号
    public String spMerchantNo;
    //唯一标识  date+seq
    public String orderNo;
    //原唯一标识
    public String origOrderNo;
    //第三方交易时间  2015011923242221
    public String payTime;
    //延迟通知地址
    public String notifyUrl;
    //延迟通知次数
    public String notifyCount;
    //货币类型    156：人民币
    public String currency;
    //响应code
    public String rpCode;
    //响应信息
    public String rpMsg;
    //交易状态  00：未支付，01：支付成功   02:支付失败，03:冲正中，04:冲正成功
    public String tranSts;
    //操作人Id
    public String operatorId;
    //门店Id
    public String storeId;
    //交易时间  如：103001
    public String creTm;
    //后台创建时间 用于展示
    public long createTime;
    //页面展示时间  格式化
    public String createTimeStr;
    //后台更新时间
    public String updateTime;
    //可打折金额  单位分
    public String discountableAmount;
    //批次号
    public String batNo;
    //POS流水
    public String posSeqNo;
    //交易最后完成时间
    public String finshTime;
    //应收金额
    public String price;
    //标志 1：一般消费 2：会员注册 3：会员消费
    public String tranIdent;
    //交易流水号
    public String receiptId;
    //交易流水号
    public String refundNo;
    /**
     * This field is separate from receiptId and refundNo, which carry the same 交易流水号 label, so the
     * three values can differ.
     */
    public String transactionId;
    //最大退货金额
    public double maxRefundAmt;
    //是否支持部分退货  Y：支持，N：不支持
    public String ifPartRefund;
    /**
     * Kept as a String. Unlike ifPartRefund, it has no allowed values listed here.
     */
    public String isRefund;
    //退货原因
    public String refundDesc;
    //角色号ID
    public String roleId;
    //收单机构类型   CMB：招行
    public String mnoType;
    //分页起始页
    public String pageNum;
    //每页显示条数
    public String pageSize;
    //商户名称
    public String merName;
    //交易笔数
    public int tranCount;
    //交易总额
    public String tranSum;
    //交易费用
    public String feeSum;
    //退货笔数
    public int refundCount;
    //交易成功笔数
    public int successCount;
    //交易开始日期
    public String startDt;
    //交易开始时间
    public String startTm;
    //交易终止日期
    public String endDt;
    //交易终止时间
    public String endTm;
    //收单机构集合 CMB，TFTSJT
    public String mnos;
    //支付方式集合    1，2，3
    public String payWays;
    //支付类型集合    0，1
    public String payTypes;
    //  端上查询标识,为1是人工领卡用户，为0或者null是通用查询过滤条件
    public String payWaySqlSelectFlag;
    //交易状态集合   00，01
    public String tranStss;
    //终端机编号
    public String trmNos;
    //用户ID集合
    public String userIds;
    //渠道来源集合
    public String tradeSourcesList;
    /**
     * Like creTm, a plain String, so no time format is enforced.
     */
    public String origCreTm;
    /**
     * TranListItem declares a field with the same name.
     */
    public String payImag;
    /**
     * TranListItem declares a field with the same name.
     */
    public String payStsString;
    //备注
    public String remark;
    //扩展域  防止第三方数据传输错误
    public String tranExtend;
    //渠道来源
    public String tradeSource;
    //收单机构单号
    public String orderNoPc;
    //支付方式 code  2,3
    public String payTypePc;
    //支付方式
    public String payWayPc;
    //交易状态 code  00，01
    public String tranStsPc;
    //操作终端
    public String userId;
    //终端号
    public String sxfTrmNo;
    //优惠券CODE
    public String disCode;
    //优惠券优惠金额  normal 0,可优惠金额为0展示
    public String realAmt;
    //可使用优惠券：Y 不可使用优惠券 N
    public String encourae;
    //已退款金额
    public String refundAmt;
    /**
     * toString prints this as its final entry.
     */
    public String payWayDesc;
    public String payTypeDesc;
    //设备名称
    public String deviceName;
    //交易状态描述
    public String tranStsDesc;
    //操作人
    public String userName;
    //开始时间    格式化 非必填
    public String startTime;
    //升级时间    格式化 非必填
    public String upTime;
    //结束时间    格式化 非必填
    public String endTime;
    //设备号
    public String trmNo;
    /**
     * This field is separate from trmNo, trmSn and sxfTrmNo; toString prints trmSn, trmNo and
     * deviceNo together.
     */
    public String deviceNo;
    //设备类别
    public String deviceType;
    //机构名
    public String orgNm;
    //外币卡标识 Y:外卡 N:内卡
    public String foreignCardFlg;
    public String memberOrderUrl;
    public String goodsId;
    public String extend5;
    /**
     * This field is separate from storeId, and toString prints both.
     */
    public String storedId;
    //是否热敏打印  Y：是，N：否
    public String ifPrintTic;
    //是否零激活卡(美团零激活卡、米雅零激活卡)(Y/N)
    public String zeroActiveFlg;
    //设备SN
    public String trmSn;
    //支持汇率模式  1.立即模式2.单笔模式
    public String exrateMode;
    /**
     * An amount kept as a String, like amt and price.
     */
    public String pointAmount;
    public String thirdPartyId;
    /**
     * An amount kept as a String, so no parsing or rounding happens here.
     */
    public String buyerPayAmount;
    public String mnoQueryType;
    public String carTyp;
    //门店名称
    public String storeName;


    /**
     * Prints the fields in an order of its own rather than declaration order. For example, remark
     * and tradeSource follow right after discountableAmount, well before batNo. String fields
     * appear in single quotes, and numeric fields print bare, such as createTime=0. A field added
     * to the class appears here only when a line is added for it by hand.
     */
    @Override public String toString() {
        // String concatenation turns a null field into the text null, so an unset uuid prints as
        // uuid='null'.
        return "TranInfo{" +
            "uuid='" + uuid + '\'' +
            ", payType='" + payType + '\'' +
            ", creDt='" + creDt + '\'' +
            ", recfeeAmt='" + recfeeAmt + '\'' +
            ", recfeeAmtRate='" + recfeeAmtRate + '\'' +
            ", amt='" + amt + '\'' +
            ", payWay='" + payWay + '\'' +
            ", settleAmt='" + settleAmt + '\'' +
            ", origUuid='" + origUuid + '\'' +
            ", orgId='" + orgId + '\'' +
            ", mno='" + mno + '\'' +
            ", spMerchantNo='" + spMerchantNo + '\'' +
            ", orderNo='" + orderNo + '\'' +
            ", origOrderNo='" + origOrderNo + '\'' +
            ", payTime='" + payTime + '\'' +
            ", notifyUrl='" + notifyUrl + '\'' +
            ", notifyCount='" + notifyCount + '\'' +
            ", currency='" + currency + '\'' +
            ", rpCode='" + rpCode + '\'' +
            ", rpMsg='" + rpMsg + '\'' +
            ", tranSts='" + tranSts + '\'' +
            ", operatorId='" + operatorId + '\'' +
            ", storeId='" + storeId + '\'' +
            ", creTm='" + creTm + '\'' +
            ", createTime=" + createTime +
            ", createTimeStr='" + createTimeStr + '\'' +
            ", updateTime='" + updateTime + '\'' +
            ", discountableAmount='" + discountableAmount + '\'' +
            ", remark='" + remark + '\'' +
            ", tranExtend='" + tranExtend + '\'' +
            ", tradeSource='" + tradeSource + '\'' +
            ", trmSn='" + trmSn + '\'' +
            ", trmNo='" + trmNo + '\'' +
            ", deviceNo='" + deviceNo + '\'' +
            ", storeName='" + storeName + '\'' +
            ", payImag='" + payImag + '\'' +
            ", payStsString='" + payStsString + '\'' +
            ", zeroActiveFlg='" + zeroActiveFlg + '\'' +
            ", isRefund='" + isRefund + '\'' +
            ", pointAmount='" + pointAmount + '\'' +
            ", buyerPayAmount='" + buyerPayAmount + '\'' +
            ", thirdPartyId='" + thirdPartyId + '\'' +
            ", memberOrderUrl='" + memberOrderUrl + '\'' +
            ", extend5='" + extend5 + '\'' +
            ", deviceType='" + deviceType + '\'' +
            ", carTyp='" + carTyp + '\'' +
            ", finshTime='" + finshTime + '\'' +
            ", storedId='" + storedId + '\'' +
            ", merName='" + merName + '\'' +
            ", goodsId='" + goodsId + '\'' +
            ", ifPrintTic='" + ifPrintTic + '\'' +
            ", tranStsDesc='" + tranStsDesc + '\'' +
            ", tranIdent='" + tranIdent + '\'' +
            ", foreignCardFlg='" + foreignCardFlg + '\'' +
            ", orgNm='" + orgNm + '\'' +
            ", exrateMode='" + exrateMode + '\'' +
            ", batNo='" + batNo + '\'' +
            ", posSeqNo='" + posSeqNo + '\'' +
            ", price='" + price + '\'' +
            ", receiptId='" + receiptId + '\'' +
            ", refundNo='" + refundNo + '\'' +
            ", transactionId='" + transactionId + '\'' +
            ", maxRefundAmt=" + maxRefundAmt +
            ", ifPartRefund='" + ifPartRefund + '\'' +
            ", refundDesc='" + refundDesc + '\'' +
            ", roleId='" + roleId + '\'' +
            ", mnoType='" + mnoType + '\'' +
            ", pageNum='" + pageNum + '\'' +
            ", pageSize='" + pageSize + '\'' +
            ", tranCount=" + tranCount +
            ", tranSum='" + tranSum + '\'' +
            ", feeSum='" + feeSum + '\'' +
            ", refundCount=" + refundCount +
            ", successCount=" + successCount +
            ", startDt='" + startDt + '\'' +
            ", startTm='" + startTm + '\'' +
            ", endDt='" + endDt + '\'' +
            ", endTm='" + endTm + '\'' +
            ", mnos='" + mnos + '\'' +
            ", payWays='" + payWays + '\'' +
            ", payTypes='" + payTypes + '\'' +
            ", payWaySqlSelectFlag='" + payWaySqlSelectFlag + '\'' +
            ", tranStss='" + tranStss + '\'' +
            ", trmNos='" + trmNos + '\'' +
            ", userIds='" + userIds + '\'' +
            ", tradeSourcesList='" + tradeSourcesList + '\'' +
            ", orderNoPc='" + orderNoPc + '\'' +
            ", payTypePc='" + payTypePc + '\'' +
            ", payWayPc='" + payWayPc + '\'' +
            ", tranStsPc='" + tranStsPc + '\'' +
            ", userId='" + userId + '\'' +
            ", sxfTrmNo='" + sxfTrmNo + '\'' +
            ", disCode='" + disCode + '\'' +
            ", realAmt='" + realAmt + '\'' +
            ", refundAmt='" + refundAmt + '\'' +
            ", deviceName='" + deviceName + '\'' +
            ", userName='" + userName + '\'' +
            ", origCreTm='" + origCreTm + '\'' +
            ", startTime='" + startTime + '\'' +
            ", upTime='" + upTime + '\'' +
            ", endTime='" + endTime + '\'' +
            ", mnoQueryType='" + mnoQueryType + '\'' +
            ", encourae='" + encourae + '\'' +
            ", payWayDesc='" + payWayDesc + '\'' +
            '}';
    }
}
