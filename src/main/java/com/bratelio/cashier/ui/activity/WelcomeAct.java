/*
 * Shows three full-screen guide images in a ViewPager built in code, with transparent system bars.
 * Tapping the lower half of the last image closes the guide. When the intent extra "frm" is 1,
 * that tap also opens LoginAct with FLAG_ACTIVITY_CLEAR_TOP and stores the "guide" preference as
 * false. Window setup runs before super.onCreate because requestFeature is rejected once content
 * has been set.
 */
package com.bratelio.cashier.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.generic_oem.cashier.R;
import com.bratelio.cashier.Applict;
import com.bratelio.cashier.BaseApplication;
import com.bratelio.cashier.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class WelcomeAct extends BaseActivity {

    ViewPager mViewpager;
    int[] imaRes = new int[]{R.drawable.img_guide1,
            R.drawable.img_guide2, R.drawable.img_guide3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Defaults to 0. Only the value 1 triggers the login navigation and the preference write.
        final int fromType = getIntent().getIntExtra("frm", 0);
        Window window = getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // The transparent bar setup is applied only on API 21 and above. Older devices just get
        // the no-title window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);

        }
        super.onCreate(savedInstanceState);
        mViewpager = new ViewPager(this);
        setContentView(mViewpager);


        List<ImageView> imageViews = new ArrayList<>();
        ImageView iv_one = new ImageView(this);
        iv_one.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageView iv_two = new ImageView(this);
        iv_two.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageView iv_three = new ImageView(this);
        iv_three.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iv_three.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // getY is measured within the image view but compared against the screen
                    // height. For example, with a 1920-pixel screen, releasing at y=1000 passes
                    // (1000 > 960), while y=900 does nothing.
                    double eventUPY = event.getY();
                    Applict.inst();
                    double shenPingHeight = BaseApplication.mScreenHeight;
                    if (eventUPY > 0.5 * shenPingHeight) {
                        if (fromType == 1) {
                            Intent intent = getIntent(LoginAct.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            PreferenceUtils.putToFile(WelcomeAct.this, "application", "guide", false);
                        }
                        finish();

                    }

                }

                // Returning true for every event, including ACTION_DOWN, keeps the touch stream on
                // this view so that ACTION_UP arrives. It also means the last page never passes
                // touches to the pager.
                return true;
            }
        });

        imageViews.add(iv_one);
        imageViews.add(iv_two);
        imageViews.add(iv_three);
        SimpleViewPagerAdapter svpa = new SimpleViewPagerAdapter(imageViews);
        mViewpager.setAdapter(svpa);
    }

    /**
     * Serves the fixed ImageView instances in list order and assigns each one imaRes[position]
     * when shown. The view list and imaRes must therefore have the same length, or instantiateItem
     * overruns the array.
     */
    public class SimpleViewPagerAdapter extends PagerAdapter {
        private List<ImageView> views = new ArrayList<>();

        public SimpleViewPagerAdapter(List<ImageView> imageViews) {
            views.addAll(imageViews);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same cached instance, which lets instantiateItem add it back when the
            // page returns.
            ImageView view = views.get(position);
            container.removeView(view);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView view = views.get(position);
            container.addView(view);
            ((ImageView) views.get(position)).setImageResource(imaRes[position]);
            views.get(position).setBackgroundResource(R.color.white);
            return view;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The page object is the view itself, so identity decides the match.
            return arg0 == arg1;
        }
    }
}
