/*
 * A pull-to-refresh header that inflates a layout with three images and loops three 400 ms
 * animations on them during a refresh. The animators are built once in the constructor.
 * onStateChanged starts all three when the state becomes ReleaseToRefresh, and onFinish cancels
 * them and tells the layout to finish. The header fills the layout area and ignores drag progress,
 * horizontal drags and auto-open, leaving those callbacks empty or returning false.
 */
package com.bratelio.cashier.widget.refresh;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.generic_oem.cashier.R;

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;

public class CashierRefreshHeader extends FrameLayout implements RefreshHeader {

    private ImageView ivLeft;
    private ImageView ivCenter;
    private View inflate;
    private ImageView right;
    private ObjectAnimator animator;
    private ObjectAnimator rightAnimSet;
    private ObjectAnimator animSet;


    public CashierRefreshHeader(@NonNull Context context) {
        this(context, null);
    }

    public CashierRefreshHeader(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Both shorter constructors chain to the three-argument one, so initView runs exactly once
        // whichever constructor is used.
        this(context, attrs, -1);
    }

    public CashierRefreshHeader(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Because this view is passed as the root, the layout is attached to it and the returned
        // view is the header itself. Setting a colour on inflate therefore colours the whole
        // header.
        inflate = inflate(context, R.layout.view_refresh_header, this);

        ivLeft = inflate.findViewById(R.id.iv_left);
        ivCenter = inflate.findViewById(R.id.iv_center);
        right = inflate.findViewById(R.id.iv_right);
        // The centre image rocks through 0, 45, 0, -45 and ends at -25 within each 400 ms cycle.
        // On each repeat it jumps back to 0.
        animator = ObjectAnimator.ofFloat(ivCenter, "rotation", 0f, 25f, 45f, 25f, 0f, -25f, -45f, -25f);

        // The left image pulses evenly, with both axes following 1, 1.5, 1, 0.5.
        PropertyValuesHolder propertyValuesHolder1 = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.5f, 1f, 0.5f);
        PropertyValuesHolder propertyValuesHolder11 = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.5f, 1f, 0.5f);

        animSet = ObjectAnimator.ofPropertyValuesHolder(ivLeft, propertyValuesHolder1, propertyValuesHolder11);
        animSet.setDuration(400);
        // An infinite repeat keeps the animation running until onFinish cancels it.
        animSet.setRepeatCount(ValueAnimator.INFINITE);

        PropertyValuesHolder propertyValuesHolder2 = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.5f, 1f, 0.5f);
        // The Y scale peaks at 2 while X peaks at 1.5, so the right image stretches taller than it
        // widens.
        PropertyValuesHolder propertyValuesHolder22 = PropertyValuesHolder.ofFloat("scaleY", 1f, 2f, 1f, 0.5f);

        rightAnimSet = ObjectAnimator.ofPropertyValuesHolder(right, propertyValuesHolder2, propertyValuesHolder22);
        rightAnimSet.setDuration(400);
        rightAnimSet.setRepeatCount(ValueAnimator.INFINITE);

        animator.setDuration(400);
        animator.setRepeatCount(ValueAnimator.INFINITE);
    }

    /**
     * 使用第一个颜色作为 Header 的背景色
     *
     * @param colors
     */
    @Override
    public void setPrimaryColors(int... colors) {
        // Only the first colour is used. An empty varargs array throws
        // ArrayIndexOutOfBoundsException.
        inflate.setBackgroundColor(colors[0]);
    }

    /**
     * 获取真实视图
     */
    @NonNull
    @Override
    public View getView() {
        return this;
    }

    /**
     * 获取变换方式
     */
    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        // MatchLayout makes the header occupy the layout's area instead of translating with the
        // content.
        return SpinnerStyle.MatchLayout;
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        // cancel() stops each animator at its current value, so the images can stay rotated or
        // scaled until the next start.
        animator.cancel();
        animSet.cancel();
        rightAnimSet.cancel();
        refreshLayout.finishRefresh();
        // The returned value is the delay, in milliseconds, before the layout closes the header; 0
        // closes it at once.
        return 0;
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        switch (newState) {
            // Animations start once the pull passes the release threshold, before the refresh
            // itself begins. Every other state leaves them as they are.
            case ReleaseToRefresh://释放开始刷新
                animator.start();
                animSet.start();
                rightAnimSet.start();
                break;
            default:
                break;
        }
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {

    }

    @Override
    public void onReleased(@NonNull RefreshLayout layout, int headerHeight, int extendHeight) {

    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int headerHeight, int extendHeight) {

    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

    }

    @Override
    public boolean autoOpen(int duration, float dragRate, boolean animationOnly) {
        return false;
    }
}
