/*
 * Holds two UserInfo lists, userInfoList and hideInfoList.
 */
package com.bratelio.cashier.bean;

import java.util.List;

public class UserInfoList extends BaseBean {
    public List<UserInfo> userInfoList;
    /**
     * 隐藏的用户信息列表
     */
    public List<UserInfo> hideInfoList;
}
