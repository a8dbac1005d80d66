/*
 * Supplies the two pages of a ViewPager: page 0 is a MissCallFragment and any other position a
 * ContactFragment. Because getItemPosition returns POSITION_NONE, each notifyDataSetChanged makes
 * the pager drop and rebuild its fragments.
 */
package com.jalrolix.mca.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.jalrolix.mca.fragment.ContactFragment;
import com.jalrolix.mca.fragment.MissCallFragment;

public class HomeAdapter extends FragmentStatePagerAdapter {
    public HomeAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        if (position == 0) {
            return new MissCallFragment();
        } else {
            return new ContactFragment();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are numbered from one, so position 0 reads "OBJECT 1".
        return "OBJECT " + (position + 1);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
