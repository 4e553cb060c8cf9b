/*
 * Shows the result of a broadcast optimization check, choosing the icon, texts and visible buttons
 * from the int stored under "OPTIMIZED_STATUS" in the fragment arguments. initView compares that
 * value with the SmartService success and failure constants. Each of those two branches shows its
 * own controls and logs a page-show event. setEvents routes the three buttons to onClick, which
 * closes the host activity.
 */
package com.bratelio.cashier.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.generic_oem.cashier.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.bratelio.cashier.service.SmartService;
import com.bratelio.cashier.utils.SensorsEventTracker;

import org.xutils.view.annotation.ViewInject;

/**
 * 播报检测结果页面.
 */

public class OptimizedResultFragment extends BaseFrg {
    @ViewInject(R.id.iv_status)
    ImageView mIvStatus;
    @ViewInject(R.id.tv_pay_status)
    TextView mTvOptimizedStatus;
    @ViewInject(R.id.tv_msg)
    TextView mTvMsg;
    @ViewInject(R.id.ll_optimized_fail)
    LinearLayout mLlOptimizedFail;
    @ViewInject(R.id.tv_cancel)
    TextView mTvCancel;
    @ViewInject(R.id.tv_optimize_reset)
    TextView mTvOptimizedReset;
    @ViewInject(R.id.tv_sure)
    TextView mTvSure;


    @Override
    public void initView() {
        super.initView();
        setTitle("播报检测");
        // The fragment must be created with arguments. A missing key reads as 0, which then goes
        // through the switch like any other value.
        int optimizedStatus = getArguments().getInt("OPTIMIZED_STATUS");
        switch (optimizedStatus) {
            case SmartService.OPTIMIZED_SUCCESS:
                mIvStatus.setImageResource(R.drawable.ic_success);
                mTvOptimizedStatus.setText("优化完成");
                mTvMsg.setText("会生活精准播报交易信息~");
                // Success reveals only the sure button.
                mTvSure.setVisibility(View.VISIBLE);
                SensorsEventTracker.getInstance().trackPageShowWithType(SensorsEventTracker.optimizeSuccessPage, "");
                break;
            case SmartService.OPTIMIZED_FAIL:
                mIvStatus.setImageResource(R.drawable.ic_failure);
                mTvOptimizedStatus.setText("优化失败");
                mTvMsg.setText("由于操作等问题导致优化失败，请尝试重新优化");
                // Failure reveals the container holding the cancel and reset buttons.
                mLlOptimizedFail.setVisibility(View.VISIBLE);
                SensorsEventTracker.getInstance().trackPageShowWithType(SensorsEventTracker.optimizeFailPage, "");
                break;
            // Any other status leaves the views as inflated and logs no page event.
            default:
                break;
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        super.onClick(v);
        // All three buttons only finish the activity. Cancel and reset are logged under optimizeFailPage
        // and sure under optimizeSuccessPage, the same labels initView tracks for failure and success.
        switch (v.getId()) {
            case R.id.tv_cancel:
                getActivity().finish();
                SensorsEventTracker.getInstance().trackButtonClickDefault(SensorsEventTracker.optimizeFailPage, "取消");
                break;
            case R.id.tv_optimize_reset:
                getActivity().finish();
                SensorsEventTracker.getInstance().trackButtonClickDefault(SensorsEventTracker.optimizeFailPage, "重新优化");
                break;
            case R.id.tv_sure:
                getActivity().finish();
                SensorsEventTracker.getInstance().trackButtonClickDefault(SensorsEventTracker.optimizeSuccessPage, "完成");
                break;
            default:
                break;
        }
        // This runs after the switch, so every click is reported to the analytics SDK, including
        // ids not handled above.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the root view's layout parameters are not resolved against the
        // container.
        return inflater.inflate(R.layout.fragment_optimized_result, null);
    }

    @Override
    public void setEvents() {
        super.setEvents();
        // Only these three views are routed to onClick.
        setOnClickListeners(mTvCancel, mTvSure, mTvOptimizedReset);
    }
}
