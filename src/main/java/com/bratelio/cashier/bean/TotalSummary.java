/*
 * Holds a total and a resultSum, both as strings.
 */
package com.bratelio.cashier.bean;

public class TotalSummary extends BaseBean {

   public String total;
   public String resultSum;

}
