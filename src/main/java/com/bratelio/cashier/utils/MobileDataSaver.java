/*
 * Holds one static BillRequestHelper, built when the class first loads. Its callback stores
 * today's date under the preference key SaveMobileDate when a response with request code 52
 * reports success. release() sends the request, and a failure leaves the stored date unchanged.
 */
package com.bratelio.cashier.utils;

import com.bratelio.cashier.Applict;
import com.bratelio.cashier.bean.ResponseBean;
import com.bratelio.cashier.infs.BillRequestHelper;

import callback.ResponseCallback;

import org.xutils.ex.HttpException;

public class MobileDataSaver {
    private static BillRequestHelper callbackHolder = new BillRequestHelper(new ResponseCallback() {
        @Override
        public void onReqSuccess(int reqCode, ResponseBean responseBean) {
            if(reqCode==52&&responseBean.reqSuccess()){
                String key = "SaveMobileDate";
                PreferenceUtils.putDefault(Applict.inst().getContext(), key, DateUtils.getToday());
            }
        }

        @Override
        public void onReqFailure(int reqCode, HttpException e, String retMsg) {

        }
    });

    public static void release(){
        if(callbackHolder!=null)callbackHolder.sendRequest();
    }
}
