/*
 * Builds the pages of one image guide and shows them in a ViewPager, with a CirclePageIndicator,
 * hosted in the child fragment manager. The guide number in the arguments selects a fixed count of
 * StepFragment pages whose image paths are numbered from 1. One analytics event is logged each
 * time the view is built, recreation included. Each start and stop of the fragment opens and
 * closes a FlurryAgent session for the host activity.
 */
package com.norvetro.oep.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;
import com.norvetro.oep.Constants;
import com.norvetro.oep.R;
import com.norvetro.oep.ui.documents.GuidePagerAdapter;
import com.norvetro.oep.util.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * Shows one image guide as swipeable pages with a dot indicator, chosen by the GUIDE_PARAM_KEY
 * argument.
 */
public class GuideFragment extends Fragment{


	/**
	 * Page keys start at 0 so GuidePagerAdapter can look them up by position, while file numbers
	 * start at 1. For case 1, page 0 loads guias/votar/votar1.png and page 7 loads votar8.png.
	 * Titles are left null. Any type outside 1 to 9, such as the default -1, returns an empty
	 * array, so the pager has no pages. Cases 3, 4 and 5 share one event name.
	 */
	public SparseArray<ImageLoader.FragmentTag> buildSlides(int type){
		SparseArray<ImageLoader.FragmentTag> pages=new SparseArray<ImageLoader.FragmentTag>();
		
		switch(type){
			case 1:
				FlurryAgent.logEvent("GUIA VOTAR");
				for(int i=0;i<8;i++){
					pages.append(i, new ImageLoader.FragmentTag(StepFragment.newInstance("guias/votar/votar" + (i+1) + ".png"), null));
				}
				break;
			case 2:
				FlurryAgent.logEvent("GUIA ACTAS");
				for(int i=0;i<9;i++){
					pages.append(i, new ImageLoader.FragmentTag(StepFragment.newInstance("guias/actas/actas" + (i+1) + ".png"), null));
				}
				break;
			case 3:
				FlurryAgent.logEvent("GUIA JURADOS");
				for(int i=0;i<8;i++){
					pages.append(i, new ImageLoader.FragmentTag(StepFragment.newInstance("guias/jurados/antes" + (i+1) + ".png"), null));
				}
				break;
			case 4:
				FlurryAgent.logEvent("GUIA JURADOS");
				for(int i=0;i<7;i++){
					pages.append(i, new ImageLoader.FragmentTag(StepFragment.newInstance("guias/jurados/durante" + (i+1) + ".png"), null));
				}
				break;
			case 5:
				FlurryAgent.logEvent("GUIA JURADOS");
				for(int i=0;i<10;i++){
					pages.append(i, new ImageLoader.FragmentTag(StepFragment.newInstance("guias/jurados/despues" + (i+1) + ".png"), null));
				}
				break;
			case 6:
				FlurryAgent.logEvent("SLIDE EMPADRONAMIENTO");								
				for(int i=0;i<9;i++){
					pages.append(i, new ImageLoader.FragmentTag(StepFragment.newInstance("guias/empadronamiento/emp_" + (i+1) + ".png"), null));
				}
				break;
			case 7:
				FlurryAgent.logEvent("SLIDE REFERENDO");								
				// Cases 7 to 9 load .jpg files with an underscore before the number, unlike the
				// .png guides above.
				for(int i=0;i<6;i++){
					pages.append(i, new ImageLoader.FragmentTag(StepFragment.newInstance("guias/referendo/ref_" + (i+1) + ".jpg"), null));
				}
				break;
			case 8:
				FlurryAgent.logEvent("SLIDE ETAS");								
				for(int i=0;i<14;i++){
					pages.append(i, new ImageLoader.FragmentTag(StepFragment.newInstance("guias/etas/eta_" + (i+1) + ".jpg"), null));
				}
				break;
			case 9:
				FlurryAgent.logEvent("SLIDE ETASDEPTO");								
				for(int i=0;i<7;i++){
					pages.append(i, new ImageLoader.FragmentTag(StepFragment.newInstance("guias/etasdepto/etadepto_" + (i+1) + ".jpg"), null));
				}
				break;
		}
		return pages;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_guide, container, false);

		Bundle args = getArguments();
		// Arguments must be set before the view is created. A missing key gives -1, which builds
		// no pages.
		int slideType= args.getInt(Constants.GUIDE_PARAM_KEY, -1);		
		
		// Also on recreation: the adapter finds the restored pages in the child fragment manager.
		GuidePagerAdapter adapter = new GuidePagerAdapter(buildSlides(slideType), getChildFragmentManager());
		ViewPager pager = (ViewPager) v.findViewById(R.id.pager);
		pager.setAdapter(adapter);
		CirclePageIndicator indicator = (CirclePageIndicator) v.findViewById(R.id.titles);
		indicator.setViewPager(pager);
		return v;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Uses the host activity's base context; the session is ended in onStop, so each start
		// pairs with that stop.
		FlurryAgent.onStartSession(getActivity().getBaseContext());
	}	
	
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getActivity().getBaseContext());
	}	
}
