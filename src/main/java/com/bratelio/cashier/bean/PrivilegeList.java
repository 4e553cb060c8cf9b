/*
 * Groups staff entries of the nested StaffInfo type into two lists, staffPrivilegeList and
 * storeMPrivilegeList.
 */
package com.bratelio.cashier.bean;

import java.util.List;

public class PrivilegeList extends BaseBean {

    public List<StaffInfo> staffPrivilegeList;
    public List<StaffInfo> storeMPrivilegeList;

    /**
     * Every StaffInfo field is a String, including flags and timestamps such as havePrivilege and
     * createTime, so checks on them compare text.
     */
    public static class StaffInfo extends BaseBean {
        public String accountId;
        public String userId;
        public String roleId;
        public String refundAuth;//退款权限

        //这些字段是下属账号的信息
        public String userAccount;
        public String firstLogin;
        public String userName;
        public String mobile;
        public String havePrivilege;
        public String orgId;//账号所属机构
        public String storeId;
        public String activeStatus;
        public String merchantNo;

        public String createTime;
        public String updateTime;

    }

}
