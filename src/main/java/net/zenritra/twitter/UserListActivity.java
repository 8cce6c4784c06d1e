/*
 * Shows a paged list of users: the accounts a user follows, that user's followers, or the accounts
 * that retweeted a status. The choice comes from the int extra written by the three static intent
 * factories. onCreate reads the extras, sets the drawer selection and toolbar, builds the recycler
 * view over the users list, and starts a load only when that list is empty. loadNextPage fetches
 * one page of IDs on an IO thread, stores the next cursor, looks up those users, and appends them
 * on the main thread. users and nextCursor are marked @Retain and bound through Retainer.bind.
 */
package net.zenritra.twitter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

import net.zenritra.retainer.Retainer;
import net.zenritra.retainer.annotation.Retain;
import net.zenritra.twitter.adapter.UserListAdapter;
import net.zenritra.twitter.network.TwitterAPIClient;
import net.zenritra.twitter.utils.Logger;
import net.zenritra.twitter.utils.manager.UserManager;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import twitter4j.IDs;
import twitter4j.ResponseList;
import twitter4j.User;

public class UserListActivity extends DrawerBaseActivity {
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.recycler_view) RecyclerView recyclerView;
    @BindView(R.id.progress_bar) ProgressBar progressBar;
    @BindView(R.id.empty) TextView emptyView;

    /**
     * The subtitle is the screen name run through R.string.screen_name_format. No status_id is
     * written, so onCreate reads statusId as -1.
     */
    public static Intent createFollowingIntent(Context context, long userId, String screenName) {
        Intent intent = new Intent(context, UserListActivity.class);
        intent.putExtra("list_type", TYPE_FRIENDS_LIST);
        intent.putExtra("user_id", userId);
        intent.putExtra("screen_name", context.getString(R.string.screen_name_format, screenName));
        return intent;
    }

    public static Intent createFollowersIntent(Context context, long userId, String screenName) {
        Intent intent = new Intent(context, UserListActivity.class);
        intent.putExtra("list_type", TYPE_FOLLOWERS_LIST);
        intent.putExtra("user_id", userId);
        intent.putExtra("screen_name", context.getString(R.string.screen_name_format, screenName));
        return intent;
    }

    /**
     * No user_id or screen_name is written, so userId reads as -1, no drawer entry is selected and
     * the toolbar gets no subtitle.
     */
    public static Intent createRetweetedByIntent(Context context, long statusId) {
        Intent intent = new Intent(context, UserListActivity.class);
        intent.putExtra("list_type", TYPE_RT_LIST);
        intent.putExtra("status_id", statusId);
        return intent;
    }

    /**
     * These values are written as the list_type extra. A missing extra reads as -1, which matches
     * no case: the title stays unset and loadNextPage makes no request.
     */
    private static final int TYPE_FRIENDS_LIST = 0;
    private static final int TYPE_FOLLOWERS_LIST = 1;
    private static final int TYPE_RT_LIST = 2;
    private int listType;

    private long userId;
    private long statusId;

    private TwitterAPIClient apiClient;

    private LinearLayoutManager layoutManager;
    private UserListAdapter adapter;
    /**
     * Set by loadNextPage and cleared only in onUsersLoaded or onLoadError. While it is set,
     * repeated scroll events cannot start overlapping page requests.
     */
    private boolean loading = false;
    private CompositeSubscription subscriptions;
    /**
     * The same list instance is handed to UserListAdapter. When it is non-empty at onCreate, no
     * request is made and the rows show at once.
     */
    @Retain ArrayList<User> users = new ArrayList<>();
    /**
     * Sent as the cursor on the first request, where -1 asks Twitter's cursored endpoints for the
     * first page. It is replaced by each response's next cursor.
     */
    @Retain long nextCursor = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tweet_and_user_list);
        ButterKnife.bind(this);
        // This must run before setupRecyclerView and the users.isEmpty check below, because both
        // read the retained fields.
        Retainer.bind(this);

        apiClient = new TwitterAPIClient(this);

        subscriptions = new CompositeSubscription();

        // Missing extras read as -1.
        listType = getIntent().getIntExtra("list_type", -1);
        userId = getIntent().getLongExtra("user_id", -1);
        statusId = getIntent().getLongExtra("status_id", -1);

        long accountId = UserManager.getInstance(this).getUserId();

        // A drawer entry is selected only when the list belongs to the signed-in account. Lists
        // for other accounts and retweeter lists leave the selection alone.
        if (listType == TYPE_FRIENDS_LIST && userId == accountId) {
            selectNavigationItem(4);
        } else if (listType == TYPE_FOLLOWERS_LIST && userId == accountId) {
            selectNavigationItem(5);
        }

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
            switch (listType) {
                case TYPE_FRIENDS_LIST:
                    actionBar.setTitle(R.string.following);
                    break;
                case TYPE_FOLLOWERS_LIST:
                    actionBar.setTitle(R.string.followers);
                    break;
                case TYPE_RT_LIST:
                    actionBar.setTitle(R.string.retweeted_by);
                    break;
            }
            String screenName = getIntent().getStringExtra("screen_name");
            if (screenName != null) {
                actionBar.setSubtitle(screenName);
            }
        }

        // setup recycler view
        setupRecyclerView();

        // On a first start users is empty, so the spinner shows and page one loads. With a
        // retained non-empty list, the spinner is hidden and nothing is fetched.
        if (users.isEmpty()) {
            progressBar.setVisibility(View.VISIBLE);
            loadNextPage();
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending requests so their callbacks do not touch views after the activity is
        // gone.
        subscriptions.unsubscribe();
    }

    /**
     * Runs before the user lookup, so the next loadNextPage call sends the cursor that follows
     * this page.
     */
    private void saveNextCursor(IDs ids) {
        nextCursor = ids.getNextCursor();
    }

    private Observable<ResponseList<User>> fetchUsers(IDs ids) {
        return apiClient.lookupUsers(ids.getIDs());
    }

    /**
     * Each user is appended at the current end. For example, with 50 rows already shown, a page of
     * 50 is inserted at positions 50 through 99. The empty message shows only if the adapter still
     * has no rows after the insert.
     */
    private void onUsersLoaded(ResponseList<User> userResponseList) {
        loading = false;
        progressBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

        int lastIndex = adapter.getItemCount();
        for (User user : userResponseList) {
            adapter.insertUser(user, lastIndex);
            lastIndex++;
        }

        if (adapter.getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(R.string.error_no_user);
        }
    }

    /**
     * The error text shows only when nothing has loaded yet; rows already shown stay in place.
     * Because loading is cleared, the next scroll to the end can retry.
     */
    private void onLoadError(Throwable throwable) {
        Logger.log(throwable);
        loading = false;
        progressBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        if (adapter.getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(R.string.error_get_user_failed);
        }
    }

    private void setupRecyclerView() {
        adapter = new UserListAdapter(this, users);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // Retweeter lists get no scroll listener, so only their first page is ever loaded.
        if (listType != TYPE_RT_LIST) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    int totalItemCount = layoutManager.getItemCount();
                    int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                    // load the next page once the last item is reached
                    if (totalItemCount > 0 && firstVisibleItem != 0) {
                        if (lastVisibleItem >= totalItemCount - 1) {
                            loadNextPage();
                        }
                    }
                }
            });
        }
        recyclerView.setAdapter(adapter);
    }

    /**
     * Returns at once if a page is already in flight. Otherwise it builds the ID request for the
     * list type, using nextCursor and a page size of 50.
     */
    public void loadNextPage() {
        if (loading) {
            return;
        }

        loading = true;
        // Kept when listType matches no known type, so nothing is fetched.
        Observable<IDs> observable = Observable.empty();

        if (listType == TYPE_FRIENDS_LIST) {
            observable = apiClient.getFriendsIDs(userId, nextCursor, 50);
        } else if (listType == TYPE_FOLLOWERS_LIST) {
            observable = apiClient.getFollowersIDs(userId, nextCursor, 50);
        } else if (listType == TYPE_RT_LIST) {
            observable = apiClient.getRetweeterIds(statusId, nextCursor, 50);
        }

        // The ID page is fetched on the IO scheduler and its cursor saved. flatMap then turns the
        // page's IDs into a user lookup. Results come back on the main thread because both
        // callbacks change views.
        Subscription subscription = observable
                .subscribeOn(Schedulers.io())
                .doOnNext(ids -> saveNextCursor(ids))
                .flatMap(ids -> fetchUsers(ids))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> onUsersLoaded(list), throwable -> onLoadError(throwable));
        // Added to the composite so onDestroy can cancel it.
        subscriptions.add(subscription);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's home arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
