/*
 * Bundles branch boxes, a user menu, blindMnoOfToken and its merchant name.
 */
package com.bratelio.cashier.bean;

import java.util.List;

public class LoginInfo extends BaseBean {

    public List<UserInfo.BranchBox> branchBoxes;
    public UserInfo.LoginUserMenu loginUserMenuVo;
    public String blindMnoOfToken;
    public String blindMnoOfTokenMerName;
}
