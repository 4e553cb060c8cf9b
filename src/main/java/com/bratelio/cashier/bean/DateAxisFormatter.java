/*
 * Labels chart axis positions with the tradeDate of the HomeReport at the same index, and leaves
 * most positions blank.
 */
package com.bratelio.cashier.bean;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

/**
 * 从 0 开始到 14 结束
 * 在时间轴上面只显示 0、3、6、7、13 处的日期
 */
public class DateAxisFormatter extends ValueFormatter {

  List<HomeReport> dateItems;

  public DateAxisFormatter(List<HomeReport> dateItems) {
    this.dateItems = dateItems;
  }

  @Override public String getFormattedValue(float value) {
    // Without a list, the formatting from the charting library's ValueFormatter is used.
    if (dateItems == null) {
      return super.getFormattedValue(value);
    }

    // Positions are matched by exact float equality. The list must hold at least 14 entries, or
    // get(13) throws IndexOutOfBoundsException.
    if (value == 0) {
      return dateItems.get(0).tradeDate;
    } else if (value == 1) {
      return "";
    } else if (value == 2) {
      return "";
    } else if (value == 3) {
      return dateItems.get(3).tradeDate;
    } else if (value == 4) {
      return "";
    } else if (value == 5) {
      return "";
    } else if (value == 6) {
      return dateItems.get(6).tradeDate;
    } else if (value == 7) {
      return dateItems.get(7).tradeDate;
    } else if (value == 8) {
      return "";
    } else if (value == 9) {
      return "";
    } else if (value == 10) {
      return "";
    } else if (value == 11) {
      return "";
    } else if (value == 12) {
      return "";
    } else if (value == 13) {
      return dateItems.get(13).tradeDate;
    } else if (value == 14) {
      return "";
    }
    // Any other value falls back to the library's default formatting, for example a non-integer
    // position such as 2.5, or 15.
    return super.getFormattedValue(value);
  }
}
