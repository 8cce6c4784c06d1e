/*
 * Shows tweet search results for a query taken from the launching Intent. fetchStatuses builds a
 * 50-result search that excludes retweets and runs it off the main thread. The result goes to
 * showResult and any failure to showError, both on the main thread. Both callbacks clear the
 * loading flag, which blocks overlapping requests. Mode 0 (first load and pull-to-refresh) inserts
 * only tweets newer than the current first one at the top, and mode 1 (fired by scrolling to the
 * end) appends older ones. The statuses list is shared with the adapter and declared to the
 * Retainer binding, so onCreate starts a first load only when it is empty.
 */
package net.zenritra.twitter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;

import net.zenritra.retainer.Retainer;
import net.zenritra.retainer.annotation.Retain;
import net.zenritra.twitter.adapter.StatusAdapter;
import net.zenritra.twitter.network.TwitterAPIClient;
import net.zenritra.twitter.utils.Logger;
import net.zenritra.twitter.utils.TwitterQueryBuilder;
import net.zenritra.twitter.utils.manager.StatusAdapterManager;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.Status;

/**
 * ツイートの検索結果を表示するAcitivty
 */

public class SearchResultActivity extends DrawerBaseActivity
        implements SwipeRefreshLayout.OnRefreshListener, AppBarLayout.OnOffsetChangedListener {

    /**
     * 検索結果表示Activityを起動するためのIntentを作成する
     *
     * @param context コンテキスト
     * @param query   検索文字列
     * @return 検索結果表示Activityを起動するためのIntent
     */
    public static Intent createIntent(Context context, String query) {
        // onCreate reads this extra back; when it is absent the query field keeps its empty
        // default.
        Intent intent = new Intent(context, SearchResultActivity.class);
        intent.putExtra(INTENT_EXTRA_KEY_QUERY, query);
        return intent;
    }

    /**
     * Shared by createIntent, which writes the query, and onCreate, which reads it.
     */
    private static final String INTENT_EXTRA_KEY_QUERY = "query";

    // UIコンポーネント
    @BindView(R.id.coordinator_layout)
    CoordinatorLayout coordinatorLayout;
    @BindView(R.id.appbar)
    AppBarLayout appBarLayout;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.no_status)
    TextView noStatusView;

    /**
     * Created in onCreate and used by fetchStatuses for each search call.
     */
    private TwitterAPIClient apiClient;
    /**
     * Holds every search subscription so onDestroy can cancel any that are still pending in one
     * call.
     */
    private CompositeSubscription subscriptions;

    /**
     * Built on the statuses list itself, so inserts through the adapter change statuses.
     */
    private StatusAdapter adapter;

    /**
     * Set from the Intent in onCreate; also used for the search menu item and for the hashtag
     * check on the tweet button.
     */
    private String query = "";
    /**
     * True from the start of a request until showResult or showError runs; fetchStatuses returns
     * early while it is set.
     */
    private boolean loading = false;
    @Retain ArrayList<Status> statuses = new ArrayList<>();

    // ツイートを取得する（mode 0: 新しいツイート、mode 1: 古いツイートの追加取得）
    private void fetchStatuses(final int mode) {
        // 既にツイートを取得中の場合は新規取得をスキップする
        if (loading) return;
        // Only showResult and showError clear this, so any call before either callback runs is
        // dropped.
        loading = true;

        // 検索クエリを作成し、追加取得時は取得済みより古いツイートを対象にする
        Query query = TwitterQueryBuilder.create(this.query).excludeRetweets().buildQuery(50);
        if (mode == 1 && !statuses.isEmpty()) {
            // The search max id is inclusive, so subtracting 1 keeps the oldest shown tweet from
            // coming back; e.g. a last id of 1000 asks for ids up to 999. With an empty list, mode
            // 1 runs a plain newest-first search and shows no footer.
            query.setMaxId(adapter.getLastStatusId() - 1);
            adapter.showFooter();
        }

        // The request runs on the io scheduler and its callbacks run on the main thread, because
        // both callbacks change views.
        Subscription subscription = apiClient.search(query)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    showResult(mode, result);
                }, e -> {
                    showError(e);
                });
        // Keeping the subscription lets onDestroy cancel a search still in flight before its
        // callback touches views.
        subscriptions.add(subscription);
    }

    // ツイートを取得した時の処理
    private void showResult(int mode, QueryResult result) {

        loading = false;

        // Every indicator is cleared whatever mode started the request: footer, first-load
        // progress bar and the refresh spinner.
        adapter.hideFooter();
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);

        if (mode == 0) {
            // 新しく取得したツイートを追加する
            long latest = 0L;
            // With an empty list, latest stays 0, so every result with a positive id is inserted.
            if (!statuses.isEmpty()) {
                latest = statuses.get(0).getId();
            }
            int index = 0;
            // Results are read in order and insertion stops at the first one not newer than
            // latest, which expects newest-first ordering; e.g. first id 500 and results 520, 510,
            // 500, 490 insert 520 at 0 and 510 at 1, then stop.
            for (Status status : result.getTweets()) {
                if (latest < status.getId()) {
                    adapter.insertStatus(status, index);
                    index++;
                } else {
                    break;
                }
            }

            // Scrolls to the top so the newly inserted tweets are in view.
            recyclerView.smoothScrollToPosition(0);
        } else if (mode == 1) {
            // 追加で取得したツイートを追加する
            int index = statuses.size();
            for (Status status : result.getTweets()) {
                adapter.insertStatus(status, index);
                index++;
            }
        }

        // Checked after the inserts, so an empty search shows the no-tweet message and any result
        // hides it.
        if (statuses.isEmpty()) {
            noStatusView.setVisibility(View.VISIBLE);
            noStatusView.setText(R.string.error_no_tweet);
        } else {
            noStatusView.setVisibility(View.GONE);
        }
    }

    // ツイートを取得失敗時の処理
    private void showError(Throwable throwable) {

        // The error is logged before the view state is reset.
        Logger.log(throwable);

        loading = false;
        adapter.hideFooter();

        progressBar.setVisibility(View.GONE);

        // The failure message appears only when nothing is shown, so a failed refresh or
        // older-tweets load keeps the current list without a message.
        if (statuses.isEmpty()) {
            noStatusView.setText(R.string.error_get_tweet_failed);
            noStatusView.setVisibility(View.VISIBLE);
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    private void setupRecyclerView() {

        // The adapter is registered with StatusAdapterManager, whose refreshAll the settings
        // screen calls after display changes; onDestroy unregisters it.
        adapter = new StatusAdapter(this, statuses);
        StatusAdapterManager.getInstance().registerAdapter(adapter);

        // SwipeRefreshLayoutの初期化
        swipeRefreshLayout.setColorSchemeResources(android.R.color.white);
        // Sets the spinner colours and makes this Activity receive onRefresh.
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.primary);
        swipeRefreshLayout.setOnRefreshListener(this);

        // RecyclerViewの初期化
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Older tweets load only when more than one item is held, the first visible
                // position is not 0 and the last position is in view. Repeat triggers during a
                // load are dropped by the loading flag.
                int itemCount = layoutManager.getItemCount();
                int firstVisibleItemPos = layoutManager.findFirstVisibleItemPosition();
                int lastVisibleItemPos = layoutManager.findLastVisibleItemPosition();

                // 最後のアイテムが表示された時にツイートを追加取得する
                if (itemCount > 1 && firstVisibleItemPos != 0 && lastVisibleItemPos >= itemCount - 1) {
                    // E.g. 20 items shown from 12 to 19 gives 19 >= 19 and loads more; if all 20
                    // fit from 0 to 19, nothing loads because the first position is 0.
                    fetchStatuses(1);
                }
            }
        });
        // The adapter is attached after the layout manager and scroll listener are in place.
        recyclerView.setAdapter(adapter);
    }

    /**
     * AppBarLayoutのオフセットが変化した時の処理を行う
     * @param appBarLayout オフセットが変化したAppBarLayout
     * @param verticalOffset 縦方向のオフセット
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

        // AppBarLayoutが動いている時はSwipeRefreshLayoutを動かさないようにする
        swipeRefreshLayout.setEnabled(verticalOffset == 0);
    }

    // Activityのライフサイクルメソッドをオーバーライドする
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Activityの初期化処理
        setContentView(R.layout.activity_search_result);
        // Views are bound first, because every later step here uses them.
        ButterKnife.bind(this);
        // Runs before setupRecyclerView, so the adapter is built on whatever statuses list the
        // binding leaves in the field.
        Retainer.bind(this);

        // 各種フィールドの初期化
        apiClient = new TwitterAPIClient(this);
        // Must exist before fetchStatuses below adds its first subscription.
        subscriptions = new CompositeSubscription();

        // AppBarLayoutの初期化
        appBarLayout.addOnOffsetChangedListener(this);

        // Toolbarの初期化
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);

            // 「戻る」のアイコンの色を変える
            Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(this, R.drawable.ic_back));
            // Mutating gives this Drawable its own state, so the white tint does not spread to
            // other uses of the same resource.
            drawable = drawable.mutate();
            DrawableCompat.setTint(drawable, ContextCompat.getColor(this, android.R.color.white));
            actionBar.setHomeAsUpIndicator(drawable);
        }

        // クエリ文字列を取得する
        String query = getIntent().getStringExtra(INTENT_EXTRA_KEY_QUERY);
        // The subtitle shows the query only when one was passed.
        if (query != null) {
            this.query = query;
            // タイトル欄に検索文字列を表示させる
            if (getSupportActionBar() != null) getSupportActionBar().setSubtitle(this.query);
        }

        // RecyclerViewの設定をする
        setupRecyclerView();

        // Loads only when nothing was restored; the progress bar shown here is hidden by
        // showResult or showError.
        if (statuses.isEmpty()) {
            progressBar.setVisibility(View.VISIBLE);
            fetchStatuses(0);
        }
    }

    // メニューの生成を行う
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search_result, menu);
        return true;
    }

    // Activityのライフサイクルメソッドをオーバーライドする（解放処理）
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending searches so no result arrives after teardown.
        subscriptions.unsubscribe();

        // Removes the adapter that setupRecyclerView registered.
        StatusAdapterManager.getInstance().unregisterAdapter(adapter);
    }

    // メニューの選択時に呼び出される
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_search:
                // Opens the search screen prefilled with this screen's query.
                Intent intent = SearchActivity.createSearchIntentWithQuery(this, query);
                startActivity(intent);
                break;
        }
        // The superclass result is returned for the handled items too.
        return super.onOptionsItemSelected(item);
    }

    // ツイートボタンを押した時の処理
    @OnClick(R.id.tweet_button)
    void onTweetButtonClick() {

        // 検索文字列が「#」で始まっている場合はツイートに自動でつける
        Intent intent = query.startsWith("#")
                ? TweetActivity.createTextIntentWithCursor(this, " " + query, true)
                : new Intent(this, TweetActivity.class);
        // A query starting with "#" is passed as tweet text with a leading space; any other query
        // opens an empty tweet screen.
        startActivity(intent);
    }

    // SwipeRefreshLayoutにより、更新をした時の処理
    @Override
    public void onRefresh() {
        // リロードする
        fetchStatuses(0);
    }

}
