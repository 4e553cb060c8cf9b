/*
 * Maps payment-method strings to drawable icons and order-number captions for the cashier UI, and
 * fades a whole view tree. The two lookup methods take the same kind of payType string, either a
 * Chinese display name or an upper-case code, and return 0 or an empty string when nothing
 * matches. The alpha helper walks the view hierarchy depth-first, changing each view and its
 * background.
 */
package com.bratelio.cashier.utils;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.generic_oem.cashier.R;

public class PayViewUtils {

    //获取支付方式区域 支付图标
    public static int getPayTypeIcon(String payType) {
        // Empty or null input returns 0, the same value as an unmatched type, so callers must
        // treat 0 as "no icon".
        if (TextUtils.isEmpty(payType)) {
            return 0;
        }
        int res = 0;
        // A display name and a code that share a case group give the same icon; codes such as XJJZ
        // or VISA are matched only in code form.
        switch (payType) {
            case "微信支付":
            case "WECHAT":
                res = R.drawable.ic_bill_wechat;
                break;
            case "支付宝":
            case "ALIPAY":
                res = R.drawable.ic_bill_alipay;
                break;
            case "银行卡":
            case "PCARD":
                res = R.drawable.ic_bill_bank;
                break;
            case "数字人民币":
            case "DCEP":
                res = R.drawable.ic_bill_shubi;
                break;
            case "XJJZ":
                res = R.drawable.icon_bookkeeping;
                break;
            case "银联二维码":
            case "UNIONPAY":
                res = R.drawable.icon_yinlianerweima;
                break;
            case "CUP_Z":
                res = R.drawable.icon_yinlian;
                break;
            case "AMEX":
                res = R.drawable.icon_yuntong;
                break;
            case "MASD":
                res = R.drawable.icon_wanshida;
                break;
            case "VISA":
                res = R.drawable.icon_visa;
                break;
            case "BTFQ":
                res = R.drawable.icon_baitiao;
                break;
            case "YZF":
                res = R.drawable.icon_yizhifu;
                break;
            case "JCB":
                res = R.drawable.icon_jcb;
                break;
            case "PBALANCE":
                res = R.drawable.icon_balance;
                break;
            case "JFDDZF":
                res = R.drawable.icon_zz;
                break;
            case "MEMBER":
                res = R.drawable.ic_bill_vip;
                break;
            case "DOUYIN":
                res = R.drawable.icon_dy;
                break;
        }
        return res;
    }

    public static String getPayOrderNoLabel(String payType) {
        // Only the four Chinese display names are matched, not the codes accepted by
        // getPayTypeIcon, so "WECHAT" yields an empty label.
        switch (payType) {
            case "银联二维码":
                return "银联闪付单号";
            case "微信支付":
                return "微信单号";
            case "支付宝":
                return "支付宝单号";
            case "数字人民币":
                return "数字人民币单号";
        }
        return "";
    }

    //递归设置View及其子View的透明度
    public static void setViewAlphaRecursive(final View view, float alpha) {
        if (view == null) {
            return;
        }
        if (view.getBackground() != null) {
            // mutate() gives this view its own drawable state, so the alpha does not carry over to
            // other views sharing the same background; alpha 0.5 becomes (int) 127.5 = 127.
            view.getBackground().mutate().setAlpha((int) (255 * alpha));
        }
        view.setAlpha(alpha);
        if (view instanceof ViewGroup) {
            // Recurses into every child, so the whole subtree gets the same alpha on both the view
            // and its background.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i) {
                setViewAlphaRecursive(((ViewGroup) view).getChildAt(i), alpha);
            }
        }
    }

}
