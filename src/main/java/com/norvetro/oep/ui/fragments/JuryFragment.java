/*
 * Shows three tabs, each a GuideFragment for jury guide 3, 4 or 5, in a ViewPager hosted by the
 * child fragment manager. A PagerSlidingTabStrip shows the tab titles. Starting and stopping the
 * fragment opens and closes a FlurryAgent session, and each nested GuideFragment makes the same
 * calls on its own start and stop.
 */
package com.norvetro.oep.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.flurry.android.FlurryAgent;
import com.norvetro.oep.Constants;
import com.norvetro.oep.R;
import com.norvetro.oep.ui.documents.GuidePagerAdapter;
import com.norvetro.oep.util.ImageLoader;

public class JuryFragment extends Fragment {

	/**
	 * Keys 0 to 2 set the tab order and must stay gap-free for GuidePagerAdapter. The titles
	 * become tab labels through getPageTitle. Each child gets its own Bundle, because a single
	 * shared Bundle would give all three the last guide number put into it.
	 */
	public SparseArray<ImageLoader.FragmentTag> buildTabs(){
		SparseArray<ImageLoader.FragmentTag> items=new SparseArray<ImageLoader.FragmentTag>();
		
			GuideFragment juryInfoBefore = new GuideFragment(), juryInfoDuring = new GuideFragment(), juryInfoAfter =new GuideFragment();
			
			Bundle fragArgs = new Bundle();
			fragArgs.putInt(Constants.GUIDE_PARAM_KEY, 3);
			juryInfoBefore.setArguments(fragArgs);
			
			fragArgs = new Bundle();
			fragArgs.putInt(Constants.GUIDE_PARAM_KEY, 4);
			juryInfoDuring.setArguments(fragArgs);
		
			fragArgs = new Bundle();
			fragArgs.putInt(Constants.GUIDE_PARAM_KEY, 5);
			juryInfoAfter.setArguments(fragArgs);	
			
			items.append(0, new ImageLoader.FragmentTag(juryInfoBefore, "ANTES"));
			items.append(1, new ImageLoader.FragmentTag(juryInfoDuring, "DURANTE"));
			items.append(2, new ImageLoader.FragmentTag(juryInfoAfter, "DESPUES"));
			
			return items;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_jury, container, false);
		
		// As in GuideFragment, the pager gets its adapter on recreation too.
		GuidePagerAdapter adapter = new GuidePagerAdapter(buildTabs(), getChildFragmentManager());
		ViewPager pager = (ViewPager) v.findViewById(R.id.pager);
		pager.setAdapter(adapter);
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) v.findViewById(R.id.tabs);
		tabs.setViewPager(pager);
		
		return v;
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Paired with onEndSession in onStop, using the host activity's base context.
		FlurryAgent.onStartSession(getActivity().getBaseContext());
	}	
	
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getActivity().getBaseContext());
	}


}
