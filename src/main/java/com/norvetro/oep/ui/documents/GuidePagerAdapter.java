/*
 * Supplies a ViewPager with fragments and titles taken from a SparseArray of FragmentTag entries,
 * looked up by page position.
 */
package com.norvetro.oep.ui.documents;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

import com.norvetro.oep.util.ImageLoader;

public class GuidePagerAdapter extends FragmentPagerAdapter {
	private final String tag = GuidePagerAdapter.class.getSimpleName().toUpperCase();	
	private SparseArray<ImageLoader.FragmentTag> pages;
	private FragmentManager fragmentManager;

	public GuidePagerAdapter(SparseArray<ImageLoader.FragmentTag> fragmentList, FragmentManager fm) {
		super(fm);
		fragmentManager = fm;
		pages=fragmentList;
		
	}
	
	@Override
	public Fragment getItem(int i) {
		// get(i) looks up by key, not index, so keys must run from 0 to size()-1 with no gaps; a
		// missing key returns null and the field access throws.
		return this.pages.get(i).fragment;
	}

	@Override
	public int getCount() {
		return this.pages.size();
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return this.pages.get(position).tag;
	}

}
