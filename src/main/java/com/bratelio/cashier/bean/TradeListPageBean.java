/*
 * One page of trade records: a total count and this page's list of TradeRecordItem rows, both held
 * privately with plain accessors.
 */
package com.bratelio.cashier.bean;

import java.util.List;

public class TradeListPageBean extends BaseBean {

    /**
     * count : 2
     * tradeListVoPage : [{"uuid":"xxxxx","amt":"1.00(元)","creDtStamp":"20211029 121212","payDt":"20211029","payTm":"121212","trmNo":"8","trmName":"一码通-汪汪推荐码（扫C）","trsnSts":"0"},{"uuid":"xxxxx","amt":"1.00(元)","creDtStamp":"20211029 121212","payDt":"20211029","payTm":"121212","trmNo":"8","trmName":"一码通-汪汪推荐码（扫C）","trsnSts":"0"}]
     */

    private int count;
    /**
     * Null if no list was set. count is stored separately and is never checked against this list's
     * size.
     */
    private List<TradeRecordItem> tradeListVoPage;

    public int getCount() {
        return count;
    }

    public List<TradeRecordItem> getTradeListVoPage() {
        return tradeListVoPage;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTradeListVoPage(List<TradeRecordItem> tradeListVoPage) {
        this.tradeListVoPage = tradeListVoPage;
    }

}
