/*
 * Builds a screen with a shared title bar. The injected layout holds left, center and right bar
 * texts, a close icon and a ViewStub; during initView each subclass's getLayoutResID layout is
 * inflated into that stub. Bar clicks go through onBarClick: the left text goes back only while
 * showBack is true, the close icon finishes the activity, and every other bar click goes to
 * onClick. Each time the screen resumes it checks the network. If there is none, it shows a dialog
 * whose button posts a refresh event once the connection is back.
 */
package com.bratelio.cashier.ui.activity;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.generic_oem.cashier.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.bratelio.cashier.utils.DlgUtils;
import com.bratelio.cashier.utils.ToastUtils;
import com.bratelio.cashier.utils.NetworkUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.act_toolsbar)
public abstract class ToolsBarActivity extends BaseActivity {

    @ViewInject(R.id.tv_bar_left)
    public TextView tvBarL;

    @ViewInject(R.id.tv_bar_center)
    public TextView tvBarC;

    @ViewInject(R.id.tv_bar_right)
    public TextView tvBarR;
    @ViewInject(R.id.stub_import)
    ViewStub mViewStub;

    @ViewInject(R.id.iv_close)
    public ImageView mIconClose;

    @ViewInject(R.id.appbar_parent)
    public View mAppBarLayout;

    public View mView;

    /**
     * Cleared by cancelBack or setShowBack(false). While it is false, left-text clicks fall
     * through to onClick instead of calling onBackPressed.
     */
    boolean showBack = true;

    @Override
    public void initView() {
        super.initView();
        // The layout must be set before inflate. A ViewStub removes itself on inflation, so a
        // second initView on the same instance would fail at inflate.
        mViewStub.setLayoutResource(getLayoutResID());
        // mView is the root of the subclass content. It stays null until initView has run.
        mView = mViewStub.inflate();
        mView.setBackgroundResource(R.color.bgColor);
    }

    @Event({R.id.tv_bar_center, R.id.tv_bar_left, R.id.tv_bar_right, R.id.iv_close})
    private void onBarClick(final View view) {
        // The check order matters: a left click with showBack false reaches the final else, so
        // subclasses receive it in onClick.
        if (view.getId() == R.id.tv_bar_left && showBack) {
            onBackPressed();
        } else if (view.getId() == R.id.iv_close) {
            finish();
        } else {
            onClick(view);
        }

    }

    public void setFullScreen() {
        mAppBarLayout.setVisibility(View.GONE);
    }

    @Override
    public void setTitle(CharSequence title) {
        tvBarC.setText(title);
    }

    @Override
    public void setTitleBound(int ds) {
        // ds is a drawable resource placed at the end side of the title (right in left-to-right
        // layouts). Passing 0 removes it.
        tvBarC.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, ds, 0);
    }

    @Override
    public void setSubTitle(CharSequence subtitle) {

    }

    public void setLeftText(String text) {
        tvBarL.setText(text);
    }

    public void cancelBack() {
        // Removes the back arrow drawable from the left text and stops left clicks from navigating
        // back.
        tvBarL.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        showBack = false;
    }

    @Override
    public abstract int getLayoutResID();

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen while offline shows the dialog again.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            DlgUtils.showNotNetDialog(ToolsBarActivity.this, (dialog, which) -> {
                // Connectivity is checked again when the button is pressed. The dialog only
                // closes, and the refresh event with code 1 is only posted, if the network has
                // come back; otherwise a toast is shown and the dialog stays open.
                if (NetworkUtils.isNetworkAvailable(ToolsBarActivity.this)) {
                    postEvent(1, "REFRESH_NET");
                    dialog.dismiss();
                } else {
                    ToastUtils.showCenterToast("网络不可用");
                }
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            });
        }
    }

    public void setShowBack(boolean flag) {
        showBack = flag;
    }


    public void setShowCloseBtn() {
        mIconClose.setVisibility(View.VISIBLE);
    }

    public void setRightText(String text) {
        tvBarR.setText(text);
    }

}
