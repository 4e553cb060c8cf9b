/*
 * Holds the unread count as an int, which toString prints as UnReadCount{unReadCount=n}.
 */
package com.bratelio.cashier.bean;

public class UnreadCount extends BaseBean {

    public int unReadCount;

    @Override
    public String toString() {
        return "UnReadCount{" +
                "unReadCount=" + unReadCount +
                '}';
    }
}
