/*
 * Hosts one fragment, chosen at launch by class name, inside a toolbar activity. The static start
 * overloads pack the class name, full-screen flag, optional title, close-button flag and argument
 * bundle into a new-task intent. initView reads these back, builds the fragment by reflection and
 * places it in layout_container. Later pages are pushed with startFragment onto the back stack,
 * and a back-stack listener reapplies the title of the topmost SingleFrg after each change. Back
 * presses and the toolbar home button pop that stack or let the fragments decide whether the
 * activity closes.
 */
package com.bratelio.cashier.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.generic_oem.cashier.R;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataIgnoreTrackAppViewScreen;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.bratelio.cashier.ui.fragment.BaseFrg;
import com.bratelio.cashier.ui.fragment.SingleFrg;
import com.bratelio.cashier.utils.LogUtils;
import com.bratelio.cashier.utils.StatusBarUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SensorsDataIgnoreTrackAppViewScreen
public class FrgActivity extends ToolsBarActivity implements ScreenAutoTracker {
    public static final String BUNDLE_KEY_FRAGMENT_MENU = "fragment_menu";
    public static final String BUNDLE_KEY_FRAGMENT_CLASSNAME = "fragment_classname";
    public static final String BUNDLE_KEY_FRAGMENT_FLAG = "fragment_flag";
    public static final String BUNDLE_KEY_FRAGMENT_ARGS = "fragment_args";
    public static final String BUNDLE_KEY_TITLE = "fragment_title";
    public static final String BUNDLE_KEY_SHOW_CLOSE = "status_bar_show_close";
    public static final String BUNDLE_KEY_STATUS_BAR_COLOR = "status_bar_color";
    /**
     * Shared by all instances. It is set by the start overloads that take isOpenGlobalDlg, read
     * once in onCreate and put back to true in onDestroy, so a false value holds until some
     * FrgActivity is destroyed.
     */
    private static boolean mOpenGlobalDlg = true;
    public FragmentManager mFragmentManager;
    /**
     * Holds the answer of the last BaseFrg asked in onBackPressed. It starts true and keeps its
     * old value when no BaseFrg is present, so back then closes the activity only if the previous
     * answer allowed it.
     */
    boolean isFinished = true;
    FragmentTransaction mFragmentTransaction;
    private String mFragmentClassName;
    /**
     * The fragment built in initView. It stays null if loading failed, and onDestroy removes it
     * only when set.
     */
    private BaseFrg fragment;
    private FragmentManager.OnBackStackChangedListener onBackStackChangedListener;

    public static void start(Context context, String fragmentClassName, Bundle args) {
        start(context, fragmentClassName, args, false);
    }

    @Override
    int getMenuResID() {
        // Zero when the launcher put no menu extra; none of the start overloads here set it.
        return getIntent().getIntExtra(FrgActivity.BUNDLE_KEY_FRAGMENT_MENU, 0);
    }

    @Override
    public String getScreenUrl() {
        // Reported to the analytics tracker as the screen name. It is null until initView has read
        // the intent.
        return mFragmentClassName;
    }


    @Override
    public void initView() {
        super.initView();

        mFragmentManager = getSupportFragmentManager();
        mFragmentClassName = getIntent().getStringExtra(BUNDLE_KEY_FRAGMENT_CLASSNAME);

        if (getIntent().getBooleanExtra(BUNDLE_KEY_FRAGMENT_FLAG, false)) {
            setFullScreen();
        }

        if (getIntent().getBooleanExtra(BUNDLE_KEY_SHOW_CLOSE, false)) {
            setShowCloseBtn();
        }

        // A null or empty color string leaves the status bar unchanged.
        if (!TextUtils.isEmpty(getIntent().getStringExtra(BUNDLE_KEY_STATUS_BAR_COLOR))) {
            setStatusBarColor(getIntent().getStringExtra(BUNDLE_KEY_STATUS_BAR_COLOR));
        }

        if (getIntent() != null) {
            String title = getIntent().getStringExtra(BUNDLE_KEY_TITLE);
            if (!TextUtils.isEmpty(title)) {
                setTitle(title);
            }
        }

        try {
            // The class name must name a BaseFrg with a no-argument constructor. A missing class,
            // wrong type or failing constructor jumps to the catch, leaving the container empty
            // and no back-stack listener registered.
            fragment = (BaseFrg) getClassLoader().loadClass(mFragmentClassName).newInstance();
            // openPageFromClass hands its page's values as the intent's own extras
            fragment.setArguments(getIntent().hasExtra(BUNDLE_KEY_FRAGMENT_ARGS) ? getIntent().getBundleExtra(BUNDLE_KEY_FRAGMENT_ARGS) : getIntent().getExtras());
            mFragmentTransaction = mFragmentManager.beginTransaction();
            // The first fragment is not added to the back stack, so the entry count covers only
            // pages pushed later by startFragment.
            mFragmentTransaction.replace(R.id.layout_container, fragment, mFragmentClassName);
            mFragmentTransaction.commit();


            //监听返回栈变化，恢复最上层页面的title
            onBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    List<Fragment> fragments = mFragmentManager.getFragments();
                    if (fragments == null || fragments.isEmpty()) {
                        return;
                    }
                    // Scans from the end of the list and stops at the first non-null fragment. Its
                    // title is reapplied only if it is a SingleFrg; otherwise nothing changes.
                    for (int i = fragments.size() - 1; i > -1; i--) {
                        Fragment fragment = fragments.get(i);
                        if (fragment != null) {
                            if (fragment instanceof SingleFrg) {
                                SingleFrg frg = (SingleFrg) fragment;
                                frg.setTitle(frg.title);
                            }
                            break;
                        }
                    }
                }
            };
            mFragmentManager.addOnBackStackChangedListener(onBackStackChangedListener);
        } catch (Exception e) {
            LogUtils.logErrorTag(TAG, e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        // With more than one back-stack entry the top entry is popped and no fragment is asked.
        if (mFragmentManager.getBackStackEntryCount() > 1) {
            mFragmentManager.popBackStack();
            return;
        }

        // Each BaseFrg is asked in list order and each answer overwrites isFinished. With two
        // BaseFrgs answering true then false, the activity stays open.
        List<Fragment> fragments = mFragmentManager.getFragments();
        if (fragments != null && !fragments.isEmpty()) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof BaseFrg) {
                    isFinished = ((BaseFrg) fragment).onBackPressed();
                }
            }
        }

        if (isFinished) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(int id) {
        super.onClick(id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarUtils.setStatusBarDarkMode(this);
        LogUtils.logError("FrgActivity:onCreate()");
        super.onCreate(savedInstanceState);
        // Copies the shared flag into this instance once, so a later launch that changes the
        // static value does not affect this activity.
        isOpenGlobalDlg = mOpenGlobalDlg;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Restores the default, so the next launch through an overload without isOpenGlobalDlg
        // opens with the global dialog enabled.
        mOpenGlobalDlg = true;
        mFragmentManager.removeOnBackStackChangedListener(onBackStackChangedListener);
        if (fragment != null) {
            // commitAllowingStateLoss is used because the activity state may already be saved when
            // onDestroy runs, and a plain commit would then throw.
            mFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @SensorsDataInstrumented
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // goBack comes from the parent. When it is false, the home button keeps the
                // parent's handling.
                if (!goBack) {
                    boolean result = super.onOptionsItemSelected(item);
                    SensorsDataAutoTrackHelper.trackMenuItem(this, item);
                    return result;
                }
                // With an empty back stack only the first fragment is shown, so home closes the
                // activity; otherwise one pushed page is popped synchronously.
                if (mFragmentManager.getBackStackEntryCount() < 1) {
                    finish();
                } else {
                    mFragmentManager.popBackStackImmediate();
                }
                // Every path records the selected item with the analytics helper before returning.
                SensorsDataAutoTrackHelper.trackMenuItem(this, item);
                return true;
            default:
                break;
        }
        boolean result = super.onOptionsItemSelected(item);
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void setSubTitle(CharSequence title) {
        super.setSubTitle(title);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
    }

    /**
     * 仅仅用默认的layout_container
     */
    public void startFragment(Fragment fragment) {
        startFragment(fragment, null);
    }

    /**
     * Does nothing if the fragment is already attached. Null args keep any arguments set earlier
     * on the fragment.
     */
    public void startFragment(Fragment fragment, Bundle args) {
        if (fragment.isAdded()) {
            return;
        }
        if (args != null) {
            fragment.setArguments(args);
        }
        mFragmentTransaction = mFragmentManager.beginTransaction();
        // Tagged by class name, so a lookup by that name finds it; the replace swaps out whatever
        // the container showed.
        mFragmentTransaction.replace(R.id.layout_container, fragment, fragment.getClass().getName());
        // Each push adds one entry. After two pushes the count is 2 and back pops directly; after
        // one push the count is 1 and the fragments are asked first.
        mFragmentTransaction.addToBackStack("xx");
        mFragmentTransaction.commit();
    }


    public static void start(Context context, String fragmentClassName, String title, Bundle args) {
        start(context, fragmentClassName, title, args, false);
    }

    public static void start(Context context, String fragmentClassName, Bundle args, boolean isFullScreen, boolean isOpenGlobalDlg) {
        // Sets the shared flag before starting, so it reaches the activity created by this call
        // unless another start runs before that activity's onCreate.
        mOpenGlobalDlg = isOpenGlobalDlg;
        start(context, fragmentClassName, args, isFullScreen);
    }

    public static void start(Context context, String fragmentClassName, Bundle args, boolean isFullScreen) {
        try {
            Intent intent = new Intent(context, FrgActivity.class);
            // NEW_TASK lets a non-activity context, such as the application context, start the
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(BUNDLE_KEY_FRAGMENT_CLASSNAME, fragmentClassName);
            intent.putExtra(BUNDLE_KEY_FRAGMENT_FLAG, isFullScreen);
            // Without args, initView falls back to the intent's own extras, which here hold only
            // the launch keys.
            if (args != null) {
                intent.putExtra(BUNDLE_KEY_FRAGMENT_ARGS, args);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 增加title
     */
    public static void start(Context context, String fragmentClassName, String title, Bundle args, boolean isFullScreen, boolean isOpenGlobalDlg) {
        mOpenGlobalDlg = isOpenGlobalDlg;
        start(context, fragmentClassName, title, args, isFullScreen);
    }

    public static void start(Context context, String fragmentClassName, String title, Bundle args, boolean isFullScreen) {
        try {
            Intent intent = new Intent(context, FrgActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(BUNDLE_KEY_FRAGMENT_CLASSNAME, fragmentClassName);
            intent.putExtra(BUNDLE_KEY_FRAGMENT_FLAG, isFullScreen);
            // A null or empty title leaves the toolbar title as the parent sets it, since initView
            // skips empty titles.
            intent.putExtra(BUNDLE_KEY_TITLE, title);
            if (args != null) {
                intent.putExtra(BUNDLE_KEY_FRAGMENT_ARGS, args);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 标题 关闭按钮
     */
    public static void start(Context context, String fragmentClassName, String title, boolean showClose, Bundle args, boolean isFullScreen) {
        try {
            Intent intent = new Intent(context, FrgActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(BUNDLE_KEY_FRAGMENT_CLASSNAME, fragmentClassName);
            intent.putExtra(BUNDLE_KEY_FRAGMENT_FLAG, isFullScreen);
            intent.putExtra(BUNDLE_KEY_TITLE, title);
            // Read in initView, which shows the close button only when this is true.
            intent.putExtra(BUNDLE_KEY_SHOW_CLOSE, showClose);
            if (args != null) {
                intent.putExtra(BUNDLE_KEY_FRAGMENT_ARGS, args);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutResID() {
        // The layout must contain layout_container, which every fragment transaction here targets.
        return R.layout.act_frg_container;
    }

    @Override
    public JSONObject getTrackProperties() throws JSONException {
        // Adds no extra properties to the tracked screen.
        return null;
    }
}
