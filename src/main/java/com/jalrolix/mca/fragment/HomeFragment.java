/*
 * Shows two tabbed pages, missed calls at position 0 and the service's messages at 1, opening on
 * the page passed to newInstance.
 */
package com.jalrolix.mca.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrolix.mca.R;

/**
 * The main screen's home: missed calls and the service's messages as two pages.
 */
public class HomeFragment extends Fragment {
	private static final String ARG_PAGE = "page";

	/**
	 * The page is kept in the arguments, so it survives recreation of the fragment.
	 */
	public static HomeFragment newInstance(int page) {
		HomeFragment fragment = new HomeFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, page);
		fragment.setArguments(args);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.fragment_home, container, false);
		ViewPager pager = (ViewPager) mView.findViewById(R.id.pagerHomeMain);
		// The child fragment manager owns the pages because they are nested inside this fragment.
		pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Any position other than 0 gives McaNewFragment.
				return position == 0 ? new MissCallFragment() : new McaNewFragment();
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return getString(position == 0 ? R.string.tab_miss_call : R.string.tab_mca_new);
			}

			@Override
			public int getCount() {
				return 2;
			}
		});
		((TabLayout) mView.findViewById(R.id.tabHome)).setupWithViewPager(pager);
		// getArguments() is read without a null check, so the fragment must be created through
		// newInstance; ViewPager clamps an index outside 0 to 1.
		pager.setCurrentItem(getArguments().getInt(ARG_PAGE, 0));
		return mView;
	}
}
