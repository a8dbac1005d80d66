/*
 * Supplies the three introduction pages to a ViewPager, in reverse order of the fragment class
 * names: position 0 is IntroduceThirdFragment and position 2 is IntroduceFirstFragment. Any other
 * position returns null, which a count of three keeps from being requested. POSITION_NONE makes
 * every notifyDataSetChanged rebuild all pages.
 */
package com.jalrolix.mca.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.jalrolix.mca.fragment.IntroduceFirstFragment;
import com.jalrolix.mca.fragment.IntroduceSecondFragment;
import com.jalrolix.mca.fragment.IntroduceThirdFragment;

public class IntroduceAdapter extends FragmentStatePagerAdapter {
    public IntroduceAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        if (position == 0) {
            return new IntroduceThirdFragment();
        } else if (position == 1) {
            return new IntroduceSecondFragment();
        } else if (position == 2) {
            return new IntroduceFirstFragment();
        } else {
            return null;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "OBJECT " + (position + 1);
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
