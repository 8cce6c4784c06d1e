/*
 * Shows one of three lists of tweets: a user's tweets, a user's likes, or the conversation around
 * one tweet. The list type comes from the intent extras that the static factory methods set.
 * onCreate reads those extras, sets up the toolbar and the RecyclerView, and starts the first load
 * only when the retained statuses list is empty, so a restored list is shown without a new
 * request. loadStatuses builds an Rx request that runs on an IO thread and is delivered on the
 * main thread to onStatusesLoaded or onLoadFailed, and each of those clears the loading flag. For
 * tweets and likes, a scroll listener asks for older pages once the end of the list is reached.
 */
package net.zenritra.twitter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import net.zenritra.retainer.Retainer;
import net.zenritra.retainer.annotation.Retain;
import net.zenritra.twitter.adapter.StatusAdapter;
import net.zenritra.twitter.network.TwitterAPIClient;
import net.zenritra.twitter.utils.Logger;
import net.zenritra.twitter.utils.manager.StatusAdapterManager;
import net.zenritra.twitter.utils.manager.UserManager;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import twitter4j.Paging;
import twitter4j.Status;

public class TweetListActivity extends DrawerBaseActivity {

    /**
     * Intent extra keys and list-type values. A LIST_TYPE_* value goes under EXTRA_LIST_TYPE and
     * selects the title, the request and the paging in onCreate and loadStatuses.
     */
    static final String EXTRA_LIST_TYPE = "list_type";
    static final String EXTRA_USER_ID = "user_id";
    static final String EXTRA_SCREEN_NAME = "screen_name";
    static final String EXTRA_TWEET_ID = "status_id";
    static final int LIST_TYPE_TWEETS = 0;
    static final int LIST_TYPE_LIKES = 1;
    static final int LIST_TYPE_TWEET_AND_REPLIES = 2;

    public static Intent newLikesIntent(Context context, long userId, String screenName) {
        Intent i = new Intent(context, TweetListActivity.class);
        i.putExtra(EXTRA_LIST_TYPE, LIST_TYPE_LIKES);
        i.putExtra(EXTRA_USER_ID, userId);
        // The screen name is stored already formatted through R.string.screen_name_format, and
        // onCreate shows it as the toolbar subtitle.
        i.putExtra(EXTRA_SCREEN_NAME, context.getString(R.string.screen_name_format, screenName));
        return i;
    }

    public static Intent newTweetsIntent(Context context, long userId, String screenName) {
        Intent i = new Intent(context, TweetListActivity.class);
        i.putExtra(EXTRA_LIST_TYPE, LIST_TYPE_TWEETS);
        i.putExtra(EXTRA_USER_ID, userId);
        i.putExtra(EXTRA_SCREEN_NAME, context.getString(R.string.screen_name_format, screenName));
        return i;
    }

    /**
     * Sets no user id or screen name, so userId stays -1, no subtitle is set and no scroll paging
     * is attached for this type.
     */
    public static Intent newConversationIntent(Context context, long statusId) {
        Intent i = new Intent(context, TweetListActivity.class);
        i.putExtra(EXTRA_LIST_TYPE, LIST_TYPE_TWEET_AND_REPLIES);
        i.putExtra(EXTRA_TWEET_ID, statusId);
        return i;
    }

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.recycler_view) RecyclerView recyclerView;
    @BindView(R.id.progress_bar) ProgressBar progressBar;
    @BindView(R.id.empty) TextView emptyView;

    private StatusAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * Each is read once from the intent in onCreate, and -1 means the extra was absent.
     */
    private int listType;
    private long userId;
    private long statusId;

    /**
     * Loaded statuses. Retainer.bind in onCreate can set this list, and a non-empty list skips the
     * first request.
     */
    @Retain ArrayList<Status> statuses = new ArrayList<>();

    /**
     * Keeps loadStatuses from starting overlapping requests, such as on repeated scroll events
     * while a page is still in flight. loadStatuses sets it to true, and both result callbacks set
     * it to false.
     */
    private boolean loading = false;
    private TwitterAPIClient apiClient;
    private CompositeSubscription subscriptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tweet_and_user_list);
        ButterKnife.bind(this);
        // Runs before the statuses.isEmpty check below, which decides whether a first request is
        // needed.
        Retainer.bind(this);

        apiClient = new TwitterAPIClient(this);
        subscriptions = new CompositeSubscription();

        listType = getIntent().getIntExtra(EXTRA_LIST_TYPE, -1);
        userId = getIntent().getLongExtra(EXTRA_USER_ID, -1);
        statusId = getIntent().getLongExtra(EXTRA_TWEET_ID, -1);

        // A missing list type shows a generic error and skips all further setup, so no list is
        // built and no request is made.
        if (listType < 0) {
            Toast.makeText(this, R.string.error_default, Toast.LENGTH_SHORT).show();
            return;
        }

        long myUserId = UserManager.getInstance(this).getUserId();
        // Only the signed-in user's own tweets or likes select a drawer item. Other users' lists
        // and conversations select none here.
        if (listType == LIST_TYPE_TWEETS && userId == myUserId) {
            selectNavigationItem(3);
        } else if (listType == LIST_TYPE_LIKES && userId == myUserId) {
            selectNavigationItem(6);
        }

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
        switch (listType) {
            case LIST_TYPE_TWEETS:
                actionBar.setTitle(R.string.tweets);
                break;
            case LIST_TYPE_LIKES:
                actionBar.setTitle(R.string.likes);
                break;
            case LIST_TYPE_TWEET_AND_REPLIES:
                actionBar.setTitle(R.string.tweet_conversation);
                break;
            default:
                break;
        }

        // Present only for the tweets and likes intents, so conversations get no subtitle.
        String screenName = getIntent().getStringExtra(EXTRA_SCREEN_NAME);
        if (screenName != null) {
            actionBar.setSubtitle(screenName);
        }

        setupList();

        // An empty list means nothing was restored, so the spinner shows and the first page is
        // requested. Otherwise the restored rows are shown at once.
        if (statuses.isEmpty()) {
            progressBar.setVisibility(View.VISIBLE);
            loadStatuses();
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels any pending request so that its callbacks do not touch the views or adapter of a
        // destroyed activity.
        subscriptions.unsubscribe();
        // Pairs with registerAdapter in setupList.
        StatusAdapterManager.getInstance().unregisterAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupList() {
        // The adapter is given the statuses field itself, and onStatusesLoaded later adds rows
        // through adapter.insertStatus.
        this.adapter = new StatusAdapter(this, statuses);

        StatusAdapterManager.getInstance().registerAdapter(adapter);

        this.layoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(layoutManager);

        // Conversations come from a single request and get no paging listener.
        if (listType != LIST_TYPE_TWEET_AND_REPLIES) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView v, int state) {
                    // Runs on each scroll state change. Example: with 50 items, first visible 42
                    // and last visible 49, the check 49 >= 49 triggers a load. A list whose first
                    // item is still visible, such as one that fits on screen, never triggers one.
                    int totalCount = layoutManager.getItemCount();
                    int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

                    // Load the next page once the end of the list is reached
                    if (totalCount > 1 && firstVisiblePosition != 0 && lastVisiblePosition >= totalCount - 1) {
                        loadStatuses();
                    }
                }
            });
        }

        recyclerView.setAdapter(adapter);
    }

    private void loadStatuses() {
        // Drops calls while a request is running, since the flag is cleared only in
        // onStatusesLoaded or onLoadFailed.
        if (loading) return;
        loading = true;

        // This starting value is replaced for each of the three list types.
        Observable<List<Status>> observable = Observable.empty();

        if (listType == LIST_TYPE_TWEET_AND_REPLIES) {
            observable = apiClient.getConversation(statusId, 30);
        } else  {
            // Always asks for page 1 with a count of 50. Older pages are reached through maxId,
            // not the page number.
            Paging paging = new Paging(1, 50);
            if (!statuses.isEmpty()) {
                // The footer marks a load of older tweets, while the first load uses the progress
                // bar instead.
                adapter.showFooter();

                // max_id is inclusive in the Twitter API, so subtracting 1 leaves out the oldest
                // status already shown. With a last id of 1000, the next page holds ids up to 999.
                long lastItemId = statuses.get(statuses.size() - 1).getId();
                paging.setMaxId(lastItemId - 1);
            }

            if (listType == LIST_TYPE_TWEETS) {
                observable = apiClient.getUserTimeline(userId, paging).flatMap(Observable::just);
            } else if (listType == LIST_TYPE_LIKES) {
                observable = apiClient.getFavorites(userId, paging).flatMap(Observable::just);
            }
        }

        // The request runs on the IO scheduler, and both callbacks run on the main thread, where
        // views and the adapter may be changed. The subscription is kept so that onDestroy can
        // cancel it.
        Subscription subscription = observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onStatusesLoaded, this::onLoadFailed);

        subscriptions.add(subscription);
    }

    private void onStatusesLoaded(List<Status> statusList) {
        loading = false;
        adapter.hideFooter();

        progressBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

        // New statuses go after the current last row, in the order they were received. With 50
        // rows shown and 50 loaded, they take positions 50 to 99. An empty result with rows
        // already shown changes nothing, and with no rows it shows the no-tweet message.
        if (!statusList.isEmpty()) {
            int position = statuses.size();
            for (Status s : statusList) {
                adapter.insertStatus(s, position);
                ++position;
            }
        } else if (statuses.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(R.string.error_no_tweet);
        }
    }

    private void onLoadFailed(Throwable throwable) {
        Logger.log(throwable);

        loading = false;
        adapter.hideFooter();

        progressBar.setVisibility(View.GONE);

        // A failed page load keeps the rows already shown. The error text appears only when
        // nothing is listed.
        if (statuses.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(R.string.error_get_tweet_failed);
        }
    }
}
