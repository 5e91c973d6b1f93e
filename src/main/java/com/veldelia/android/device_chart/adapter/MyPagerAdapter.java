/*
 * Supplies a fixed number of chart pages to a ViewPager, each a FragmentCircle built from its
 * position and the device name given at construction. FragmentPagerAdapter's instantiateItem calls
 * getItem only when the FragmentManager holds no fragment for that position, so the overrides here
 * only log and defer to the superclass.
 */
package com.veldelia.android.device_chart.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.veldelia.android.device_chart.fragment.FragmentCircle;

/**
 * 图表ViewPager adapter
 * @ClassName MyPagerAdapter
 */
public class MyPagerAdapter extends FragmentPagerAdapter {
	private int mCount;
	private Context mContext;
	private String mName;

	public MyPagerAdapter(FragmentManager fm, Context context, int count, String devName) {
		super(fm);
		System.out.println("----------MyPagerAdapter----------" + count);
		mContext = context;
		mCount = count;
		mName = devName;
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public Fragment getItem(int position) {
		System.out.println("----------getItem----------" + position);
		// The position becomes the fragment's num, which picks its layout and gauge type.
		return FragmentCircle.newInstance(position, mContext, mName);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		System.out.println("----------instantiateItem----------" + position);
		return super.instantiateItem(container, position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		System.out.println("----------destroyItem----------" + position);
		super.destroyItem(container, position, object);
	}
}
