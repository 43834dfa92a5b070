/*
 * Hosts the studio screen: a two-tab pager of audio and video list fragments under one toolbar,
 * which switches between a search state and a selection state that shows how many items are
 * selected. The list pages report their selection counts back through updateSelectionState. The
 * toolbar's select-all, delete and back actions reach the visible page through getPageFragment,
 * which looks pages up by the tag FragmentPagerAdapter gives them. A search query goes to both
 * pages at once, and moving to one tab clears the selection on the other. The starting tab comes
 * from the index passed to newInstance.
 */
package com.dallavan.audiovideocutter.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dallavan.audiovideocutter.activity.BaseActivity;
import com.editor.mp3.cutter.ringtone.video.maker.trimmer.R;

public class StudioFragment extends Fragment {

    public static final int PAGE_AUDIO = 0;
    public static final int PAGE_VIDEO = 1;
    public static final int PAGE_EXTRA = 2;

    private Toolbar toolbar;
    private SearchView searchView;
    private Menu menu;
    private ViewPager viewPager;

    /**
     * The index is stored under "current_page" and read back in onViewCreated to choose the
     * starting tab; pass PAGE_AUDIO or PAGE_VIDEO, because the adapter holds only those two pages.
     */
    public static StudioFragment newInstance(int pageIndex) {
        StudioFragment fragment = new StudioFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("current_page", pageIndex);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_studio, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        /* Setup Toolbar */
        setupToolbar(view);

        /* Setup ViewPager */
        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.view_pager);
        // The child fragment manager makes the pages belong to this fragment, and getPageFragment
        // searches that same manager.
        StudioPagerAdapter pagerAdapter = new StudioPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        int currentPage = getArguments().getInt("current_page");
        // This is set before the listener is added, so moving to the starting page does not clear
        // any selection.
        viewPager.setCurrentItem(currentPage);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Picks the other page: selecting video (1) clears audio (0), and selecting audio
                // clears video.
                int unselectIndex = position == PAGE_VIDEO ? PAGE_AUDIO : PAGE_VIDEO;
                BaseListFragment baseListFragment = getPageFragment(unselectIndex);
                if (baseListFragment != null) {
                    baseListFragment.clearSelection();
                    // Runs only when the other page exists, and returns the toolbar to its search
                    // state.
                    updateSelectionState(0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setupToolbar(View rootView) {
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.studio);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
        toolbar.inflateMenu(R.menu.menu_studio);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_delete:
                        showDeleteConfirmation();
                        break;
                    case R.id.action_select_all: {
                        // Select-all toggles only the visible page, and the returned count drives
                        // the toolbar: 5 shows "5" as the title with the selection actions, and 0
                        // brings search back.
                        BaseListFragment baseFragment = getPageFragment(viewPager.getCurrentItem());
                        if (baseFragment != null) {
                            int count = baseFragment.toggleSelectAll();
                            updateSelectionState(count);
                        }
                    }
                    break;
                }
                return false;
            }
        });

        // menu must be assigned before updateSelectionState, which dereferences it; searchView is
        // still null at this point, and that method checks for this.
        menu = toolbar.getMenu();
        updateSelectionState(0);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                applySearchQuery(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                applySearchQuery(newText);
                return true;
            }
        });
    }

    /**
     * Builds the tag FragmentPagerAdapter uses for the page at this position in this ViewPager. It
     * returns null when that page has not been created yet or is not a BaseListFragment, so every
     * caller checks for null.
     */
    public BaseListFragment getPageFragment(int position) {
        Fragment fragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position);
        return fragment instanceof BaseListFragment ? (BaseListFragment) fragment : null;
    }

    /**
     * Filters both pages, not only the visible one, so switching tabs keeps the same query; pages
     * not created yet are skipped.
     */
    private void applySearchQuery(String query) {
        BaseListFragment audioFragment = getPageFragment(PAGE_AUDIO);
        if (audioFragment != null) {
            audioFragment.search(query);
        }
        BaseListFragment videoFragment = getPageFragment(PAGE_VIDEO);
        if (videoFragment != null) {
            videoFragment.search(query);
        }
    }

    /**
     * Needs menu and toolbar from setupToolbar. A positive count shows the select group, hides
     * search and puts the count in the title; zero or less restores search and the studio title.
     */
    public void updateSelectionState(int count) {
        if (searchView != null) {
            searchView.clearFocus();
        }
        if (count > 0) {
            menu.setGroupVisible(R.id.group_select, true);
            menu.findItem(R.id.action_search).setVisible(false);
            toolbar.setTitle(String.valueOf(count));
        } else {
            menu.setGroupVisible(R.id.group_select, false);
            menu.findItem(R.id.action_search).setVisible(true);
            toolbar.setTitle(R.string.studio);
        }
    }

    private void showDeleteConfirmation() {
        // Deletion happens only on the positive button and acts on the visible page's selection;
        // the toolbar is reset afterwards even if that page is missing. Cancel only closes the
        // dialog.
        new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle).setTitle(R.string.delete).setMessage(R.string.confirm_delete_files).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BaseListFragment baseFragment = getPageFragment(viewPager.getCurrentItem());
                if (baseFragment != null) {
                    baseFragment.deleteSelected();
                }
                updateSelectionState(0);
            }
        }).setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * Back first leaves selection mode: if the visible page's clearSelection returns true, only
     * the toolbar is reset; otherwise the activity is finished and the host, which must be a
     * BaseActivity, shows an interstitial ad.
     */
    public void handleBack() {
        BaseListFragment baseFragment = getPageFragment(viewPager.getCurrentItem());
        if (baseFragment != null && baseFragment.clearSelection()) {
            updateSelectionState(0);
        } else {
            requireActivity().finish();
            ((BaseActivity) requireActivity()).showInterstitialAd();
        }
    }

    /**
     * Supplies the two pages in studio mode, at positions matching PAGE_AUDIO and PAGE_VIDEO.
     */
    private class StudioPagerAdapter extends FragmentPagerAdapter {

        StudioPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // getCount returns 2, so only positions 0 and 1 are requested here.
            switch (position) {
                case PAGE_AUDIO:
                    fragment = AudioListFragment.newInstance(true);
                    break;
                case PAGE_VIDEO:
                    fragment = VideoListFragment.newInstance(true);
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case PAGE_AUDIO:
                    return getString(R.string.audio);
                case PAGE_VIDEO:
                    return getString(R.string.video);
            }
            // Any other position falls back to the default PagerAdapter title.
            return super.getPageTitle(position);
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
