/*
 * Holds one page of DeviceTradeBean trades with a count, both private behind getters and setters;
 * the list stays null and the count 0 until they are set.
 */
package com.bratelio.cashier.bean;

import java.util.List;

//交易记录
public class TradeListPage extends BaseBean {
    private List<DeviceTradeBean> tradeListVoPage;
    private int count;

    public int getCount() {
        return count;
    }

    public List<DeviceTradeBean> getTradeListVoPage() {
        return tradeListVoPage;
    }
    public void setCount(int count) {
        this.count = count;
    }

    public void setTradeListVoPage(List<DeviceTradeBean> tradeListVoPage) {
        this.tradeListVoPage = tradeListVoPage;
    }
}
