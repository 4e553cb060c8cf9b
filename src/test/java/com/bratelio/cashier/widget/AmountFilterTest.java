/*
 * Drives CashierInputFilter and PointLengthFilter the way an EditText does. Each call offers typed
 * or pasted text for insertion into the current field text and reads back what the filter lets
 * through. An empty result means the input is refused.
 */
package com.bratelio.cashier.widget;

import static org.junit.Assert.assertEquals;

import android.text.SpannableString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The amount fields' input rules: digits and one point, two decimals, no leading zeros, a maximum. */
@RunWith(RobolectricTestRunner.class)
public class AmountFilterTest {

    /**
     * Simulates typing at the end of dest, with an empty replaced range starting at dest's length.
     * String.valueOf turns a null result, meaning keep the input as is, into the text "null".
     */
    private static String type(CashierInputFilter filter, String dest, String input) {
        CharSequence out = filter.filter(input, 0, input.length(), new SpannableString(dest), dest.length(), dest.length());
        return String.valueOf(out);
    }

    @Test
    public void cashierFilterRefusesWhatIsNoAmount() {
        // The 10000 limit and two decimals are what the assertions below test against: 9999
        // followed by 9 makes 99999 and is refused, as is a third decimal.
        CashierInputFilter filter = new CashierInputFilter(10000, 2);
        assertEquals("", type(filter, "", "."));
        assertEquals("", type(filter, "12", "a"));
        // A digit after a lone 0 is refused, which keeps leading zeros out. "00" typed into an
        // empty field is cut to a single "0".
        assertEquals("", type(filter, "0", "5"));
        assertEquals("", type(filter, "1.5", "."));
        assertEquals("0", type(filter, "", "00"));
        // a second point, pasted or typed, is refused
        assertEquals("", type(filter, "2.3", "1.5"));
        assertEquals("", type(filter, "5", "1.2.3"));
    }

    @Test
    public void cashierFilterLimitsDecimalsAndValue() {
        CashierInputFilter filter = new CashierInputFilter(10000, 2);
        assertEquals("4", type(filter, "12.3", "4"));
        assertEquals("", type(filter, "12.34", "5"));
        assertEquals("", type(filter, "12.3", "45"));
        assertEquals("", type(filter, "9999", "9"));
        // A point after 0 passes, giving "0.", and "00" after 5 makes 500, well under the limit,
        // so it passes whole.
        assertEquals(".", type(filter, "0", "."));
        assertEquals("00", type(filter, "5", "00"));
        // a digit typed over the selected "12" of "123" takes its place
        assertEquals("4", String.valueOf(filter.filter("4", 0, 1, new SpannableString("123"), 0, 2)));
    }

    @Test
    public void pointLengthFilterTrimsExtraDecimals() {
        PointLengthFilter filter = new PointLengthFilter(2);
        assertEquals("", String.valueOf(filter.filter("5", 0, 1, new SpannableString("1.23"), 4, 4)));
        // PointLengthFilter returns an empty string to refuse a third decimal, but null, meaning
        // accept unchanged, for the second.
        assertEquals(null, filter.filter("5", 0, 1, new SpannableString("1.2"), 3, 3));
    }
}
