/*
 * Shows a list of trends for a location stored in preferences, fetched through the API client, and
 * falls back to saved trends when a request fails. onCreateView builds the list and fetches only
 * when the retained list is empty. loadTrends subscribes on an IO thread and hands the answer to
 * onTrendsLoaded or onTrendsError on the main thread. Choosing a new location in the dialog clears
 * the list and loads again.
 */
package net.zenritra.twitter.fragment;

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

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.Arrays;

import net.zenritra.retainer.Retainer;
import net.zenritra.retainer.annotation.Retain;
import net.zenritra.twitter.R;
import net.zenritra.twitter.SearchResultActivity;
import net.zenritra.twitter.adapter.TrendsAdapter;
import net.zenritra.twitter.fragment.dialog.SelectTrendsLocationFragment;
import net.zenritra.twitter.network.TwitterAPIClient;
import net.zenritra.twitter.utils.prefs.TrendsPrefs;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import twitter4j.Trend;
import twitter4j.Trends;

public class TrendsFragment extends Fragment implements TrendsAdapter.TrendsListAdapterListener, SelectTrendsLocationFragment.SelectTrendsLocationListener {

  /* ---------- ---------- ---------- Properties ---------- ---------- ---------- */
  // API & Subscriptions
  private TwitterAPIClient apiClient;
  /**
   * Recreated in each onCreateView and unsubscribed in onDestroyView, so a pending request cannot
   * call back into views that are gone.
   */
  private CompositeSubscription subscriptions;

  // Adapter
  private TrendsAdapter adapter;

  /*----- Properties ------ */
  private int locationId = 1;
  /**
   * Changed only in place with clear and addAll, never reassigned here, so the adapter built over
   * it sees each change after notifyDataSetChanged.
   */
  @Retain
  ArrayList<Trend> trends = new ArrayList<>();

  /*----- Views ------ */
  @BindView(R.id.recycler_view) RecyclerView recyclerView;
  @BindView(R.id.progress_bar) ProgressBar progressBar;
  @BindView(R.id.empty) TextView errorView;

  /* ---------- ---------- ---------- Lifecycle ---------- ---------- ---------- */

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Retainer.bind(this);
  }

  /* ---------- ---------- ---------- Override/Public Functions ---------- ---------- ---------- */

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View v = inflater.inflate(R.layout.fragment_trends, container, false);
    ButterKnife.bind(this, v);

    // Initialization
    apiClient = new TwitterAPIClient(getActivity());
    // A new composite is needed for each view, because the previous one was unsubscribed and would
    // cancel anything added to it later.
    subscriptions = new CompositeSubscription();

    // RecyclerView
    adapter = new TrendsAdapter(getActivity(), trends, this);
    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    recyclerView.setAdapter(adapter);

    progressBar.setVisibility((adapter.getItemCount() > 1) ? View.GONE : View.VISIBLE);

    // Load trends
    if(trends.isEmpty())
      loadTrends();
    else {
      // Retained trends from an earlier view are shown as they are, without a new request.
      progressBar.setVisibility(View.GONE);
      errorView.setVisibility(View.GONE);
    }
    return v;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    // Release resources
    subscriptions.unsubscribe();
  }

  /**
   * Scroll to recyclerView to top
   */
  public void scrollToTop() {
    if(recyclerView != null)
      recyclerView.scrollToPosition(0);
  }

  /**
   * Load trends from API. The function is used to refresh trends.
   */
  private void loadTrends() {
    // The location is read from preferences on every load, replacing the current value.
    locationId = TrendsPrefs.getLocationId(getActivity());
    // Update trends
    if(trends.isEmpty()) {
      // The spinner appears only when nothing is listed; trends already on screen stay visible
      // while new ones load.
      progressBar.setVisibility(View.VISIBLE);
      errorView.setVisibility(View.GONE);
    }

    // The request runs on an IO thread, and both callbacks run on the main thread because they
    // update views.
    Subscription subscription = apiClient.getTrends(locationId)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::onTrendsLoaded, this::onTrendsError);

    subscriptions.add(subscription);
  }

  /* ---------- ---------- ---------- Callback Functions ---------- ---------- ---------- */
  @Override
  public void onLocationsSelected() {
    final SelectTrendsLocationFragment fragment = SelectTrendsLocationFragment.newInstance(this);
    fragment.show(getFragmentManager(), SelectTrendsLocationFragment.class.getSimpleName());
  }

  @Override
  public void onTrendSelected(Trend trend) {
    // Start search result activity
    startActivity(SearchResultActivity.createIntent(getActivity(), trend.getName()));
  }

  @Override
  public void onTrendsLocationSelected(int woeID) {
    // A location equal to the one last loaded changes nothing and sends no request.
    if(this.locationId == woeID)
      return;

    // Save locationId
    this.locationId = woeID;

    // Clear trends
    trends.clear();
    // Emptying the list first makes loadTrends show the progress bar instead of the old location's
    // trends.
    adapter.notifyDataSetChanged();

    // Load new trends data
    loadTrends();
  }

  /* ---------- ---------- ---------- Callback Functions ---------- ---------- ---------- */


  /* ---------- ---------- ---------- Subscriber Callback Functions ---------- ---------- ---------- */

  private void onTrendsLoaded(final Trends trends) {
    this.trends.clear();
    this.trends.addAll(Arrays.asList(trends.getTrends()));
    adapter.notifyDataSetChanged();

    // The response is saved per location, so onTrendsError can show it when a later request fails.
    TrendsPrefs.saveTrends(getActivity(), trends, locationId);

    progressBar.setVisibility(View.GONE);
    errorView.setVisibility((this.trends.isEmpty()) ? View.VISIBLE : View.GONE);
  }

  private void onTrendsError(final Throwable throwable) {
    // The error itself is dropped; trends saved for this location replace the list, and if none
    // are saved the list stays as it was. For example, after a location change clears the list and
    // the request fails with nothing saved, only the empty view shows.
    final Trends trends = TrendsPrefs.getTrends(getActivity(), locationId);
    if(trends != null) {
      this.trends.clear();
      this.trends.addAll(Arrays.asList(trends.getTrends()));
      adapter.notifyDataSetChanged();
    }

    progressBar.setVisibility(View.GONE);
    errorView.setVisibility((this.trends.isEmpty()) ? View.VISIBLE : View.GONE);
  }

  /* ---------- ---------- ---------- Subscriber Callback Functions ---------- ---------- ---------- */
}
