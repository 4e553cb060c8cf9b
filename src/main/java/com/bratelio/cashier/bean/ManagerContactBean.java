/*
 * Holds a manager phone number and an img value for the contact display.
 */
package com.bratelio.cashier.bean;

public class ManagerContactBean extends BaseBean {

    public String managerPhone;
    public String img;
}
