/*
 * Carries a single jump URL string for a navigation target.
 */
package com.bratelio.cashier.bean;

public class JumpLinkBean extends BaseBean{
    public String jumpUrl;
}
