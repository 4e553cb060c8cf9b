/*
 * Base activity that hides the soft keyboard when a touch goes down outside the focused EditText.
 * dispatchTouchEvent checks each ACTION_DOWN against the focused view using isShouldHideInput.
 * That check first searches the whole view tree for a clickable view under the touch point and
 * keeps the keyboard if it finds an EditText there. Otherwise it compares the point with the
 * focused EditText's window bounds. The touch is always passed on to the normal dispatch, and the
 * remaining overrides only delegate to BaseActivity.
 */
package com.bratelio.cashier.ui.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.ArrayList;

/**
 * 这里在基类 BaseActivity 上添加逻辑排查触摸其余未触发点击事件的区域隐式键盘逻辑
 */

public abstract class ExtendActivity extends BaseActivity {
    /**
     * Depth-first search in child order; the first match wins. Only non-group views are tested, so
     * a clickable ViewGroup itself is never returned.
     */
    private View findViewByXY(View view, int x, int y) {
        if (view instanceof ViewGroup) {
            View targetView = null;
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                targetView = findViewByXY(viewGroup.getChildAt(i), x, y);
                if (targetView != null) {
                    break;
                }
            }
            if (targetView != null) {
                return targetView;
            } else {
                return null;
            }
        } else {
            return getTouchTarget(view, x, y);
        }
    }

    /**
     * 获取可以响应 touch 事件的View
     */
    private View getTouchTarget(View view, int x, int y) {
        View targetView = null;
        // For a single view this list holds at most that view, when it is touchable, so the loop
        // mostly tests one candidate.
        ArrayList<View> touchableViews = view.getTouchables();
        for (View child : touchableViews) {
            if (isTouchPointInView(child, x, y)) {
                targetView = child;
                break;
            }
        }
        return targetView;
    }

    /**
     * 获取InputMethodManager，隐藏软键盘
     */
    private void hideSoftInput(IBinder token) {
        // A null token, as when nothing has focus, skips the call entirely.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 判断用户是否点击了 EditText 以外的其它区域
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v.getParent() != null)) {
            //判断触摸点是否在 EditText 上
            if (findViewByXY(v.getRootView(), (int) event.getX(), (int) event.getY()) instanceof EditText) {
                return false;
            }
        }
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // Strict comparisons treat the edges as outside. With left 100 and width 200, x = 100
            // hides the keyboard while x = 150 keeps it.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域
                return false;
            } else {
                return true;
            }
        }
        // Reached when nothing is focused or the focused view is not an EditText; the keyboard is
        // left alone.
        return false;
    }

    /**
     * 判断触摸点的座标轴是否在控件上
     */
    private boolean isTouchPointInView(View view, int x, int y) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();
        // Bounds are inclusive and use measured size; non-clickable views never count as a target.
        return view.isClickable() && y >= top && y <= bottom && x >= left && x <= right;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Checked only on ACTION_DOWN, so each gesture is evaluated once rather than on every move
        // event.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {//把操作放在用户点击的时候
            View preView = getCurrentFocus();//获得当前页面获取焦点的View
            if (isShouldHideInput(preView, ev)) {
                hideSoftInput(preView.getWindowToken());
            }
        }
        // Always forwarded, so hiding the keyboard never consumes the touch the user intended for
        // a view.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * 获取 Activity 中指定坐标处可响应触摸的 View
     */
    public View getViewAtActivity(int x, int y) {
        // Starts the search from the decor view, so every view in the window is considered.
        View decor = getWindow().getDecorView();
        return findViewByXY(decor, x, y);
    }

    @Override
    int getMenuResID() {
        // Subclasses inherit 0 as the menu resource id unless they override it.
        return 0;
    }

    @Override
    public void init() {
        super.init();
    }

    @Override
    public boolean isDestroyed() {
        return super.isDestroyed();
    }

    @Override
    public boolean isFinishing() {
        return super.isFinishing();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }
}
