/*
 * Carries total income and expenses plus per-key breakdown rows, with every amount kept as a
 * string.
 */
package com.bratelio.cashier.bean;

import java.io.Serializable;
import java.util.List;

public class IncomeExpenseStats extends BaseBean {

  public String totalIncome;
  public String totalExpenses;
  public List<IncomeExpenseItem> list;

  /**
   * A static nested class, so rows exist without an outer instance.
   */
  public static class IncomeExpenseItem implements Serializable {
    public String key;
    public String income;
    public String expenses;
  }
}
