package com.mall.adapter;

import java.util.List;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/** The pages of a ViewPager: one fragment each, in list order (StaffManager, a_HappyLotRule). */
public class staff_pageAdapter extends FragmentPagerAdapter {

	private final List<Fragment> list;

	public staff_pageAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
