/*
 * Builds the drawer's item list from the user's guest and registration state, and turns each tap
 * into a call on the host activity with the item's position. onAttach takes the host as the
 * callback target, onCreateView binds a ListView to an adapter over mItems, setListItem refills
 * that list in place, and setUp then opens the remembered position. That position survives a
 * rebuild through the saved instance state, and only Home or, with the seven-item list, positions
 * 2 to 4 are remembered.
 */
package com.jalrolix.mca.activity;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalrolix.mca.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's menu. Its items stand at the positions that the host's
 * {@link NavigationDrawerCallbacks#onNavigationDrawerItemSelected(int)} handles.
 */
public class NavigationDrawerFragment extends Fragment {

	/**
	 * The host activity must implement this, because onAttach casts the activity to it.
	 */
	public interface NavigationDrawerCallbacks {
		void onNavigationDrawerItemSelected(int position);
	}

	/**
	 * Bundle key under which mCurrentSelectedPosition is saved and restored.
	 */
	private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

	private NavigationDrawerCallbacks mCallbacks;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerListView;
	private View mFragmentContainerView;
	/**
	 * The adapter is built over this same list, so it is cleared and refilled in place and the
	 * adapter notified, never replaced.
	 */
	private final List<String> mItems = new ArrayList<>();
	private ArrayAdapter<String> mAdapter;
	/**
	 * Starts at 0 (Home) on a fresh start; onCreate restores it before setUp reads it.
	 */
	private int mCurrentSelectedPosition;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the activity does not implement NavigationDrawerCallbacks.
		mCallbacks = (NavigationDrawerCallbacks) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mDrawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
		// Empty until setListItem fills mItems.
		mAdapter = new ArrayAdapter<>(getActivity(), R.layout.navigation_drawer_item, R.id.tv_menu_item, mItems);
		mDrawerListView.setAdapter(mAdapter);
		mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});
		return mDrawerListView;
	}

	/**
	 * Registered users get Home, Unregister, Phonebook, Extension numbers, Email, Guide and Rate;
	 * others Home, Register, Guide and Rate. A guest sees Login in place of (un)register.
	 */
	public void setListItem(boolean isCancel, boolean isRegister) {
		mItems.clear();
		mItems.add(getString(R.string.menu_home));
		// isCancel wins over isRegister: a guest gets Login even if isRegister is true; otherwise
		// a registered user gets Unregister and others Register.
		mItems.add(getString(isCancel ? R.string.menu_login : isRegister ? R.string.menu_unregister : R.string.menu_register));
		if (isRegister) {
			mItems.add(getString(R.string.phonebook));
			mItems.add(getString(R.string.number_accessories));
			mItems.add(getString(R.string.email));
		}
		mItems.add(getString(R.string.guide));
		mItems.add(getString(R.string.rate_app));
		// The short list has four items (Home, Register, Guide, Rate), where 2 and 3 are actions,
		// so the remembered screen falls back to Home.
		if (!isRegister) {
			mCurrentSelectedPosition = 0;
		}
		// mAdapter exists only after onCreateView, so this must not be called earlier.
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Called by the host once its state is ready; opens Home, or after a rebuild the screen chosen before.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;
		// Opens a screen before any tap, sending the position through the same path as a click.
		selectItem(mCurrentSelectedPosition);
	}

	private void selectItem(int position) {
		// Example with seven items: a tap on 3 is stored, while a tap on 6 (Rate) or 1
		// (Unregister) still reaches the host but leaves the stored position unchanged, so a
		// rebuild never reopens an action item.
		if (position == 0 || mItems.size() == 7 && position >= 2 && position <= 4) { // Home, Phonebook, Extension numbers, Email
			mCurrentSelectedPosition = position;
		}
		if (mDrawerListView != null) {
			// The list view exists only after onCreateView.
			mDrawerListView.setItemChecked(position, true);
		}
		// The drawer closes before the host handles the position.
		closeDrawer();
		if (mCallbacks != null) {
			// Null after onDetach, so a selection then reaches no host.
			mCallbacks.onNavigationDrawerItemSelected(position);
		}
	}

	public void openDrawer() {
		// mDrawerLayout is null until setUp, so opening and closing do nothing before that.
		if (mDrawerLayout != null) {
			mDrawerLayout.openDrawer(mFragmentContainerView);
		}
	}

	public void closeDrawer() {
		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(mFragmentContainerView);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Drops the reference to the departing activity.
		mCallbacks = null;
	}
}
