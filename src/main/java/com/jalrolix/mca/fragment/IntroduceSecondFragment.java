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

public class IntroduceSecondFragment extends Fragment {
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
		mView=inflater.inflate(R.layout.fragment_introduce_second,container,false);
		return mView;
	}
}
