/*
 * Shows direct messages in a list. onCreate binds the views, sets up the toolbar back button and
 * the adapter, then loads one page of messages. The request runs on the IO scheduler and its
 * result is handled on the main thread. It is kept in a CompositeSubscription that onDestroy
 * unsubscribes, so late results do not reach released views. Tapping a message opens the
 * conversation with its sender; tapping the account opens that user's details.
 */
package net.zenritra.twitter;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

import net.zenritra.twitter.adapter.DirectMessageAdapter;
import net.zenritra.twitter.network.TwitterAPIClient;
import net.zenritra.twitter.utils.Logger;
import net.zenritra.twitter.view.DirectMessageItemView;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import twitter4j.DirectMessage;
import twitter4j.Paging;
import twitter4j.ResponseList;
import twitter4j.User;

public class DirectMessageActivity extends DrawerBaseActivity implements DirectMessageItemView.DirectMessageItemClickListener {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    @BindView(R.id.empty_message)
    TextView emptyView;

    /**
     * The adapter is given this same list, so loaded messages are added in place and the field
     * must not be reassigned.
     */
    private ArrayList<DirectMessage> messages = new ArrayList<>();
    private DirectMessageAdapter adapter;
    private TwitterAPIClient apiClient;
    private CompositeSubscription subscriptions;
    /**
     * Set while a request is in flight and cleared by both the success and the error callback, so
     * only one load runs at a time.
     */
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_direct_message);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true); // レフトボタン表示
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
        }
        apiClient = new TwitterAPIClient(this);
        subscriptions = new CompositeSubscription();

        setupRecyclerView();
        loadDirectMessages();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending load so its callbacks never touch the activity after it is
        // destroyed.
        subscriptions.unsubscribe();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: // Left button.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // ---------------------------------------------------------------------------------------------

    private void loadDirectMessages() {
        if (loading) {
            return;
        }

        loading = true;
        // Asks for page 1 with up to 100 messages; no later page is requested.
        Subscription subscription = apiClient.getDirectMessages(new Paging(1, 100))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onMessagesLoaded, this::onLoadError);
        subscriptions.add(subscription);
    }

    private void onMessagesLoaded(final ResponseList<DirectMessage> response) {
        loading = false;
        progressBar.setVisibility(View.GONE);
        // Adds to the list the adapter shows, then notify redraws it.
        messages.addAll(response);
        adapter.notifyDataSetChanged();

        // The empty notice appears only when the request succeeded but returned no messages.
        if (messages.isEmpty()) {
            emptyView.setText(R.string.error_no_message);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void onLoadError(final Throwable e) {
        Logger.log(e);
        loading = false;
        progressBar.setVisibility(View.GONE);

        // When messages are already shown, an error only hides the progress bar and the list stays
        // as it was.
        if (messages.isEmpty()) {
            emptyView.setText(R.string.error_get_message_failed);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void setupRecyclerView() {
        adapter = new DirectMessageAdapter(this, messages, this, true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    // Click DirectMessageItemView.
    @Override
    public void onMessageClicked(final DirectMessage message) {
        startActivity(DirectMessageDetailsActivity.createIntent(this, message.getSender()));
    }

    @Override
    public void onAccountClicked(final User user) {
        startActivity(UserDetailsActivity.createIntentForUser(this, user));
    }

    @Override
    public boolean onMessageLongClicked(final DirectMessage message) {
        // Returning false leaves the long click unhandled.
        return false;
    }
}
