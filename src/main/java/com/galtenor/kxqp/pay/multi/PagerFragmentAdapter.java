/*
 * Feeds a ViewPager from a replaceable list of fragments and resumes only the page on screen.
 * updateFragments removes each fragment of the old list from the manager in one transaction before
 * it swaps in the new list. getItemPosition answers POSITION_NONE, so notifyDataSetChanged makes
 * the pager drop every page and build it again instead of reusing a removed fragment.
 */
package com.galtenor.kxqp.pay.multi;

import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

public class PagerFragmentAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    private final FragmentManager mFragmentManager;

    public PagerFragmentAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
        super(fragmentManager,FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
        mFragmentManager = fragmentManager;
    }

    public void updateFragments(List<Fragment> fragmentList) {
        if (fragments != null) {
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            for (Fragment fragment : fragments) {
                fragmentTransaction.remove(fragment);
            }
            fragmentTransaction.commit();
            // Runs the removal at once, so the old fragments are gone before the pager asks for
            // the new ones.
            mFragmentManager.executePendingTransactions();
        }
        this.fragments = fragmentList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // The modulo keeps the index inside the list; with 3 fragments, position 4 gives the
        // fragment at index 1.
        return fragments.get(position % fragments.size());
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Log.d("PageFragmentAdapter", "instantiateItem: position=" + position);
        return super.instantiateItem(container, position);
    }

}
