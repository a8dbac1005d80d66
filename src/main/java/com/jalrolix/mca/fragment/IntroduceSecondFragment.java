/*
 * Introduction page like IntroduceFirstFragment, showing the second page's layout.
 */
package com.jalrolix.mca.fragment;

import com.jalrolix.mca.R;

public class IntroduceSecondFragment extends IntroduceFirstFragment {

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_introduce_second;
	}
}
