/*
 * Hosts four pages in a ViewPager under a tab bar, built by getItem as contacts, search, dialer
 * and block fragments. init attaches ViewPagerAdapter, links the TabLayout to the pager, and gives
 * each tab a custom view from getTabView, marking the first one selected. Callers can switch pages
 * through setFragment and reach the contacts page through RefreshContactList and CancelTask.
 */
package com.torteren.callerid.mobilenumbertracker.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torteren.callerid.mobilenumbertracker.R;

public class HomeFragment extends Fragment {

    View view;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    ViewPagerAdapter adapter;
    /**
     * Indexed by tab position together with mTabsTitle and getItem, so all three must keep the
     * same length and order.
     */
    private int[] mTabsIcons = {
            R.drawable.contact_selector,
            R.drawable.search_selector,
            R.drawable.dialer_selector,
            R.drawable.block_selector
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home, container, false);
        init();
        return view;
    }

    public void init()
    {
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // With four pages, a limit of three keeps every page alive, so page state such as the
        // dialer's typed digits survives tab switches.
        viewPager.setOffscreenPageLimit(3);
        adapter = new ViewPagerAdapter(getChildFragmentManager());
        if (viewPager != null) {
            viewPager.setAdapter(adapter);
        }

        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        if (tabLayout != null) {
            // setupWithViewPager builds the tabs from the adapter's count and titles, so it must
            // follow setAdapter. The loop then gives each tab the icon and title view.
            tabLayout.setupWithViewPager(viewPager);
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null) {
                    tab.setCustomView(adapter.getTabView(i));
                }
            }
            // Marks the first tab's custom view as selected at start, so its selector drawable
            // shows the selected state before any tab change.
            tabLayout.getTabAt(0).getCustomView().setSelected(true);
        }
    }

    public void setFragment(int position)
    {
        // Positions 0 to 3 follow getItem's order.
        viewPager.setCurrentItem(position);
    }

    private class ViewPagerAdapter extends FragmentStatePagerAdapter {
        public final int PAGE_COUNT = 4;
        private final String[] mTabsTitle = { "Contacts", "Call", "Dialer","block" };

        public View getTabView(int position) {
            // Inflated without a parent because setCustomView attaches it to the tab.
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.custom_tab, null);
            TextView tv = (TextView) v.findViewById(R.id.title);
            tv.setText(mTabsTitle[position]);
            ImageView img = (ImageView) v.findViewById(R.id.icon);
            img.setImageResource(mTabsIcons[position]);
            return v;
        }

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos)
        {
            switch(pos) {
                case 0:
                    return new ContactsFragment();
                case 1:
                    return new SearchFragment();
                case 2:
                    return new DialerFragment();
                case 3:
                    return new BlockFragment();
                // Not reached in practice, since getCount limits positions to 0 through 3.
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabsTitle[position];
        }

    }

    public void RefreshContactList()
    {
        // On FragmentStatePagerAdapter, instantiateItem returns the fragment already held for
        // position 0 if there is one, otherwise a new one from getItem. The cast holds because
        // getItem(0) returns a ContactsFragment.
        ContactsFragment contactsFragment = (ContactsFragment) viewPager.getAdapter().instantiateItem(viewPager, 0);
        contactsFragment.refreshData();
    }

    public void CancelTask()
    {
        ContactsFragment contactsFragment = (ContactsFragment) viewPager.getAdapter().instantiateItem(viewPager, 0);
        contactsFragment.cancelTask();
    }
}
