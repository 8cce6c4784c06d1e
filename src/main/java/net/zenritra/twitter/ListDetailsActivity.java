/*
 * Shows one Twitter list, taken from the "user_list" extra, with two tabs on one RecyclerView: the
 * list's tweets and its members. showTweets and showUsers swap in the tab's adapter and scroll
 * listener, create each adapter on first use and start its first load. loadTweets fetches newer
 * tweets for page 0 (first load and pull-to-refresh) and older ones for page 1 (scrolling to the
 * end). loadUsers pages through members with a cursor. Both run on an AsyncTask and share the
 * loading flag. The menu appears only when the signed-in account owns the list.
 */
package net.zenritra.twitter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import net.zenritra.twitter.adapter.ListUserListAdapter;
import net.zenritra.twitter.adapter.StatusAdapter;
import net.zenritra.twitter.dialog.DeleteListDialog;
import net.zenritra.twitter.fragment.dialog.EditListFragment;
import net.zenritra.twitter.utils.TwitterUtils;
import net.zenritra.twitter.utils.manager.StatusAdapterManager;
import net.zenritra.twitter.utils.prefs.SettingPrefs;

import twitter4j.PagableResponseList;
import twitter4j.Paging;
import twitter4j.TwitterException;
import twitter4j.User;
import twitter4j.UserList;

/**
 * List Details Activity
 */
public class ListDetailsActivity extends DrawerBaseActivity
        implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
        EditListFragment.OnListEditedListener {
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.swipe_refresh_layout) SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.recycler_view) RecyclerView recyclerView;
    @BindView(R.id.progress_bar) ProgressBar progressBar;
    @BindView(R.id.empty) TextView emptyView;

    /**
     * Read from the intent in onCreate and replaced by onListEdited, so edits show in the title
     * and in later edit dialogs.
     */
    private UserList userList;

    private StatusAdapter tweetAdapter;
    private ListUserListAdapter userAdapter;

    private LinearLayoutManager layoutManager;

    /**
     * Secondary text colour used for the inactive tab; it is resolved in onCreate before
     * showTweets reads its resourceId.
     */
    private TypedValue textColorValue = new TypedValue();

    /**
     * Shared by both tabs: set when a tweet or member request starts and cleared when its result
     * is handled.
     */
    private boolean loading = false;

    /**
     * Member cursor: -1 asks for the first page. A 0 from a response means no more pages, and
     * loadUsers then returns null without a request.
     */
    private long nextCursor = -1;

    /**
     * Create an Intent which opens this Activity.
     *
     * @param context A context.
     * @param list A list.
     * @return An Intent which opens this Activity.
     */
    public static Intent createIntent(Context context, UserList list) {
        // The list travels as a Serializable extra; onCreate reads it back under the same key.
        Intent intent = new Intent(context, ListDetailsActivity.class);
        intent.putExtra("user_list", list);
        return intent;
    }

    /**
     * Load tweets
     *
     * @param page Page.
     */
    private void loadTweets(final int page) {
        if (loading) {
            return;
        }
        // Set here, not in the background, so a second scroll event before the task runs is dropped.
        loading = true;
        // The footer marks an older-page load that appends to tweets already shown; onPostExecute
        // hides it again.
        if (tweetAdapter.getStatusCount() != 0 && page == 1) {
            tweetAdapter.showFooter();
        }
        new AsyncTask<Void, Void, List<twitter4j.Status>>() {
            @Override
            protected List<twitter4j.Status> doInBackground(Void... params) {
                // Always asks for page 1 with up to 50 tweets; older tweets are reached by max id,
                // not by page number.
                Paging paging = new Paging(1, 50);
                if (tweetAdapter.getStatusCount() != 0 && page == 1) {
                    // For an older page, the max id is one below the oldest shown tweet. For
                    // example, an oldest id of 1000 gives a max id of 999, so that tweet is not
                    // fetched twice.
                    paging.setMaxId(tweetAdapter.getLastStatusId() - 1);
                }
                try {
                    return TwitterUtils.getCurrentTwitter(ListDetailsActivity.this)
                            .getUserListStatuses(userList.getId(), paging);
                } catch (TwitterException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<twitter4j.Status> result) {
                // Cleared before the view check, so a later load can start even when this result
                // is dropped.
                loading = false;
                // The field is null once unbind has cleared the bindings, and then no view below
                // can be updated.
                if (swipeRefreshLayout == null) {
                    return;
                }
                swipeRefreshLayout.setRefreshing(false);
                tweetAdapter.hideFooter();

                progressBar.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);

                if (result != null) {
                    // On refresh, new tweets are inserted at the top in response order until the
                    // first one that is not newer than the current top. With a top id of 500 and
                    // results 530, 520, 500, 490, only 530 and 520 go in, at positions 0 and 1.
                    // With no tweets shown the bound is 0.
                    if (page == 0) {
                        long firstStatusId = 0;
                        if (tweetAdapter.getStatusCount() != 0) {
                            firstStatusId = tweetAdapter.getFirstStatusId();
                        }

                        int i = 0;
                        for (twitter4j.Status status : result) {
                            if (status.getId() <= firstStatusId) {
                                break;
                            }
                            tweetAdapter.insertStatus(status, i++);
                        }

                        if (SettingPrefs.isScrollToTopAfterRefresh(ListDetailsActivity.this)) {
                            recyclerView.smoothScrollToPosition(0);
                        }
                    } else {
                        // Older tweets are appended after the last row, in response order.
                        int i = tweetAdapter.getStatusCount();
                        for (twitter4j.Status status : result) {
                            tweetAdapter.insertStatus(status, i++);
                        }
                    }

                    if (tweetAdapter.getStatusCount() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setText(R.string.error_no_tweet);
                    }
                } else {
                    // A failed request keeps the tweets already shown; the error text appears only
                    // when the tab is empty.
                    if (tweetAdapter.getStatusCount() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setText(R.string.error_get_tweet_failed);
                    }
                }
            }
        }.execute();
    }

    /**
     * Load users
     */
    private void loadUsers() {
        loading = true;
        new AsyncTask<Void, Void, PagableResponseList<User>>() {
            @Override
            protected PagableResponseList<User> doInBackground(Void... params) {
                // Also reached after the last page, so a scroll at the end only hides the progress
                // bar.
                if (nextCursor == 0) {
                    return null;
                }
                try {
                    return TwitterUtils.getCurrentTwitter(ListDetailsActivity.this)
                            .getUserListMembers(userList.getId(), nextCursor);
                } catch (TwitterException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(PagableResponseList<User> result) {
                progressBar.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);

                if (result != null) {
                    // Saved so the next scroll to the end asks for the following page.
                    nextCursor = result.getNextCursor();
                    int i = userAdapter.getItemCount();
                    for (User user : result) {
                        userAdapter.addUser(user, i++);
                    }
                    if (userAdapter.getItemCount() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setText(R.string.error_no_user);
                    }
                } else {
                    if (userAdapter.getItemCount() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setText(R.string.error_get_user_failed);
                    }
                }

                swipeRefreshLayout.setRefreshing(false);
                loading = false;
            }
        }.execute();
    }

    /**
     * Update title
     *
     * @param userList User List.
     */
    private void updateTitle(UserList userList) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(userList.getName());
            // Public lists show the owner's screen name in the subtitle; private lists show a
            // fixed string.
            if (userList.isPublic()) {
                actionBar.setSubtitle(
                        getString(R.string.list_details_title_public_list, userList.getUser().getScreenName()));
            } else {
                actionBar.setSubtitle(R.string.list_details_title_private_list);
            }
        }
    }

    /**
     * Show tweets
     */
    private void showTweets() {
        ((ImageView) findViewById(R.id.imgTweets)).setColorFilter(ContextCompat.getColor(this, R.color.accent));
        ((TextView) findViewById(R.id.txtTweets)).setTextColor(ContextCompat.getColor(this, R.color.accent));

        ((ImageView) findViewById(R.id.imgUsers)).setColorFilter(ContextCompat.getColor(this, textColorValue.resourceId));
        ((TextView) findViewById(R.id.txtUsers)).setTextColor(ContextCompat.getColor(this, textColorValue.resourceId));

        // Pull-to-refresh only reloads tweets (onRefresh calls loadTweets(0)), so it is on for
        // this tab and off in showUsers.
        swipeRefreshLayout.setEnabled(true);
        // Only the shown tab's listener may load, so the other tab's listener is dropped.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                int total = layoutManager.getItemCount();
                int firstVisible = layoutManager.findFirstVisibleItemPosition();
                int last = layoutManager.findLastVisibleItemPosition();
                // The first item must be off screen, so a short list that fits on screen never
                // asks for older tweets. loadTweets itself drops the call while a load runs.
                if (total > 1 && firstVisible != 0 && last >= total - 1) {
                    loadTweets(1);
                }
            }
        });

        // The adapter is built once and kept, so returning to this tab reuses its tweets and loads
        // only while it is still empty.
        if (tweetAdapter == null) {
            progressBar.setVisibility(View.VISIBLE);
            tweetAdapter = new StatusAdapter(this);
            StatusAdapterManager.getInstance().registerAdapter(tweetAdapter);
        }
        recyclerView.setAdapter(tweetAdapter);
        if (tweetAdapter.getStatusCount() == 0) {
            loadTweets(0);
        }
    }

    /**
     * Show users
     */
    private void showUsers() {
        ((ImageView) findViewById(R.id.imgTweets)).setColorFilter(ContextCompat.getColor(this, textColorValue.resourceId));
        ((TextView) findViewById(R.id.txtTweets)).setTextColor(ContextCompat.getColor(this, textColorValue.resourceId));

        ((ImageView) findViewById(R.id.imgUsers)).setColorFilter(ContextCompat.getColor(this, R.color.accent));
        ((TextView) findViewById(R.id.txtUsers)).setTextColor(ContextCompat.getColor(this, R.color.accent));

        swipeRefreshLayout.setEnabled(false);
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                int total = layoutManager.getItemCount();
                int last = layoutManager.findLastVisibleItemPosition();
                // Loads the next member page once the last row is visible and no request is
                // running.
                if (total > 1 && last >= total - 1) {
                    if (loading || total == 0) {
                        return;
                    }
                    loadUsers();
                }
            }
        });

        if (userAdapter == null) {
            progressBar.setVisibility(View.VISIBLE);
            // Compares the list owner's id with the signed-in account's id and passes the result
            // to the adapter.
            boolean isOwnList = userList.getUser().getId() == TwitterUtils.getCurrentAccessToken(this).getUserId();
            // The adapter starts empty and is filled by loadUsers from the first cursor page. It
            // is created only once, so later visits keep the loaded members and nextCursor.
            userAdapter = new ListUserListAdapter(this, new ArrayList<>(), userList.getId(), isOwnList);
            loadUsers();
        }
        recyclerView.setAdapter(userAdapter);
    }

    @Override
    public void onListEdited(UserList userList) {
        // Kept so that the title and the next edit dialog use the edited values.
        this.userList = userList;
        updateTitle(userList);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnTweets:
                showTweets();
                break;
            case R.id.btnUsers:
                showUsers();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_details);
        ButterKnife.bind(this);

        // Must come before showTweets, which reads textColorValue.resourceId to colour the
        // inactive tab.
        getTheme().resolveAttribute(android.R.attr.textColorSecondary, textColorValue, true);

        userList = (UserList) getIntent().getSerializableExtra("user_list");

        setSupportActionBar(toolbar);

        // Follows setSupportActionBar, so the title is set on the toolbar's action bar.
        updateTitle(userList);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
        }

        swipeRefreshLayout.setColorSchemeResources(android.R.color.white);
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.primary);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Must be set before showTweets, whose scroll listener reads layoutManager.
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Opens on the tweets tab, which starts the first tweet load.
        showTweets();

        findViewById(R.id.btnTweets).setOnClickListener(this);
        findViewById(R.id.btnUsers).setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_list_details, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration made when showTweets first created the adapter.
        StatusAdapterManager.getInstance().unregisterAdapter(tweetAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.itemEditList:
                EditListFragment dialogFragment = EditListFragment.newInstance(userList);
                dialogFragment.show(getSupportFragmentManager(), EditListFragment.class.getSimpleName());
                break;
            case R.id.itemDeleteList:
                DeleteListDialog deleteListDialog = new DeleteListDialog(this, userList);
                // After the list is deleted, the listener goes back and leaves this screen.
                deleteListDialog.setOnListDeletedListener(this::onBackPressed);
                deleteListDialog.show();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Returning false keeps the menu hidden, so edit and delete appear only on the signed-in
        // account's own lists.
        return userList.getUser().getId() == TwitterUtils.getCurrentAccessToken(this).getUserId();
    }

    @Override
    public void onRefresh() {
        // Fetches tweets newer than the top one and inserts them above it.
        loadTweets(0);
    }
}
