/*
 * Builds the tabbed settings screen. It inflates a pager binding and registers four page fragments
 * in a fixed order, each keyed by the name of its SettingsPage constant. The arguments bundle then
 * runs through a chain of mapping functions, and the resulting key is resolved with findPageIndex.
 * A null bundle or an unknown key leaves the pager on its first page.
 */
package com.gallarex.btbattery.ui.settings;

import base.BaseFragment;

import util.ListUtils;

import app.databinding.ViewPagerTabsBinding;

import app.ids.StringResourceIds;

import app.settings.ui.AlarmSettingsFragment;
import settingsui.ArgsToPageFunction;
import settingsui.BundleToArgsFunction;
import app.settings.ui.PageSelectConsumer;
import settingsui.PageToNameFunction;
import settingsui.PirSettingsFragment;
import app.settings.ui.ProfileListFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.Objects;
import java.util.Optional;

import java.util.List;

public final class SettingsFragment extends BaseFragment {
    /**
     * Valid only between onCreateView and onDestroyView; it is cleared there so the destroyed view
     * hierarchy is not held.
     */
    private ViewPagerTabsBinding binding;

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.binding = ViewPagerTabsBinding.inflate(layoutInflater, viewGroup, false);
        return this.binding.getRoot();
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        this.binding = null;
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        requireActivity().setTitle(StringResourceIds.settingsTitle);
        SettingsPagerAdapter lPagerAdapter = new SettingsPagerAdapter(getChildFragmentManager());
        // The order of these calls fixes the tab indexes that findPageIndex returns: General 0,
        // Alarms 1, PeldevikProfiles 2, Pir 3.
        SettingsPagerAdapter.addPage(lPagerAdapter, GeneralSettingsFragment.newInstance(), getString(StringResourceIds.generalPageTitle), SettingsPage.General.name());
        SettingsPagerAdapter.addPage(lPagerAdapter, AlarmSettingsFragment.newInstance(), getString(StringResourceIds.alarmsPageTitle), SettingsPage.Alarms.name());
        // requireArguments throws when no arguments bundle is set, so unlike the page selection
        // below, this line needs one.
        SettingsPagerAdapter.addPage(lPagerAdapter, ProfileListFragment.newInstance(SettingsFragmentArgs.fromBundle(requireArguments()).getPeldevikProfileId()), getString(StringResourceIds.profilesPageTitle), SettingsPage.PeldevikProfiles.name());
        SettingsPagerAdapter.addPage(lPagerAdapter, PirSettingsFragment.newInstance(), getString(StringResourceIds.pirPageTitle), SettingsPage.Pir.name());
        this.binding.pager.setAdapter(lPagerAdapter);
        Optional.ofNullable(getArguments())
                .map(new BundleToArgsFunction())
                .map(new ArgsToPageFunction())
                .map(new PageToNameFunction())
                .flatMap(new PageIndexFunction(lPagerAdapter))
                .ifPresent(new PageSelectConsumer(this.binding.pager));
    }

    @Keep
    public enum SettingsPage {
        General,
        Alarms,
        PeldevikProfiles,
        Pir
    }

    static class SettingsPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Page fragments are created up front and held here, so getItem returns the same instance
         * each time.
         */
        private final List<SettingsPagerAdapter.PageEntry> pages;

        private SettingsPagerAdapter(FragmentManager fm) {
            // Behavior 1 resumes only the current page; the other pages stay started.
            super(fm, 1);
            this.pages = ListUtils.newList();
        }

        static void addPage(SettingsPagerAdapter aAdapter, Fragment aFragment, CharSequence aTitle, String aPageKey) {
            aAdapter.addPageEntry(aFragment, aTitle, aPageKey);
        }

        private void addPageEntry(Fragment aFragment, CharSequence aTitle, String aPageKey) {
            this.pages.add(new SettingsPagerAdapter.PageEntry(aFragment, aTitle, aPageKey));
        }

        @Override
        public int getCount() {
            return this.pages.size();
        }

        @Override
        public CharSequence getPageTitle(int aIndex) {
            return this.pages.get(aIndex).title;
        }

        @Override
        public Fragment getItem(int position) {
            return this.pages.get(position).fragment;
        }

        /**
         * Scans in order and returns the first page whose key matches, comparing null-safely; for
         * example, "Alarms" gives Optional.of(1), and an unknown key gives an empty Optional.
         */
        public Optional<Integer> findPageIndex(String aSelectedKey) {
            for(int lIndex = 0; lIndex < this.pages.size(); lIndex++) {
                SettingsPagerAdapter.PageEntry lEntry = this.pages.get(lIndex);
                if (Objects.equals(lEntry.pageKey, aSelectedKey)) {
                    return Optional.of(lIndex);
                }
            }

            return Optional.empty();
        }

        private static class PageEntry {
            public final Fragment fragment;
            public final CharSequence title;
            public final String pageKey;

            public PageEntry(Fragment aFragment, CharSequence aTitle, String aPageKey) {
                this.fragment = aFragment;
                this.title = aTitle;
                this.pageKey = aPageKey;
            }
        }
    }
}
