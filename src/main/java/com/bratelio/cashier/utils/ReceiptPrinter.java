/*
 * Formats three kinds of paper slips and streams them to the Bluetooth printer as a sequence of
 * command bytes and text. Each method writes strictly top to bottom. A formatting command (init,
 * alignment, bold, font size) stays in effect for all text written after it, until another command
 * or initCommand resets it, so moving a writeText across a command changes how that text looks.
 * The receipts read an HshTicket, where isWho == 0 selects the merchant copy and tranIdent "-"
 * marks a refund; the order ticket reads an OrderDetail.
 */
package com.bratelio.cashier.utils;

import android.os.Message;
import android.text.TextUtils;

import com.bratelio.cashier.bean.HshTicket;
import com.bratelio.cashier.bean.OrderDetail;

public class ReceiptPrinter {

    // 打印收款小票
    public static void printPaymentReceipt(HshTicket hshTicket) {
        // A failure part-way leaves whatever was already sent on the paper; the catch only logs
        // and shows a toast, so the caller gets no result to act on.
        try {
            //初始化打印机
            BluetoothPrinter.writeBytes(BluetoothPrinter.initCommand);
            //居中
            BluetoothPrinter.writeBytes(BluetoothPrinter.alignCenterCommand);
            BluetoothPrinter.writeBytes(BluetoothPrinter.boldOnCommand);
            BluetoothPrinter.writeBytes(BluetoothPrinter.largeFontCommand);
            BluetoothPrinter.writeText("示例商户\n\n");

            // Re-sending initCommand clears the bold and large font used for the title, so the
            // stub line and body print in normal weight.
            BluetoothPrinter.writeBytes(BluetoothPrinter.initCommand);
            //居中
            BluetoothPrinter.writeBytes(BluetoothPrinter.alignCenterCommand);

            // isWho 0 prints the merchant copy heading; any other value prints the cardholder copy
            // heading.
            if (hshTicket.isWho == 0) {
                BluetoothPrinter.writeText("---商户存根（MERCHANT COPY）---");
            } else {
                BluetoothPrinter.writeText("--持卡人存根(CARDHOLDER COPY)--");
            }
            BluetoothPrinter.writeText("\n");
            //居左
            BluetoothPrinter.writeBytes(BluetoothPrinter.alignLeftCommand);
            BluetoothPrinter.writeText("商户名称: " + hshTicket.mercName + "\n");
            BluetoothPrinter.writeText("MERCHANT NAME\n");
            BluetoothPrinter.writeText("商户编号: " + hshTicket.mno + "\n");
            BluetoothPrinter.writeText("MERCHANT NO.\n");
            BluetoothPrinter.writeText("--------------------------------\n");

            // tranIdent "-" marks a refund: the time caption changes here, and the same check puts
            // a minus sign before each amount below.
            if ("-".equals(hshTicket.tranIdent)) {
                BluetoothPrinter.writeText("退款时间: " + hshTicket.payTime + "\n");
            } else {
                BluetoothPrinter.writeText("付款时间: " + hshTicket.payTime + "\n");
            }
            // Each Chinese field line is followed by its English caption on a line of its own.
            BluetoothPrinter.writeText("TIME\n");
            BluetoothPrinter.writeText("收款类型: " + hshTicket.payWay + "\n");
            BluetoothPrinter.writeText("TYPE\n");
            BluetoothPrinter.writeText("支付方式: " + hshTicket.payType + "\n");
            BluetoothPrinter.writeText("PAYMENT\n");
            BluetoothPrinter.writeText("收款设备: " + hshTicket.trmNo + "\n");
            BluetoothPrinter.writeText("TERMINAL\n");
            BluetoothPrinter.writeText("卡号: " + hshTicket.cardNo + "\n");
            BluetoothPrinter.writeText("CARD NO.\n");
            BluetoothPrinter.writeText("交易单号: " + hshTicket.orderNo + "\n");
            BluetoothPrinter.writeText("REF NO.\n");
            BluetoothPrinter.writeText("--------------------------------\n");

            // The order amount is printed the same way whether or not serviceFee is empty; only
            // the minus prefix depends on tranIdent. For a refund with amt "10.00", the right
            // column reads "CNY:-10.00".
            if (!TextUtils.isEmpty(hshTicket.serviceFee)) {
                if ("-".equals(hshTicket.tranIdent)) {
                    BluetoothPrinter.writeText(BluetoothPrinter.formatLeftRight("订单金额:", "CNY:-" + hshTicket.amt));
                } else {
                    BluetoothPrinter.writeText(BluetoothPrinter.formatLeftRight("订单金额:", "CNY:" + hshTicket.amt));
                }
                BluetoothPrinter.writeText("\n");
                BluetoothPrinter.writeText("ORDER AMT\n");
            } else {
                if ("-".equals(hshTicket.tranIdent)) {
                    BluetoothPrinter.writeText(BluetoothPrinter.formatLeftRight("订单金额:", "CNY:-" + hshTicket.amt));
                } else {
                    BluetoothPrinter.writeText(BluetoothPrinter.formatLeftRight("订单金额:", "CNY:" + hshTicket.amt));
                }
                BluetoothPrinter.writeText("\n");
                BluetoothPrinter.writeText("ORDER AMT\n");
            }

            // The service fee and total lines appear only when serviceFee is non-empty; the total
            // comes from tranSumStr and is not computed from amt and serviceFee here.
            if (!TextUtils.isEmpty(hshTicket.serviceFee)) {
                if ("-".equals(hshTicket.tranIdent)) {
                    BluetoothPrinter.writeText(BluetoothPrinter.formatLeftRight("持卡人服务费:", "CNY:-" + hshTicket.serviceFee));
                } else {
                    BluetoothPrinter.writeText(BluetoothPrinter.formatLeftRight("持卡人服务费:", "CNY:" + hshTicket.serviceFee));
                }
                BluetoothPrinter.writeText("\n");
                BluetoothPrinter.writeText("SERVICE FEE\n");

                if ("-".equals(hshTicket.tranIdent)) {
                    BluetoothPrinter.writeText(BluetoothPrinter.formatLeftRight("总金额:", "CNY:-" + hshTicket.tranSumStr));
                } else {
                    BluetoothPrinter.writeText(BluetoothPrinter.formatLeftRight("总金额:", "CNY:" + hshTicket.tranSumStr));
                }
                BluetoothPrinter.writeText("\n");
                BluetoothPrinter.writeText("AMOUNT\n");
            }
            BluetoothPrinter.writeText("--------------------------------\n");
            if (hshTicket.isWho == 0) {
                // Only the merchant copy gets a signature line, followed by blank lines that leave
                // room to sign.
                BluetoothPrinter.writeText("持卡人签名: (SIGNATURE)\n\n\n\n\n\n\n\n");
                //居中
                BluetoothPrinter.writeBytes(BluetoothPrinter.alignCenterCommand);
                BluetoothPrinter.writeText("---商户存根（MERCHANT COPY）---");
            } else {
                //居中
                BluetoothPrinter.writeBytes(BluetoothPrinter.alignCenterCommand);
                BluetoothPrinter.writeText("--持卡人存根(CARDHOLDER COPY)--");
            }

            BluetoothPrinter.writeText("\n");
            // Alignment is switched back to left because the stub heading above left the printer
            // centered.
            BluetoothPrinter.writeBytes(BluetoothPrinter.alignLeftCommand);
            BluetoothPrinter.writeText("本人同意支付上述款项\n");
            BluetoothPrinter.writeText("I agree to pay the above amount\n");
            BluetoothPrinter.writeText("全国客服电话: 400-000-0000\n");
            BluetoothPrinter.writeText("National Customer Service Hotline\n\n\n");

        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showCenterToast("打印失败，请重试!");
        }
    }


    // 打印简版收款/退款小票
    public static void printRefundReceipt(HshTicket hshTicket) {
        // Same flow as printPaymentReceipt, but without English captions, printing deviceName
        // instead of trmNo, and for refunds also the original payment time and order number.
        try {
            //初始化打印机
            BluetoothPrinter.writeBytes(BluetoothPrinter.initCommand);
            BluetoothPrinter.writeBytes(BluetoothPrinter.alignCenterCommand);
            BluetoothPrinter.writeBytes(BluetoothPrinter.boldOnCommand);
            BluetoothPrinter.writeBytes(BluetoothPrinter.largeFontCommand);
            BluetoothPrinter.writeText("示例商户 \n\n");

            // initCommand resets bold and large font; no alignment command is sent between it and
            // the stub line.
            BluetoothPrinter.writeBytes(BluetoothPrinter.initCommand);
            if (hshTicket.isWho == 0) {
                BluetoothPrinter.writeText("------------商户存根------------\n");
            } else {
                BluetoothPrinter.writeText("-----------持卡人存根-----------\n");
            }
            //居左
            BluetoothPrinter.writeBytes(BluetoothPrinter.alignLeftCommand);
            BluetoothPrinter.writeText("商户名称: " + hshTicket.mercName + "\n");
            BluetoothPrinter.writeText("商户编号: " + hshTicket.mno + "\n");
            BluetoothPrinter.writeText("--------------------------------\n");
            if ("-".equals(hshTicket.tranIdent)) {
                BluetoothPrinter.writeText("退款时间: " + hshTicket.payTime + "\n");
            } else {
                BluetoothPrinter.writeText("付款时间: " + hshTicket.payTime + "\n");
            }
            BluetoothPrinter.writeText("收款类型: " + hshTicket.payWay + "\n");
            BluetoothPrinter.writeText("支付方式: " + hshTicket.payType + "\n");
            BluetoothPrinter.writeText("收款设备: " + hshTicket.deviceName + "\n");
            BluetoothPrinter.writeText("交易单号: " + hshTicket.orderNo + "\n");
            // Only refunds print the original transaction's time (origCreTm) and order number
            // (origOrderNo), set off by an extra divider.
            if ("-".equals(hshTicket.tranIdent)) {
                BluetoothPrinter.writeText("--------------------------------\n");
                BluetoothPrinter.writeText("原付款时间: " + hshTicket.origCreTm + "\n");
                BluetoothPrinter.writeText("原交易单号: " + hshTicket.origOrderNo + "\n");
            }
            BluetoothPrinter.writeText("--------------------------------\n");

            // Bold and large font stay on across the amount and are switched off right after it,
            // so only the amount line is emphasized.
            BluetoothPrinter.writeBytes(BluetoothPrinter.boldOnCommand);//加粗开
            BluetoothPrinter.writeText("金额:");
            BluetoothPrinter.writeBytes(BluetoothPrinter.largeFontCommand);
            if ("-".equals(hshTicket.tranIdent)) {
                BluetoothPrinter.writeText(BluetoothPrinter.formatCentered("金额:", "-" + hshTicket.amt));
            } else {
                BluetoothPrinter.writeText(BluetoothPrinter.formatCentered("金额:", hshTicket.amt));
            }
            BluetoothPrinter.writeBytes(BluetoothPrinter.normalFontCommand);
            BluetoothPrinter.writeBytes(BluetoothPrinter.boldOffCommand);//加粗关
            BluetoothPrinter.writeText("\n");
            // The closing stub line prints after font and bold were reset, so it appears in normal
            // weight.
            if (hshTicket.isWho == 0) {
                BluetoothPrinter.writeText("------------商户存根------------\n");
            } else {
                BluetoothPrinter.writeText("-----------持卡人存根-----------\n");
            }
            BluetoothPrinter.writeText("本人同意支付上述款项\n\n");
            BluetoothPrinter.writeBytes(BluetoothPrinter.boldOnCommand);//加粗开
            BluetoothPrinter.writeText("全国客服电话: 400-000-0000\n");
            BluetoothPrinter.writeBytes(BluetoothPrinter.boldOffCommand);//加粗关
            BluetoothPrinter.writeText("\n\n\n");//走纸,以便撕纸
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showCenterToast("打印失败，请重试!");
        }
    }


    /**
     * 打印订单小票
     */
    public static void printOrderTicket(OrderDetail orderDetail) {
        // As in the two receipt methods, a failure here shows a retry toast. Printing
        // simply stops where the exception occurred, for example on a null prdts list or an
        // over-long subTotal.
        try {
            BluetoothPrinter.writeBytes(BluetoothPrinter.initCommand);
            //居中
            BluetoothPrinter.writeBytes(BluetoothPrinter.alignCenterCommand);
            //订单序号
            BluetoothPrinter.writeText("*******");
            // The ticket number is printed in large font here at the top and again at the bottom
            // next to 完, each time framed by asterisks.
            BluetoothPrinter.writeBytes(BluetoothPrinter.largeFontCommand);
            BluetoothPrinter.writeText(orderDetail.ticNum);
            BluetoothPrinter.writeBytes(BluetoothPrinter.normalFontCommand);
            BluetoothPrinter.writeBytes(BluetoothPrinter.boldOnCommand);
            BluetoothPrinter.writeText("示例旗舰商户");
            BluetoothPrinter.writeBytes(BluetoothPrinter.boldOffCommand);
            BluetoothPrinter.writeText("*******");
            BluetoothPrinter.writeText("\n\n");
            //来源
            BluetoothPrinter.writeBytes(BluetoothPrinter.boldOnCommand);
            BluetoothPrinter.writeText(orderDetail.merName + "\n\n");
            BluetoothPrinter.writeBytes(BluetoothPrinter.boldOffCommand);
            // Each optional field (belowMerName, belowTime, belowPrd, belowSS, consignee) prints,
            // with its divider where it has one, only when non-empty, so an absent field leaves no
            // gap.
            if (!TextUtils.isEmpty(orderDetail.belowMerName)) {
                BluetoothPrinter.writeText("--------------------------------\n");
                BluetoothPrinter.writeBytes(BluetoothPrinter.boldOnCommand);
                BluetoothPrinter.writeBytes(BluetoothPrinter.largeFontCommand);
                BluetoothPrinter.writeText(orderDetail.belowMerName + "\n");
                BluetoothPrinter.writeBytes(BluetoothPrinter.boldOffCommand);
                BluetoothPrinter.writeBytes(BluetoothPrinter.normalFontCommand);
            }
            BluetoothPrinter.writeText("--------------------------------\n");

            //居左
            BluetoothPrinter.writeBytes(BluetoothPrinter.alignLeftCommand);

            //第二素材区
            BluetoothPrinter.writeText("平台单号:" + orderDetail.orderNo + "\n");
            BluetoothPrinter.writeText("下单时间:" + orderDetail.time + "\n");
            if (!TextUtils.isEmpty(orderDetail.belowTime)) {
                BluetoothPrinter.writeBytes(BluetoothPrinter.boldOnCommand);
                BluetoothPrinter.writeText(orderDetail.belowTime + "\n");
                BluetoothPrinter.writeBytes(BluetoothPrinter.boldOffCommand);
            }
            BluetoothPrinter.writeText("--------------------------------\n");
            // The remark is printed large and bold, and both settings are reset before the table
            // header.
            BluetoothPrinter.writeBytes(BluetoothPrinter.largeFontCommand);
            BluetoothPrinter.writeBytes(BluetoothPrinter.boldOnCommand);
            BluetoothPrinter.writeText("备注:");
            BluetoothPrinter.writeText(orderDetail.remark + "\n");
            BluetoothPrinter.writeBytes(BluetoothPrinter.boldOffCommand);
            BluetoothPrinter.writeBytes(BluetoothPrinter.normalFontCommand);
            BluetoothPrinter.writeText("--------------------------------\n");
            BluetoothPrinter.writeText("品名      单价     数量     小计\n");
            BluetoothPrinter.writeText("--------------------------------\n");

            //第三素材区
            BluetoothPrinter.writeBytes(BluetoothPrinter.mediumFontCommand);
            for (OrderDetail.OrderProduct product : orderDetail.prdts) {
                BluetoothPrinter.writeText(product.prdName + "\n");
                // A 32-space row is filled by position: price starts at column 10, quantity at
                // column 20, and subTotal is right-aligned to end at column 32. With price "12.5",
                // quantity "2" and subTotal "25.0", columns 10-13, 20 and 28-31 are overwritten,
                // and the row stays 32 characters long.
                StringBuilder sb = new StringBuilder("                                ");
                sb.replace(10, product.price.length() + 10, product.price);
                sb.replace(20, product.quantity.length() + 20, product.quantity);
                sb.replace(32 - product.subTotal.length(), 32, product.subTotal);
                BluetoothPrinter.writeText(sb.append("\n").toString());

            }
            BluetoothPrinter.writeBytes(BluetoothPrinter.normalFontCommand);
            BluetoothPrinter.writeText("--------------------------------\n");
            if (!TextUtils.isEmpty(orderDetail.belowPrd)) {
                BluetoothPrinter.writeBytes(BluetoothPrinter.mediumFontCommand);
                BluetoothPrinter.writeText(orderDetail.belowPrd);
                BluetoothPrinter.writeText("\n");
                BluetoothPrinter.writeBytes(BluetoothPrinter.normalFontCommand);
                BluetoothPrinter.writeText("--------------------------------\n");
            }
            BluetoothPrinter.writeBytes(BluetoothPrinter.mediumFontCommand);
            // The totals are printed as the preformatted strings held in OrderDetail; nothing is
            // summed from prdts here.
            BluetoothPrinter.writeText("总数:" + orderDetail.totalQuantity + "\n");
            BluetoothPrinter.writeText("应收金额:" + orderDetail.ysAmt + "\n");
            BluetoothPrinter.writeText("优惠金额:" + orderDetail.yhAmt + "\n");
            BluetoothPrinter.writeBytes(BluetoothPrinter.normalFontCommand);
            BluetoothPrinter.writeText("--------------------------------\n");

            //第四区(大字体)
            BluetoothPrinter.writeBytes(BluetoothPrinter.largeFontCommand);
            BluetoothPrinter.writeBytes(BluetoothPrinter.boldOnCommand);
            // The received amount and belowSS print in large bold; the font is reset first and
            // bold is turned off after it.
            BluetoothPrinter.writeText("实收:" + orderDetail.ssAmt + "\n");
            if (!TextUtils.isEmpty(orderDetail.belowSS)) {
                BluetoothPrinter.writeText(orderDetail.belowSS + "\n");
            }
            BluetoothPrinter.writeBytes(BluetoothPrinter.normalFontCommand);

            BluetoothPrinter.writeBytes(BluetoothPrinter.boldOffCommand);
            BluetoothPrinter.writeText("--------------------------------\n");
            // Delivery details print only when consignee is set; the phone number and address
            // lines are then printed even if those fields are empty.
            if (!TextUtils.isEmpty(orderDetail.consignee)) {
                BluetoothPrinter.writeBytes(BluetoothPrinter.largeFontCommand);
                BluetoothPrinter.writeBytes(BluetoothPrinter.boldOnCommand);
                BluetoothPrinter.writeText("收货人:" + orderDetail.consignee + "\n\n");
                BluetoothPrinter.writeText("顾客号码:" + orderDetail.csmPhoneNm + "\n\n");
                BluetoothPrinter.writeBytes(BluetoothPrinter.boldOffCommand);
                BluetoothPrinter.writeBytes(BluetoothPrinter.mediumFontCommand);
                BluetoothPrinter.writeText("收货地址:" + orderDetail.recAddr + "\n\n");
                BluetoothPrinter.writeBytes(BluetoothPrinter.normalFontCommand);
                BluetoothPrinter.writeText("--------------------------------\n");
            }

            //第五区(居中)
            BluetoothPrinter.writeBytes(BluetoothPrinter.alignCenterCommand);
            BluetoothPrinter.writeText("**********");
            BluetoothPrinter.writeBytes(BluetoothPrinter.largeFontCommand);
            BluetoothPrinter.writeText(orderDetail.ticNum);
            BluetoothPrinter.writeText("完");
            BluetoothPrinter.writeBytes(BluetoothPrinter.normalFontCommand);
            BluetoothPrinter.writeText("**********");

            // Logs the current thread id under the tag "xxz"; it has no effect on the printed
            // output.
            LogUtils.logErrorTag("xxz", "线程id是" + Thread.currentThread().getId());
            // Feeds three blank lines after the closing row.
            BluetoothPrinter.writeText("\n\n\n");

            // When merMapId is set, a Message with what = 9 is handed to
            // BluetoothPrinter.sendMessage after all ticket text has been written. Its obj is a
            // single-quoted JSON-like string holding orderNo and merMapId. Nothing is sent
            // otherwise.
            if (!TextUtils.isEmpty(orderDetail.merMapId)) {
                Message message = new Message();
                message.what = 9;
                message.obj = "{'orderNo':'" + orderDetail.orderNo + "','merMapId':'" + orderDetail.merMapId + "'}";
                BluetoothPrinter.sendMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showCenterToast("打印失败，请重试!");
        }
    }

}
