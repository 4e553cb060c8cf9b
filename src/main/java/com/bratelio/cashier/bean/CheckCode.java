/*
 * Carries a single checkCode string as a BaseBean payload.
 */
package com.bratelio.cashier.bean;

public class CheckCode extends BaseBean {

   public String checkCode;

}
