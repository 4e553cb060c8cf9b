/*
 * Shows the account balance and withdrawal hint from a MerchantStatus passed in the arguments,
 * along with an optional clickable advertisement. A "TIXIAN_SUECCES" event only sets refresh, and
 * the next onResume then posts request 12. Its response, handled by the catch-all branch, replaces
 * accInf, redraws, and posts the new status under the same tag. Tapping the instant-cash row sends
 * request 13.
 */
package com.bratelio.cashier.ui.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.generic_oem.cashier.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.bratelio.cashier.bean.AdvertisementInfo;
import com.bratelio.cashier.bean.MerchantStatus;
import com.bratelio.cashier.bean.ResponseBean;
import com.bratelio.cashier.bean.OpenStatusBean;
import com.bratelio.cashier.bean.PopupAdvertisement;
import com.bratelio.cashier.ui.activity.FrgActivity;

import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.frg_account_info)
public class AccountInfoFrg extends SingleFrg {

    @ViewInject(R.id.ib_ad)
    ImageButton ibAD;
    @ViewInject(R.id.tv_account_balance)
    TextView tvTotalAmt;
    @ViewInject(R.id.tv_tixian_prs)
    TextView tvTiXianPrs;
    @ViewInject(R.id.rl_instant_cash)
    View instantCashView;
    boolean refresh;
    MerchantStatus accInf;

    /**
     * The reload is deferred: the event only raises the flag, and the fetch happens in onResume.
     */
    @Subscriber(tag = "TIXIAN_SUECCES")
    private void rfData(int value) {
        refresh = true;
    }

    @Override
    public void initView() {
        super.initView();
        setTitle("账户总览");
        initEventBus();
        mActivity.setRightText("明细");
        accInf = (MerchantStatus) getArguments().getSerializable("fragment_extra");
    }

    @Override
    public void onClick(int viewId) {
        super.onClick(viewId);
        if (viewId == R.id.rl_instant_cash) {
            post(13, "");
        }
    }

    @Override
    public void onReqSuccess(int requestCode, ResponseBean b) {
        super.onReqSuccess(requestCode, b);
        if (b.reqSuccess()) {
            if (requestCode == 51) {
                // Assumes a request 51 response carries AdvertisementInfo; with no advertisement,
                // the image keeps its layout visibility.
                final PopupAdvertisement info = ((AdvertisementInfo) b.data).advertisement;
                if (info == null)
                    return;
                ibAD.setVisibility(View.VISIBLE);
                Glide.with(mActivity).load(info.imgUrl).into(ibAD);
                // The ad is stored on the view so the click listener reads it from v rather than
                // from the enclosing scope.
                ibAD.setTag(R.id.tag_id1, info);
                ibAD.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        PopupAdvertisement info = (PopupAdvertisement) v.getTag(R.id.tag_id1);
                        // Only ads with isOpened equal to 1 open a web page, but the click is
                        // tracked either way.
                        if (info.isOpened == 1) {
                            FrgActivity.start(mActivity, WebFrg.class.getName(), WebFrg.setBundle(info.actionUrl, info.title));
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            } else if (requestCode == 13) {
                ((OpenStatusBean) b.data).opened();
            } else {
                // Every successful code other than 51 and 13, including 12, is treated as a
                // MerchantStatus refresh.
                accInf = (MerchantStatus) b.data;
                setData();
                postEvent(accInf, "TIXIAN_SUECCES");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (refresh) {
            // The flag is cleared before posting, so one event leads to one reload.
            refresh = false;
            post(12, "");
        }
    }

    @Override
    public void setData() {
        super.setData();
        // With no status yet, the flag is set so the next onResume fetches it with request 12.
        if (accInf == null) {
            refresh = true;
            return;
        }
        tvTotalAmt.setText(accInf.totalAmt);
        // An empty hint leaves whatever text the view already has.
        if (!TextUtils.isEmpty(accInf.cashingHint)) {
            tvTiXianPrs.setText(accInf.cashingHint);
        }
    }
}
