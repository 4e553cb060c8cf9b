/*
 * Base class for fragments hosted in FrgActivity. It keeps a typed reference to the host,
 * remembers the last title set, and hands fragment starts and back-stack pops to that host. Static
 * helpers build argument bundles under shared keys, which subclasses read back in initView.
 */
package com.bratelio.cashier.ui.fragment;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.bratelio.cashier.ui.activity.FrgActivity;

public abstract class SingleFrg extends BaseFrg {
    public static final String BUNDLE_KEY_FRAGMENT_TAG = "fragment_tag";
    public static final String BUNDLE_KEY_FRAGMENT_EXTRA = "fragment_extra";
    public static final String BUNDLE_KEY_FRAGMENT_EXTRA1 = "fragment_extra1";
    public static final String BUNDLE_KEY_FRAGMENT_EXTRA2 = "fragment_extra2";

    public static final String BUNDLE_KEY_FRAGMENT_STORE_BEAN = "fragment_extra_store_bean";
    public CharSequence title;


    FrgActivity mActivity;

    public static Bundle getBundle() {
        return new Bundle();
    }

    /**
     * Stores all arguments as one String array under BUNDLE_KEY_FRAGMENT_EXTRA. For example,
     * setBundle(url) gives a one-element array.
     */
    public static Bundle setBundle(String... args) {
        Bundle bundle = new Bundle();
        bundle.putStringArray(BUNDLE_KEY_FRAGMENT_EXTRA, args);
        return bundle;
    }

    @Override
    public void onAttach(Activity context) {
        // The cast throws ClassCastException if the host is not a FrgActivity. It is assigned
        // before super so the reference is ready for later callbacks.
        mActivity = (FrgActivity) context;
        super.onAttach(context);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read again from getActivity so mActivity points at the current host when state is saved.
        mActivity = (FrgActivity) getActivity();
        super.onSaveInstanceState(outState);
    }

    boolean popSelf() {
        // Returns false when the back stack has nothing to pop.
        return mActivity.mFragmentManager.popBackStackImmediate();
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        this.title = title;
    }

    public void startFragment(Fragment fragment) {
        mActivity.startFragment(fragment);
    }

    public void startFragment(Fragment fragment, Bundle bundle) {
        mActivity.startFragment(fragment, bundle);
    }
}
