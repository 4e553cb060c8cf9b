/*
 * Hosts a WebFrg in layout_container with the title bar hidden. The URL comes from the intent
 * extra, or a default when that extra is empty or missing. Back presses are offered first to any
 * BaseFrg fragment, and the activity only closes when that fragment's onBackPressed returns true.
 */
package com.bratelio.cashier.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.generic_oem.cashier.R;
import com.bratelio.cashier.ui.fragment.BaseFrg;
import com.bratelio.cashier.ui.fragment.SingleFrg;
import com.bratelio.cashier.ui.fragment.WebFrg;
import com.bratelio.cashier.utils.StatusBarUtils;

import api.ApiConfig;

import java.util.List;

public class WebActivity extends ToolsBarActivity {

    /**
     * Holds the last answer from a fragment's onBackPressed. It stays true when no BaseFrg is
     * present, so back then closes normally.
     */
    private boolean isFinished = true;

    @Override
    public void initView() {
        super.initView();

        String url = getIntent().getStringExtra("INTENT_PUT_KEY_WEB_URL");

        // The global dialog is turned off only for the exact NO_DIALOG_URL. A null or empty URL
        // leaves it on.
        isOpenGlobalDlg = !ApiConfig.UrlConstants.NO_DIALOG_URL.equals(url);
        Fragment fragment = new WebFrg();
        fragment.setArguments(SingleFrg.setBundle(TextUtils.isEmpty(url) ? ApiConfig.UrlConstants.DEFAULT_URL : url));
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.layout_container, fragment, "");
        transaction.commit();
    }

    @Override
    public int getLayoutResID() {
        return R.layout.activity_web;
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();


        // With two or more back stack entries the press is consumed and nothing happens: no
        // fragment is asked and the activity stays open.
        if (fm.getBackStackEntryCount() > 1) {
            return;
        }

        List<Fragment> fragments = fm.getFragments();
        if (fragments != null && !fragments.isEmpty()) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof BaseFrg) {
                    // Each BaseFrg overwrites the flag, so when there are several of them the last
                    // one in the list decides.
                    isFinished = ((BaseFrg) fragment).onBackPressed();
                }
            }
        }
        if (isFinished) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarDarkMode(this);
        // Hides the bar in the same way as setFullScreen. It depends on mAppBarLayout already
        // being bound after super.onCreate.
        mAppBarLayout.setVisibility(View.GONE);
    }
}
