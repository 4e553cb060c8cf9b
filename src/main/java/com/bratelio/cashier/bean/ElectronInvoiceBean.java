/*
 * Holds the electronic invoice service start and expiry times and its enabled flag.
 */
package com.bratelio.cashier.bean;

public class ElectronInvoiceBean extends BaseBean{
    public String startTime;
    public String expireTime;
    public String openDzInvoice;//Y：开通了  其他不开通
}
