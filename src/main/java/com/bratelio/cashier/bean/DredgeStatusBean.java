/*
 * Holds a request code and an int dredge status that defaults to 0.
 */
package com.bratelio.cashier.bean;

public class DredgeStatusBean extends BaseBean{
    public String reqCode;
    public int dredgeStatus;
}
