/*
 * Carries a list of UserInfo.BranchBox entries and is serializable through BaseBean.
 */
package com.bratelio.cashier.bean;

import java.util.List;

public class ChainBoxBean extends BaseBean {

    public List<UserInfo.BranchBox> chainBoxList;
}
