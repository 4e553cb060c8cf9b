/*
 * Groups QrCodeRequest lists into six categories; each list stays null until assigned.
 */
package com.bratelio.cashier.bean;

import java.util.List;

public class DeviceCodeLists extends BaseBean {

  public List<QrCodeRequest> deviceList;
  public List<QrCodeRequest> cashierCodeList;
  public List<QrCodeRequest> amQrCodeList;
  public List<QrCodeRequest> tqCodeList;
  public List<QrCodeRequest> payCodeList;
  public List<QrCodeRequest> cloudList;
}
