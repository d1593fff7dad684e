/*
 * Shows point, line and polygon symbol pages in a ViewPager and keeps it in step with action bar
 * tabs. Each tab carries its page index as a tag: selecting a tab moves the pager, and swiping the
 * pager selects the matching tab, with the menu rebuilt on each page change. The adapter keeps a
 * fixed list of three fragments that are never destroyed.
 */
package com.garnovex.setting;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.customwidget.CustomActivity;

import java.util.ArrayList;

public class SettingItemPageSymbolLibraryActivity extends CustomActivity implements
        ActionBar.TabListener, ViewPager.OnPageChangeListener{
    public ViewPager pager = null;
    public ArrayList<Fragment> fragments = null;

    /**
     * Pager adapter over a fixed fragment list; a null list reports zero pages.
     */
    public class PageAdapter extends FragmentPagerAdapter {
        ArrayList<Fragment> fragments;

        public PageAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        /**
         * 解决不能刷新的问题
         */
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed, so a data set change
            // recreates the pages instead of keeping stale ones.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // pages are never destroyed
        }
        @Override
        public int getCount() {
            if (fragments == null) return 0;

            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page view belongs to the fragment whose own root view it is.
            return view == ((Fragment) object).getView();
        }
    }

    private void initPages() {
        pager = (ViewPager) findViewById(R.id.viewPaperRoadDesignInfo);
        // Without the pager view in the layout, no pages or tabs are set up.
        if (pager == null) return;

        fragments = new ArrayList<Fragment>();

        SettingItemPageSymbolLibratyPointFragment pointFragment = new SettingItemPageSymbolLibratyPointFragment();
        fragments.add(pointFragment);

        SettingItemPageSymbolLibratyLineFragment lineFragment = new SettingItemPageSymbolLibratyLineFragment();
        fragments.add(lineFragment);

        SettingItemPageSymbolLibratyPolygonFragment polygonFragment = new SettingItemPageSymbolLibratyPolygonFragment();
        fragments.add(polygonFragment);

        pager.setAdapter(new PageAdapter(getSupportFragmentManager(), fragments));
        pager.setCurrentItem(0);
        pager.setOnPageChangeListener(this);

        getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        String []tabTitles = {   getResources().getString(R.string.DefaultPointSymbolName),
                getResources().getString(R.string.DefaultLineSymbolName),
                getResources().getString(R.string.DefaultPolygonSymbolName)};
        for (int i = 0;i < tabTitles.length;i++)
        {
            ActionBar.Tab tab = getActionBar().newTab().setText(tabTitles[i]).setTabListener(this);
            // The tag holds the tab's page index, which onTabSelected reads back.
            tab.setTag(i);
            // Adding the first tab also selects it, which calls onTabSelected before the pager has
            // child views; the child-count check there skips that call.
            getActionBar().addTab(tab);
        }

        invalidateOptionsMenu();
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Selecting the tab calls onTabSelected, which sets the pager to the page it already
        // shows.
        getActionBar().getTabAt(position).select();

        invalidateOptionsMenu();
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        if (tab.getTag()== null) return;

        int index = (Integer)tab.getTag();
        // The move is skipped while the pager has no child views or the index is outside the
        // fragment list.
        if (pager != null && pager.getChildCount() > 0 && fragments.size() > index) {
            pager.setCurrentItem(index);
        }

    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.push_left_n100_0, R.anim.push_left_0_100);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting_road_design_result);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(R.string.titleProgramSymbolLibrary);
        initPages();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
