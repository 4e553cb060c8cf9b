/*
 * Pages through the fixed array of BaseFrg instances given to the constructor: the position is the
 * array index, and each fragment's getTitle supplies its page title.
 */
package com.bratelio.cashier.ui.adapter;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bratelio.cashier.ui.fragment.BaseFrg;

public class FragmentAdapter extends FragmentPagerAdapter {
	BaseFrg[] frgs;


	public FragmentAdapter(FragmentManager fm, BaseFrg... frgs) {
		super(fm);
		this.frgs = frgs;
	}

	@Override
	public BaseFrg getItem(int position) {
		return frgs[position];
	}

	@Override
	public int getCount() {
		return frgs.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return frgs[position].getTitle();
	}

}
