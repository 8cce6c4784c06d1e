package net.zenritra.twitter.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import net.zenritra.retainer.Retainer;
import net.zenritra.retainer.annotation.Retain;
import net.zenritra.twitter.MainActivity;
import net.zenritra.twitter.MainActivityListener;
import net.zenritra.twitter.R;
import net.zenritra.twitter.adapter.TimelineStatusAdapter;
import net.zenritra.twitter.network.TwitterAPIClient;
import net.zenritra.twitter.utils.Logger;
import net.zenritra.twitter.utils.TwitterPagingUtils;
import net.zenritra.twitter.utils.TwitterUtils;
import net.zenritra.twitter.utils.manager.StatusAdapterManager;
import net.zenritra.twitter.utils.manager.TimelineCacheManager;
import net.zenritra.twitter.utils.manager.UserManager;
import net.zenritra.twitter.utils.prefs.SettingPrefs;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import twitter4j.HttpResponseCode;
import twitter4j.Paging;
import twitter4j.ResponseList;
import twitter4j.Status;
import twitter4j.TwitterException;

/**
 * Shows the home or mentions timeline. The items list is retained across recreation, and the
 * loading flag allows only one page request at a time. Refresh inserts newer statuses at the top,
 * scrolling appends older ones, and a loading section marks a gap that can be filled on tap.
 */
public class TimelineFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        AppBarLayout.OnOffsetChangedListener, TimelineStatusAdapter.OnLoadingSectionClickListener {

  /* ---------- ---------- ---------- Static Initialization ---------- ---------- ---------- */

  private static final int TIMELINE_TYPE_HOME = 0;

  /* ----- Load statuses ----- */
  private static final int LOAD_TYPE_REFRESH = 0;
  /**
   * Fills the gap at a loading section, replacing that section with the statuses returned.
   */
  private static final int LOAD_TYPE_APPEND_ITEM = 1;
  /**
   * Appends older statuses after the last item when the list reaches its end.
   */
  private static final int LOAD_TYPE_SCROLL = 2;

  /* -----  Creator ----- */
  public static TimelineFragment newInstance(final int timelineType) {
    // The type is kept in the arguments so it survives fragment recreation. Any value other than
    // TIMELINE_TYPE_HOME is treated as mentions below.
    final TimelineFragment fragment = new TimelineFragment();
    final Bundle bundle = new Bundle();
    bundle.putInt("timeline_type", timelineType);
    fragment.setArguments(bundle);
    return fragment;
  }

  /* ---------- ---------- ---------- Properties ---------- ---------- ---------- */
  private MainActivityListener activityListener;
  private TwitterAPIClient apiClient;
  private TimelineStatusAdapter adapter;
  private CompositeSubscription subscriptions;

  /*----- Timeline Type ------ 0: home, 1: mentions */
  private int timelineType;

  /*----- Is loading ----- */
  private boolean loading = false;

  // Statuses
  @Retain
  ArrayList<TimelineStatusAdapter.Item> items = new ArrayList<>();

  /*----- Views ------ */
  @BindView(R.id.swipe_refresh_layout) SwipeRefreshLayout swipeRefreshLayout;
  @BindView(R.id.recycler_view) RecyclerView recyclerView;
  @BindView(R.id.progress_bar) ProgressBar progressBar;
  @BindView(R.id.empty) TextView emptyView;


  /* ---------- ---------- ---------- Lifecycle ---------- ---------- ---------- */

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The host must implement MainActivityListener, because onCreateView uses it for the app bar.
    // Attaching to any other context fails immediately.
    if (context instanceof MainActivityListener) {
      activityListener = (MainActivityListener) context;
    } else {
      throw new IllegalStateException("Context must implement MainActivityListener");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Bound before onCreateView, which decides from whether items is empty whether to load
    // anything.
    Retainer.bind(this);
  }

  /* ---------- ---------- ---------- Public/Override Functions ---------- ---------- ---------- */

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View v = inflater.inflate(R.layout.fragment_timeline, container, false);
    ButterKnife.bind(this, v);

    // Initialize variables
    timelineType = getArguments().getInt("timeline_type", TIMELINE_TYPE_HOME);
    apiClient = new TwitterAPIClient(getActivity());
    subscriptions  = new CompositeSubscription();

    /* ----- Initialize layout ----- */
    // Swipe refresh
    swipeRefreshLayout.setColorSchemeResources(android.R.color.white);
    swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.primary);
    swipeRefreshLayout.setOnRefreshListener(this);
    // Empty view
    emptyView.setText((timelineType == TIMELINE_TYPE_HOME) ? R.string.timeline_no_status : R.string.mentions_no_status);
    // AppbarLayout listener
    activityListener.getAppBarLayout().addOnOffsetChangedListener(this);

    // RecyclerView
    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int itemCount = layoutManager.getItemCount();
        int firstVisibleItem  = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItem   = layoutManager.findLastVisibleItemPosition();

        // Lists of zero or one row are ignored.
        if(itemCount <= 1) {
          return;
        }

        // SCROLL TO TOP
        if(firstVisibleItem == 0) {
          // Tab 0 is home and tab 1 is mentions. This cast requires the host to be MainActivity,
          // not just the listener.
          final int tabIndex = (timelineType == TIMELINE_TYPE_HOME) ? 0 : 1;
          ((MainActivity)getActivity()).tabBadges[tabIndex].setBadgeVisibility(View.GONE);
        }

        // SCROLL TO BOTTOM
        if(firstVisibleItem != 0 && (lastVisibleItem >= (itemCount - 1))) {
          // Load More items
          final TimelineStatusAdapter.Item last = items.get(items.size() - 1);
          final Status lastStatus = last.isSection() ? items.get(items.size() - 2).getStatus() : last.getStatus();
          // The max id is one below the last status so that status is not fetched again. For
          // example, last id 1000 gives max id 999. A trailing loading section has no status, so
          // the status above it is used. Repeated scroll events are dropped while a load is running.
          final Paging paging = TwitterPagingUtils.createPagingRange(100, lastStatus != null ? lastStatus.getId() - 1 : null, null);
          loadPage(LOAD_TYPE_SCROLL, paging);
        }
      }
    });

    // Adapter
    adapter = new TimelineStatusAdapter(getActivity(), items, this);
    // The list is empty only on first creation. Retained items are shown directly, without reading
    // the cache.
    if (items.isEmpty()) {
      // Only when the refresh-when-the-app-opens setting is on
      if (SettingPrefs.isRefreshWhenAppOpens(getActivity()))
        swipeRefreshLayout.post(this::showRefreshing);

      /* ----- Load from cache ----- */
      Subscription loadCache = TimelineCacheManager.getInstance(getActivity())
          .loadCache(timelineType, TwitterUtils.getCurrentAccessToken(getActivity()).getUserId(), 100)
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(this::appendItem, this::onInitialLoadError, this::onCacheLoadComplete);
      // Kept with the page requests in the same CompositeSubscription.
      subscriptions.add(loadCache);

    } else {
      progressBar.setVisibility(View.GONE);
      emptyView.setVisibility(View.GONE);
    }

    recyclerView.setAdapter(adapter);
    // Must stay paired with the unregister call in onDestroyView.
    StatusAdapterManager.getInstance().registerAdapter(adapter);
    return v;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Undoes the registrations made in onCreateView; keep the two lists in step.
    subscriptions.unsubscribe();
    // The page request dropped above never answers, so a rebuilt view may load again.
    loading = false;
    StatusAdapterManager.getInstance().unregisterAdapter(adapter);
    activityListener.getAppBarLayout().removeOnOffsetChangedListener(this);
  }

  /**
   * OnRefresh callback for SwipeRefreshLayout
   */
  @Override
  public void onRefresh() {
    // Fetches the latest 100 statuses. Only newer ones are inserted by onPageLoaded.
    loadPage(LOAD_TYPE_REFRESH, TwitterPagingUtils.createPaging(100));
  }

  /**
   * Scroll to recyclerView to top
   */
  public void scrollToTop() {
    // recyclerView is null before the view has been created.
    if(recyclerView != null)
      recyclerView.scrollToPosition(0);
  }

  /* ---------- ---------- ---------- Private Functions ---------- ---------- ---------- */

  /**
   * Load paging to recyclerView
   * @param loadType loadType, one of {@link LOAD_TYPE_REFRESH}, {@link LOAD_TYPE_APPEND_ITEM}, {@link LOAD_TYPE_SCROLL}
   * @param paging Paging object to load
   */
  private void loadPage(int loadType, Paging paging) {
    requestPage(loadType, paging, null);
  }

  /**
   * Requests made while another is running are dropped, not queued. section is non-null only for
   * LOAD_TYPE_APPEND_ITEM. The footer is shown only when scrolling below existing items.
   */
  private void requestPage(int loadType, Paging paging, TimelineStatusAdapter.Item section) {
    // If is loading, return
    if (loading) {
      return;
    }
    loading = true;

    // Show ProgressBar on footer
    if(!items.isEmpty() && loadType == LOAD_TYPE_SCROLL)
      adapter.showFooter();

    Observable<ResponseList<Status>> responseListObservable = (timelineType == TIMELINE_TYPE_HOME)
        ? apiClient.getHomeTimeline(paging)
        : apiClient.getMentionsTimeline(paging);

    Subscription subscription = responseListObservable.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(statuses -> onPageLoaded(loadType, section, statuses), throwable -> onPageError(loadType, section, throwable));

    subscriptions.add(subscription);
  }

  /**
   * execute when loading completed successfully
   * @param loadType LoadType
   * @param section Section to load
   * @param statuses ResponseList object that contains items to append
   */
  private void onPageLoaded(int loadType, TimelineStatusAdapter.Item section, ResponseList<Status> statuses) {

    // Hide refreshing/progress icon
    swipeRefreshLayout.setRefreshing(false);
    adapter.hideFooter();
    progressBar.setVisibility(View.GONE);
    // Cleared on both success and error. If it stayed set, every later load would be dropped.
    loading = false;

    // If type is LOAD_TYPE_REFRESH
    if (loadType == LOAD_TYPE_REFRESH) {

      // Get the latest tweet id in the items
      long latestId = 0;
      // Newest id currently shown, or 0 when the list is empty so that every status counts as new.
      // Statuses arrive newest first, and the loop stops at the first one already shown. For
      // example, shown newest 500 and response 503, 502, 501, 500 puts 503, 502, 501 at positions
      // 0, 1, 2.
      if(!items.isEmpty())
        latestId = items.get(0).getStatus().getId();

      // Add new tweets to the item
      int insertPos = 0;
      for(final Status status : statuses) {
        if(status.getId() <= latestId)
          break;

        items.add(insertPos, new TimelineStatusAdapter.Item(false, status));
        adapter.notifyItemInserted(insertPos);

        // Show badges
        final int tabIndex = (timelineType == TIMELINE_TYPE_HOME) ? 0 : 1;
        ((MainActivity)getActivity()).tabBadges[tabIndex].setBadgeVisibility(View.VISIBLE);

        // Increase item position
        insertPos++;

        /* Add LoadingSection to the item */
        if(statuses.indexOf(status) == statuses.size() - 1 && statuses.size() != items.size()) {
          items.add(insertPos, new TimelineStatusAdapter.Item(true, null));
          adapter.notifyItemInserted(insertPos);
        }
      }

      if (SettingPrefs.isScrollToTopAfterRefresh(getActivity())) {
        recyclerView.smoothScrollToPosition(0);
      }

      /* If type is LOAD_TYPE_APPEND_ITEM */
    } else if(loadType == LOAD_TYPE_APPEND_ITEM) {

      // The section may no longer be in the list, for example after a refresh. In that case the
      // response is dropped.
      if(section != null) {
        // Get position of the section
        int position = items.indexOf(section);

        if(position != -1) {
          /* Replace LoadingSection with the item. */
          items.remove(section);
          adapter.notifyItemRemoved(position);

          // Get the latest tweet id in the item
          long latestId = 0;
          // After the removal, position holds the newest status shown below the gap. Only statuses
          // newer than it fill the gap, in order.
          if(!items.isEmpty())
            latestId = items.get(position).getStatus().getId();

          for(final Status status : statuses) {
            if(status.getId() > latestId) {
              items.add(position, new TimelineStatusAdapter.Item(false, status));
              adapter.notifyItemInserted(position);
              position++;

              // Add new section
              if (statuses.indexOf(status) == (statuses.size() - 1)) {
                items.add(position, new TimelineStatusAdapter.Item(true, null));
                adapter.notifyItemInserted(position);
              }
            } else {
              break;
            }
          }
        }
      }

      /* If type is LOAD_TYPE_SCROLL */
    } else if(loadType == LOAD_TYPE_SCROLL) {
      // Appended without a duplicate check; this relies on the max id from the scroll listener.
      int insertPos = items.size();
      for(final Status status : statuses) {
        items.add(insertPos, new TimelineStatusAdapter.Item(false, status));
        adapter.notifyItemInserted(insertPos);
        insertPos++;
      }
    }

    // Notify adapter and check empty
    adapter.removeEmptySections();
    emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    // Save cache
    TimelineCacheManager.getInstance(getActivity())
        .saveCache(this.timelineType, items, UserManager.getInstance(getActivity()).getUserId());
  }

  private void onPageError(int loadType, TimelineStatusAdapter.Item section, Throwable throwable) {
    // Hide refreshing/progress icon
    swipeRefreshLayout.setRefreshing(false);
    adapter.hideFooter();
    progressBar.setVisibility(View.GONE);
    loading = false;

    // Resets the section so it can be tapped again, provided it is still in the list.
    if(loadType == LOAD_TYPE_APPEND_ITEM && section != null) {
      int position = items.indexOf(section);
      if(position != -1) {
        section.setLoading(false);
        adapter.notifyItemChanged(position);
      }
    }

    int errorMsgResId = R.string.toast_update_failed;
    // HTTP 429 is a rate-limit response and gets its own message. The snackbar needs the
    // fragment's view.
    if((throwable instanceof TwitterException) && ((TwitterException) throwable).getStatusCode() == HttpResponseCode.TOO_MANY_REQUESTS)
      errorMsgResId = R.string.toast_rate_limit;
    if(getView() != null) {
      Snackbar.make(getView(), errorMsgResId, Snackbar.LENGTH_SHORT).show();
    }

    // Show/Hide error view
    emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
  }

  /**
   * Show Refreshing icon.
   */
  private void showRefreshing() {
    swipeRefreshLayout.setRefreshing(true);
  }

  /* ---------- ---------- ---------- Listener callbacks ---------- ---------- ---------- */

  /**
   * AppBarLayout.OnOffsetChangedListener callback
   * @param appBarLayout AppBarLayout object
   * @param offset Offset
   */
  @Override
  public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
    // Pull-to-refresh works only while the app bar is fully expanded, at offset 0.
    swipeRefreshLayout.setEnabled(offset == 0);
  }

  /**
   * LoadingSection on click callback
   * @param section LoadingSection clicked
   * @param maxId max_id parameter to load new items
   */
  @Override
  public void onLoadRequested(TimelineStatusAdapter.Item section, long maxId, long sinceId) {
    // Loads up to 100 statuses at or below maxId into the gap at this section.
    Paging paging = TwitterPagingUtils.createPagingMaxId(100, maxId);
    requestPage(LOAD_TYPE_APPEND_ITEM, paging, section);
  }

  /* ---------- ---------- ---------- Anonymous callbacks ---------- ---------- ---------- */

  private void appendItem(final TimelineStatusAdapter.Item item) {
    // Called once per cached item; null items are skipped.
    if(item != null) {
      // Append an item to arraylist.
      items.add(items.size(), item);
      adapter.notifyItemInserted(items.size() - 1);
      // Hide progressBar
      progressBar.setVisibility(View.GONE);
      emptyView.setVisibility(View.GONE);
    }
  }

  /**
   * A cache failure is logged, and the network is used only if the cache delivered nothing.
   */
  private void onInitialLoadError(final Throwable throwable) {
    Logger.log(throwable);
    // Load latest tweets from API
    if(items.isEmpty())
      loadPage(LOAD_TYPE_REFRESH, TwitterPagingUtils.createPaging(100));
  }

  private void onCacheLoadComplete() {
    // An empty cache falls back to a full refresh. Otherwise newer statuses are fetched only if
    // refresh-on-start is enabled.
    if(items.isEmpty()) {
      loadPage(LOAD_TYPE_REFRESH, TwitterPagingUtils.createPaging(100));
    } else {
      // Only when the refresh-when-the-app-opens setting is on
      if (SettingPrefs.isRefreshWhenAppOpens(getActivity())) {
        final Status newestStatus = items.get(0).getStatus();
        // since_id is exclusive, so one below the newest cached status makes the answer include it,
        // as onPageLoaded's gap rule expects; for example, 500 gives 499 and fetches 500 and above.
        final Paging paging = TwitterPagingUtils.createPagingRange(100, null, newestStatus != null ? newestStatus.getId() - 1 : null);
        loadPage(LOAD_TYPE_REFRESH, paging);
      }
    }
  }
}
