/*
 * Introduction page like IntroduceFirstFragment, showing the third page's layout.
 */
package com.jalrolix.mca.fragment;

import com.jalrolix.mca.R;

public class IntroduceThirdFragment extends IntroduceFirstFragment {

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_introduce_third;
	}
}
