/*
 * Pager adapter that builds each fragment from a class plus an optional argument Bundle.
 * getItemPosition returns POSITION_NONE for every page, and each notifyDataSetChanged bumps a
 * generation number that is folded into the item ids. Together these stop FragmentPagerAdapter,
 * which finds existing fragments by id, from reusing fragments made for an earlier list.
 */
package com.ixrilin.wishbeen.common.common.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class CommonFragmentPagerAdapter extends FragmentPagerAdapter {

    public Context mContext;
    private List<Argument> mList = new ArrayList<>();
    private int mGeneration = 0;

    public static class Argument {
        public Class<? extends Fragment> clazz;
        public Bundle param;

        public Argument(Class<? extends Fragment> clazz) {
            this(clazz, null);
        }

        public Argument(Class<? extends Fragment> clazz, Bundle param) {
            this.clazz = clazz;
            this.param = param;
        }
    }

    public CommonFragmentPagerAdapter(Context applicationContext, FragmentManager fm) {
        super(fm);

        mContext = applicationContext;
    }

    public void setArguments(List<Argument> list) {
        // The list is kept by reference; call notifyDataSetChanged afterwards to rebuild the
        // pages.
        mList = list;
    }

    public void clearArguments() {
        mList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Fragment getItem(int i) {
        Argument arg = mList.get(i);

        // The fragment class is instantiated reflectively with arg.param, which may be null, as
        // its arguments.
        return Fragment.instantiate(mContext, arg.clazz.getName(), arg.param);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public long getItemId(int position) {
        // Generation goes in the high 32 bits and position in the low 32. For example, generation
        // 2 at position 3 gives 2 << 32 | 3 = 8589934595.
        return ((long) mGeneration << 32) | position;
    }

    @Override
    public void notifyDataSetChanged() {
        // The increment must come before super so the ids looked up during the refresh are the new
        // ones.
        mGeneration++;
        super.notifyDataSetChanged();
    }
}
