/*
 * Checks that DeviceUtils.convertToChineseMoney turns an amount string into the expected mix of
 * digits and Chinese unit characters ending in 元. Each assertion compares the exact output for one
 * fixed input.
 */
package com.bratelio.cashier.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The voice announcement speaks an amount clip by clip from its Chinese reading. */
@RunWith(RobolectricTestRunner.class)
public class ChineseAmountTest {

    @Test
    public void amountIsReadWithChineseUnits() {
        // A lone 1 before the tens unit is dropped: 12.5 reads as 十 then 2.5. The 1 before 千 in
        // 1005 is kept, and the empty hundreds and tens are written as 05.
        assertEquals("十2.5元", DeviceUtils.convertToChineseMoney("12.5"));
        assertEquals("1千05元", DeviceUtils.convertToChineseMoney("1005"));
        assertEquals("十万元", DeviceUtils.convertToChineseMoney("100000"));
        assertEquals("3万0十元", DeviceUtils.convertToChineseMoney("30010"));
        assertEquals("1亿元", DeviceUtils.convertToChineseMoney("100000000"));
    }

    @Test
    public void zeroFractionAndZeroAmount() {
        // A fraction of only zeros is dropped, while 0.01 keeps its leading 0.
        assertEquals("5元", DeviceUtils.convertToChineseMoney("5.00"));
        assertEquals("0.01元", DeviceUtils.convertToChineseMoney("0.01"));
    }
}
