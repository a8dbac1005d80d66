/*
 * Inflates the first introduction page; getLayoutId is protected so a subclass can supply another
 * layout, and onAttach casts the host to IntroduceActivity, which throws ClassCastException for
 * any other host activity.
 */
package com.jalrolix.mca.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrolix.mca.R;
import com.jalrolix.mca.activity.IntroduceActivity;

public class IntroduceFirstFragment extends Fragment {
	private View mView;
	private IntroduceActivity mActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = (IntroduceActivity) activity;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mView=inflater.inflate(getLayoutId(),container,false);
		return mView;
	}

	protected int getLayoutId() {
		return R.layout.fragment_introduce_first;
	}
}
