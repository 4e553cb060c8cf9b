/*
 * Holds a user's id and name with a Y/N counter privilege flag.
 */
package com.bratelio.cashier.bean;

public class UserPrivilegeBean extends BaseBean {
    public String userId;
    public String userName;
    /**
     * Y/N  柜台权限
     */
    public String havePrivilege;

}
