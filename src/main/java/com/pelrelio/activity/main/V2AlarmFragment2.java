/*
 * Shows a two-page swipeable view with matching tabs inside this fragment. Once the view exists,
 * the tab strip and pager are looked up, two child fragments and their titles are put into
 * parallel lists, and a pager adapter built on the child fragment manager serves them. The host
 * context must implement the listener interface, or attaching fails.
 */
package com.pelrelio.activity.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pelrelio.R;
import com.pelrelio.activity.alarm.CloudAlarmFragment;
import com.pelrelio.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class V2AlarmFragment2 extends BaseFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener listener;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<Fragment> fragments;
    private List<String> titles;
    private ViewPageAdapter pagerAdapter;

    /**
     * Both lists are indexed by the same position, so they must keep the same length and order: 0
     * is the cloud alarm page and 1 is FragmentAlarmV3.
     */
    private void setupTabs() {
        fragments = new ArrayList<Fragment>();
        fragments.add(new CloudAlarmFragment());
        fragments.add(new FragmentAlarmV3());
        titles = new ArrayList<String>();
        titles.add("云存储");
        titles.add("本地TF卡");
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // The child fragment manager is used because the pages live inside this fragment, not the
        // activity.
        pagerAdapter = new ViewPageAdapter(getChildFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        // Tabs are generated from the adapter's page titles, so this must come after setAdapter.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Both ids must exist in the inflated layout; a null view here would make setupTabs throw.
     */
    private void bindViews(View view) {
        tabLayout = view.findViewById(R.id.home_tab);
        viewPager = view.findViewById(R.id.home_viewpage);
    }

    @Override
	public void onAttach(Context context) {
        super.onAttach(context);
        // The host is checked at attach time, and the reference is dropped again in onDetach.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_v2_alarm_fragment2, container, false);
    }

	@Override
	public void onDetach() {
        super.onDetach();
        listener = null;
    }

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

        // Views are bound first because setupTabs reads both fields.
        bindViews(view);
        setupTabs();
    }

    private class ViewPageAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;
        private List<String> titles;

        public ViewPageAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        /**
         * A titles list shorter than fragments would throw IndexOutOfBoundsException here.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return this.titles.get(position);
        }
    }


    /**
     * Has no methods; it is only checked for in onAttach.
     */
    public interface OnFragmentInteractionListener {
    }
}
