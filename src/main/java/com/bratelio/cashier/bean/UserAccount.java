/*
 * Holds an account id, its UserInfo list, a userInfoCount kept apart from the list, and the
 * firstLogin flag.
 */
package com.bratelio.cashier.bean;

import java.util.List;

public class UserAccount extends BaseBean {
    public String accountId;
    public List<UserInfo> users;
    public int userInfoCount;
    public String firstLogin;
}
