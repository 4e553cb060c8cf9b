/*
 * Works on one HomeBill in place. It copies the list and walks the push trades from the end,
 * skipping any uuid already present, then prepends each new item and adjusts the count and amount.
 * Finally it clears the shared push list. Count and amount change only when a push list exists;
 * otherwise only tranList is replaced by the copy, or by an empty list if it was null.
 */
package bill;

import android.text.TextUtils;

import com.bratelio.cashier.Applict;
import com.bratelio.cashier.bean.HomeBill;
import com.bratelio.cashier.bean.TranListItem;
import com.bratelio.cashier.bean.TransResult;
import com.bratelio.cashier.utils.MoneyUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页账本：把推送收到的实时交易（Applict.getPushTradeInfs，新的在前）并入最近一次请求到的账本。
 * 列表中还没有的交易按时间插到最前面，并计入交易笔数和交易额（tranIdent为"-"的退款减去金额）；
 * 并入后推送记录即清空，下次请求到的账本已含这些交易，按uuid不会重复计入。
 */
public class BillHelper {

    public static void processBill(HomeBill homeBill) {
        // The list may be a subList cut by the home page, so the merge works on a copy.
        List<TranListItem> tranList = homeBill.tranList == null ? new ArrayList<>() : new ArrayList<>(homeBill.tranList);
        ArrayList<TransResult> pushTrades = Applict.inst().getPushTradeInfs();
        if (pushTrades != null) {
            // A null or empty tranCount starts from 0; a non-numeric value throws
            // NumberFormatException from parseInt.
            int count = TextUtils.isEmpty(homeBill.tranCount) ? 0 : Integer.parseInt(homeBill.tranCount);
            BigDecimal amt = MoneyUtils.parseAmount(homeBill.tranAmt);
            // Oldest first, each added at the top, so the newest ends up first.
            for (int i = pushTrades.size() - 1; i >= 0; i--) {
                TransResult trade = pushTrades.get(i);
                // Checked against the growing list, so a uuid repeated inside the push list is
                // also added only once.
                if (contains(tranList, trade.uuid)) {
                    continue;
                }
                TranListItem item = new TranListItem();
                item.uuid = trade.uuid;
                item.payAmt = trade.amt;
                item.payDate = trade.payDate;
                item.payImag = trade.payType;
                item.deviceType = trade.deviceType;
                item.tranIdent = trade.tranIdent;
                tranList.add(0, item);
                count++;
                // Example: amount 100 with a pushed refund of 20 ("-") and a pushed sale of 5 ends
                // at 85, and the count rises by 2.
                if ("-".equals(trade.tranIdent)) {
                    amt = MoneyUtils.subtract(amt, MoneyUtils.parseAmount(trade.amt));
                } else {
                    amt = MoneyUtils.add(amt, MoneyUtils.parseAmount(trade.amt));
                }
            }
            // Clearing here is what stops the next call from adding the same trades again,
            // including those skipped as duplicates.
            pushTrades.clear();
            homeBill.tranCount = String.valueOf(count);
            homeBill.tranAmt = amt.toString();
        }
        // Always replaced by the copy, so homeBill no longer refers to the list it held before.
        homeBill.tranList = tranList;
    }

    private static boolean contains(List<TranListItem> tranList, String uuid) {
        for (TranListItem item : tranList) {
            // Null items are skipped; TextUtils.equals treats two nulls as equal, so a push
            // without a uuid matches a listed item without one.
            if (item != null && TextUtils.equals(item.uuid, uuid)) {
                return true;
            }
        }
        return false;
    }
}
