package com.norvetro.oep.ui.documents;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.l;
import android.util.SparseArray;

import com.norvetro.oep.util.ImageLoader;

/**
 * Pages are looked up by SparseArray key, so keys must run 0..size-1 with no gaps or the position
 * lookup returns null.
 */
public class GuidePagerAdapter extends l {
	private final String tag = GuidePagerAdapter.class.getSimpleName().toUpperCase();	
	private SparseArray<ImageLoader.FragmentTag> pages;
	private FragmentManager fragmentManager;

	public GuidePagerAdapter(SparseArray<ImageLoader.FragmentTag> fragmentList, FragmentManager fm) {
		super(fm);
		fragmentManager = fm;
		pages=fragmentList;
		
	}
	
	@Override
	public Fragment a(int i) {
		// A missing key here gives a NullPointerException.
		return this.pages.get(i).fragment;
	}

	@Override
	public int b() {
		return this.pages.size();
	}
	
	@Override
	public CharSequence c(int position) {
		// Guide slides carry a null tag, so they have no page title.
		return this.pages.get(position).tag;
	}

}
