/*
 * Pages practice fragments by position, straight from the shared list. With
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page reaches resumed, while the
 * neighbouring pages stop at started.
 */
package com.example.infoxmed_android.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * One practice page per question. The fragment list is held by reference, so addPage also grows
 * the caller's list.
 */
public class ExamPaperNoAnswerAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> fragmentList;

    public ExamPaperNoAnswerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragmentList = fragmentList;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    public void addPage(Fragment fragment) {
        fragmentList.add(fragment);
        // getItemPosition is not overridden, so this call only makes the new last page reachable;
        // pages that already exist are kept as they are.
        notifyDataSetChanged();
    }
}
