/*
 * Runs the main screen: a toolbar that hides on scroll, a three-page ViewPager with tabs, a
 * navigation drawer and a floating button that opens the tweet composer. onCreate checks the login
 * state first and hands off to TwitterOAuthActivity when it is 0, so the rest of the setup only
 * runs for a logged-in state. setupTabs attaches TabPagerAdapter and then gives each tab a
 * TabBadgeView tagged with its index, and clicks on a badge go to onTabBadgeClick. The adapter's
 * getItem stores each fragment it creates in the activity's fields, and the save and restore
 * callbacks keep those fields pointing at the FragmentManager's instances after the activity is
 * recreated.
 */
package net.zenritra.twitter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import net.zenritra.twitter.fragment.TimelineFragment;
import net.zenritra.twitter.fragment.TrendsFragment;
import net.zenritra.twitter.utils.TwitterUtils;
import net.zenritra.twitter.view.TabBadgeView;

public class MainActivity extends DrawerBaseActivity
        implements MainActivityListener {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.view_pager)
    ViewPager viewPager;
    @BindView(R.id.tweet_button)
    FloatingActionButton tweetButton;
    @BindView(R.id.appbar)
    AppBarLayout appBarLayout;
    @BindView(R.id.coordinator_layout)
    CoordinatorLayout coordinatorLayout;

    /**
     * One badge per tab, sized to match TabPagerAdapter.getCount(); the index in the array equals
     * the tab position.
     */
    public TabBadgeView tabBadges[] = new TabBadgeView[3];

    /**
     * Set by TabPagerAdapter.getItem or by onRestoreInstanceState; stays null for a page whose
     * fragment has not been created yet.
     */
    private TimelineFragment homeTimelineFragment;
    private TimelineFragment mentionsTimelineFragment;
    private TrendsFragment trendsFragment;

    /**
     * Takes a View so it can be passed as a method reference to the toolbar's navigation click
     * listener.
     */
    private void openDrawer(View v) {
        getDrawerLayout().openDrawer(Gravity.START);
    }

    private void onTabBadgeClick(View v) {
        // The tag is the Integer position stored in setupTabs; the cast unboxes it.
        int tabIndex = (int) v.getTag();
        // Example: with page 1 shown, tapping badge 2 selects tab 2, while tapping badge 1 falls
        // to the else branch and scrolls the mentions list.
        if (tabIndex != viewPager.getCurrentItem()) {
            TabLayout.Tab tab = tabLayout.getTabAt(tabIndex);
            if (tab != null) tab.select();
        } else {
            // Tapping the tab that is already shown scrolls its content back to the top
            switch (viewPager.getCurrentItem()) {
                case 0:
                    homeTimelineFragment.scrollToTop();
                    break;
                case 1:
                    mentionsTimelineFragment.scrollToTop();
                    break;
                case 2:
                    trendsFragment.scrollToTop();
                    break;
            }
        }
    }

    private void setupTabs() {
        // The adapter is set before setupWithViewPager so that the tabs are built from its page
        // titles.
        TabPagerAdapter adapter = new TabPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        // Custom views are attached only after setupWithViewPager, because that call rebuilds the
        // tab list from the adapter and would discard views set earlier.
        for (int i = 0; i < adapter.getCount(); i++) {
            tabBadges[i] = new TabBadgeView(this);
            tabBadges[i].setText(adapter.getPageTitle(i));
            tabBadges[i].setBadgeVisibility(View.GONE);
            tabBadges[i].setTag(i);
            tabBadges[i].setOnClickListener(this::onTabBadgeClick);
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) tab.setCustomView(tabBadges[i]);
        }
        // Marks page 0's badge as selected to match the pager's starting page.
        tabBadges[0].setSelected(true);
    }

    /**
     * Inner, not static, so that getItem can write the activity's fragment fields.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {
        private final Context context;

        public TabPagerAdapter(Context context, FragmentManager fragmentManager) {
            super(fragmentManager);
            this.context = context;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from a string array indexed by position, so the array needs at least
            // getCount() entries.
            return context.getResources().getStringArray(R.array.main_tab_title)[position];
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when its FragmentManager has no fragment for
            // the position, so after recreation the fields are filled by onRestoreInstanceState
            // instead.
            switch (position) {
                case 0:
                    homeTimelineFragment = TimelineFragment.newInstance(0);
                    return homeTimelineFragment;
                case 1:
                    mentionsTimelineFragment = TimelineFragment.newInstance(1);
                    return mentionsTimelineFragment;
                case 2:
                    trendsFragment = new TrendsFragment();
                    return trendsFragment;
            }
            // Not reached for positions 0 to 2, which are the only ones getCount allows.
            return null;
        }

        @Override
        public int getCount() {
            // Must stay in step with the tabBadges length and the cases in getItem and
            // onTabBadgeClick.
            return 3;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        // The early return skips the toolbar and tab setup, because the activity is finishing.
        if (TwitterUtils.getLoginState(this) == 0) {
            startActivity(new Intent(this, TwitterOAuthActivity.class));
            finish();
            return;
        }

        selectNavigationItem(0);

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.home);
        }

        toolbar.setNavigationIcon(R.drawable.ic_side_menu);
        toolbar.setNavigationOnClickListener(this::openDrawer);

        // The toolbar scrolls away with the content, comes back as soon as the content scrolls the
        // other way, and snaps to fully shown or fully hidden; setLayoutParams applies the changed
        // flags.
        AppBarLayout.LayoutParams params =
                (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
                | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
        toolbar.setLayoutParams(params);

        setupTabs();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens search with no preset query and still lets the superclass handle the item and give
        // the return value.
        if (item.getItemId() == R.id.action_search) {
            startActivity(SearchActivity.createSearchIntent(this));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs after onCreate, and only fills fields that getItem has not set already; the keys match
     * the ones written in onSaveInstanceState.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (homeTimelineFragment == null)
            homeTimelineFragment = (TimelineFragment) getSupportFragmentManager().getFragment(savedInstanceState, "home_timeline_fragment");
        if (mentionsTimelineFragment == null)
            mentionsTimelineFragment = (TimelineFragment) getSupportFragmentManager().getFragment(savedInstanceState, "mentions_timeline_fragment");
        if (trendsFragment == null) {
            trendsFragment = (TrendsFragment)getSupportFragmentManager().getFragment(savedInstanceState, "trends_fragment");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each check skips a page whose fragment was never created; by default the pager builds
        // pages 0 and 1 at start and page 2 only after a swipe towards it.
        if (homeTimelineFragment != null)
            getSupportFragmentManager().putFragment(outState, "home_timeline_fragment", homeTimelineFragment);
        if (mentionsTimelineFragment != null)
            getSupportFragmentManager().putFragment(outState, "mentions_timeline_fragment", mentionsTimelineFragment);
        if (trendsFragment != null)
            getSupportFragmentManager().putFragment(outState, "trends_fragment", trendsFragment);
    }

    /**
     * Package-private so the binding class can call it when the floating button is tapped.
     */
    @OnClick(R.id.tweet_button)
    void startTweetActivity() {
        startActivity(new Intent(this, TweetActivity.class));
    }

    /**
     * Lets any code that holds this activity as a MainActivityListener reach the app bar.
     */
    @Override
    public AppBarLayout getAppBarLayout() {
        return appBarLayout;
    }
}
