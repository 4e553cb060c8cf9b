/*
 * Compound counter widget that inflates view_add_sub into itself and steps an integer value by one
 * with its add and subtract buttons. It keeps the value between mixValue and maxValue by disabling
 * whichever button would leave that range. Each click updates the text, calls the
 * ValueChangeListener if one is set, and then re-checks both buttons. setValue changes the value
 * without a callback and recomputes both buttons from scratch. The bound setters only store
 * numbers, so call them before setValue for the buttons to reflect new bounds.
 */
package com.bratelio.cashier.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.generic_oem.cashier.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class AddSubView extends FrameLayout{

    ImageButton btnAdd;
    ImageButton btnSub;
    TextView tvValue;
    /**
     * Add is disabled only when a click makes value exactly equal to this bound.
     */
    int maxValue = 5;//最大数量,最小为1
    int mixValue = 1;
    int value = 1;
    ValueChangeListener valueBackLis;

    public AddSubView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        try {
            View view = FrameLayout.inflate(context, R.layout.view_add_sub,this);
            btnAdd = view.findViewById(R.id.btn_add);
            btnSub = view.findViewById(R.id.btn_sub);
            // Subtract starts disabled because the initial value 1 equals the default mixValue.
            btnSub.setEnabled(false);
            tvValue = view.findViewById(R.id.tv_value);
            btnAdd.setOnClickListener(new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    value++;
                    tvValue.setText(value+"");
                    if(valueBackLis != null){
                        // The listener receives the new value before the buttons are enabled or
                        // disabled for it.
                        valueBackLis.onValueChanged(value);
                    }
                    // Example with maxValue 5: at 4 a click gives 5, so add is turned off and
                    // subtract is turned on.
                    if(value == maxValue){
                        btnAdd.setEnabled(false);
                    }
                    if(value > mixValue){
                        btnSub.setEnabled(true);
                    }
                    // Reports the click to the Sensors Data auto-track helper after the widget has
                    // finished updating.
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            btnSub.setOnClickListener(new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    value--;
                    tvValue.setText(value+"");
                    if(valueBackLis != null){
                        valueBackLis.onValueChanged(value);
                    }
                    // Equality check: with mixValue 1, going from 2 to 1 disables subtract, and
                    // add comes back because 1 is below maxValue.
                    if(value == mixValue){
                        btnSub.setEnabled(false);
                    }
                    if(value < maxValue){
                        btnAdd.setEnabled(true);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }catch (Exception e){
            // A failure while inflating or looking up views is only printed, which leaves the
            // button and text fields unset.
            e.printStackTrace();
        }
    }

    public int getValue() {
        return value;
    }

    /**
     * Stores the bound only; button states change on the next click or setValue call.
     */
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setMixValue(int mixValue) {
        this.mixValue = mixValue;
    }

    /**
     * Sets the value without notifying valueBackLis and recomputes both buttons; at or below
     * mixValue subtract is disabled and add is enabled only below maxValue, at or above maxValue
     * only subtract.
     */
    public void setValue(int value) {
        this.value = value;
        // With bounds 1 and 5, setValue(3) enables both buttons, setValue(5) leaves only subtract,
        // and setValue(1) leaves only add.
        if(value<=mixValue){
            btnSub.setEnabled(false);
            btnAdd.setEnabled(value < maxValue);
        }else{
            if(value >= maxValue){
                btnAdd.setEnabled(false);
                btnSub.setEnabled(true);
            }else{
                btnAdd.setEnabled(true);
                btnSub.setEnabled(true);
            }
        }

        tvValue.setText(value+"");
    }

    public void setValueBackLis(ValueChangeListener valueBackLis) {
        this.valueBackLis = valueBackLis;
    }

    public AddSubView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AddSubView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Fired after each button click with the updated value, but not by setValue.
     */
    public interface ValueChangeListener{
        void onValueChanged(int value);
    }
}
