/*
 * Serves a swappable array of home fragments to a ViewPager, resuming only the current page.
 */
package com.bratelio.cashier.ui.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class HomeViewPagerAdapter extends FragmentPagerAdapter {
    Fragment[] fragments;
    int[] itemIds = {10, 2, 3, 4, 5, 6, 7};

    public HomeViewPagerAdapter(@NonNull FragmentManager fm, Fragment[] fragments) {
        super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
    }

    /**
     * Adds oldBillCount to the first page's id (10 plus 3 gives 13), so the pager treats page 0 as
     * a new item and calls getItem instead of reattaching the old fragment. With 0 the id is
     * unchanged. Other pages keep ids 2 to 7, and the caller still has to call
     * notifyDataSetChanged.
     */
    public void updateFragments(Fragment[] newFragments, int oldBillCount) {
        itemIds[0] = itemIds[0] + oldBillCount;
        this.fragments = newFragments;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return this.fragments.length;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public long getItemId(int position) {
        return itemIds[position];
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager re-instantiate every page after notifyDataSetChanged,
        // which is how swapped fragments appear.
        return POSITION_NONE;
    }
}
