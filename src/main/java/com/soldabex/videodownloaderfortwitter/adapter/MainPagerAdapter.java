/*
 * Supplies the main screen's pager with two tabs, a link-paste page and a downloads list, whose
 * titles are read from string resources when the adapter is built. The pager calls getCount for
 * the number of pages, getItem for each page's fragment and getPageTitle for its label.
 */
package com.soldabex.videodownloaderfortwitter.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.fragment.FileListFragment;
import app.fragment.UrlDownloadFragment;

import com.soldabex.videodownloaderfortwitter.R;
import com.soldabex.videodownloaderfortwitter.activities.MainActivity;

public class MainPagerAdapter extends FragmentPagerAdapter {
    private String[] tabTitles;

    /**
     * Holds the downloads fragment so that later getItem calls for position 1 return the same
     * instance.
     */
    FileListFragment downloadsFragment;

    public MainPagerAdapter(MainActivity context, FragmentManager fm) {
        // With this behavior only the visible page's fragment reaches the resumed state, while the
        // others stay started.
        super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        tabTitles = new String[]{context.getString(R.string.paste_link_tab),
                context.getString(R.string.downloads_tab)};
    }

    @Override
    public int getCount() {
        // The page count comes from the titles array, so adding a title adds a page that getItem
        // must also handle.
        return tabTitles.length;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return UrlDownloadFragment.newInstance(position);

            case 1:
                // the downloads tab is created once and reused
                if (downloadsFragment == null) {
                    downloadsFragment = FileListFragment.newInstance(position);
                }
                return downloadsFragment;
        }

        // Any position other than 0 or 1 falls back to a fresh link-paste fragment.
        return UrlDownloadFragment.newInstance(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }
}
