/*
 * Shows a direct-message conversation with the one user passed in the launching intent, and lets
 * the signed-in user send and delete messages in it. On creation it requests one message list and
 * keeps the entries sent by that user, then requests a second list and keeps the entries addressed
 * to that user, sorts the merged list by creation time and refreshes the adapter. Each send, load
 * and delete runs on the IO scheduler, delivers its result on the main thread and is added to
 * subscriptions, so onDestroy can cancel them together. Sent messages are appended to the same
 * messages list the adapter was given, and deleted ones are removed from it.
 */
package net.zenritra.twitter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;

import net.zenritra.twitter.adapter.DirectMessageAdapter;
import net.zenritra.twitter.network.TwitterAPIClient;
import net.zenritra.twitter.utils.Logger;
import net.zenritra.twitter.utils.ThemeUtils;
import net.zenritra.twitter.utils.manager.UserManager;
import net.zenritra.twitter.view.DirectMessageItemView;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import twitter4j.DirectMessage;
import twitter4j.HttpResponseCode;
import twitter4j.Paging;
import twitter4j.ResponseList;
import twitter4j.TwitterException;
import twitter4j.User;

/**
 * Passed to DirectMessageAdapter as its item click listener, so taps and long taps on message
 * views land in the callbacks near the end of this class.
 */
public class DirectMessageDetailsActivity extends DrawerBaseActivity
        implements DirectMessageItemView.DirectMessageItemClickListener {

  @BindView(R.id.toolbar) Toolbar toolbar;
  @BindView(R.id.recycler_view) RecyclerView recyclerView;
  @BindView(R.id.progress_bar) ProgressBar progressBar;
  @BindView(R.id.empty_message) TextView emptyView;
  @BindView(R.id.edit_text) EditText editText;
  @BindView(R.id.send_button) ImageButton sendButton;

  /**
   * The other participant in the conversation; every filter, send and title below uses its id or
   * screen name.
   */
  private User user;
  private TwitterAPIClient twitterClient;
  /**
   * Ordered oldest first once both loads finish; sent messages are appended at the end and deleted
   * ones are removed by id.
   */
  private ArrayList<DirectMessage> messages = new ArrayList<>();
  private DirectMessageAdapter adapter;
  /**
   * Every request's subscription is added here so onDestroy can cancel all of them at once.
   */
  private CompositeSubscription subscriptions;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_direct_message_details);
    // Binding must follow setContentView, because the bound views are looked up in the layout it
    // has just inflated.
    ButterKnife.bind(this);
    // Read under the same "user" key that createIntent writes; the title and all id comparisons
    // depend on it being present.
    user = (User) getIntent().getSerializableExtra("user");

    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    if(actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
      actionBar.setTitle(getString(R.string.screen_name_format, user.getScreenName()));
    }

    twitterClient = new TwitterAPIClient(this);
    subscriptions = new CompositeSubscription();

    setupRecyclerView();
    // Only the inbound step starts here; the outbound step is started from its success callback.
    loadInboundMessages();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Cancels pending requests so no callback updates the views of a destroyed activity.
    subscriptions.unsubscribe();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch(item.getItemId()) {
      case android.R.id.home:
        finish();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /** Setup {@link #recyclerView} */
  private void setupRecyclerView() {
    adapter = new DirectMessageAdapter(this, messages, this, false);

    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    // Fills the list from the bottom, so with oldest-first ordering the newest message appears at
    // the bottom.
    layoutManager.setStackFromEnd(true);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    recyclerView.setAdapter(adapter);
  }

  /** Send direct message to the user */
  @OnClick(R.id.send_button) void sendMessage() {
    // Only zero-length text is rejected with a toast; text made only of spaces passes this check
    // and is sent.
    if(editText.getText() != null && !TextUtils.isEmpty(editText.getText().toString())) {
      // Stays disabled until the request succeeds or fails, so repeated taps cannot start a second
      // send while one is in flight.
      sendButton.setEnabled(false);

      Subscription subscription = twitterClient.sendDirectMessage(user.getId(), editText.getText().toString())
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(this::onMessageSent, this::onSendFailed);
      subscriptions.add(subscription);

    } else {
      Toast.makeText(this, R.string.direct_message_error_empty_message, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Callback of {@link #sendMessage()}.
   *
   * @param sent sent message
   */
  private void onMessageSent(DirectMessage sent) {
    // The input is cleared only on success; on failure the text stays in place and can be sent
    // again.
    editText.setText("");
    sendButton.setEnabled(true);

    messages.add(sent);
    adapter.notifyDataSetChanged();
    // The appended message is now at the last index, so scrolling there brings it into view.
    recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
    // Hides any "no message" notice left over from a load that found nothing.
    emptyView.setVisibility(View.GONE);
  }

  /**
   * Error callback of {@link #sendMessage()}.
   *
   * @param e error
   */
  private void onSendFailed(Throwable e) {
    Logger.log(e);
    Toast.makeText(this, R.string.direct_message_sending_failed, Toast.LENGTH_SHORT).show();
    sendButton.setEnabled(true);
  }

  /** Load inbound messages */
  private void loadInboundMessages() {
    // Requests page 1 with up to 100 entries; anything beyond that page is never loaded.
    Subscription subscription = twitterClient.getDirectMessages(new Paging(1, 100))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::onInboundLoaded, this::onInboundLoadFailed);
    subscriptions.add(subscription);
  }

  /**
   * Callback of {@link #loadInboundMessages()}.
   *
   * @param list received messages
   */
  private void onInboundLoaded(ResponseList<DirectMessage> list) {
    for(DirectMessage message : list) {
      // Keeps only messages whose sender is the other user; entries from anyone else are dropped.
      if(message.getSender().getId() == user.getId()) {
        messages.add(message);
      }
    }

    // Chained here so outbound loading starts only after the inbound messages are in the list; if
    // inbound loading fails, outbound is never requested.
    loadOutboundMessages();
  }

  /**
   * Error callback of {@link #loadInboundMessages()}.
   *
   * @param e error
   */
  private void onInboundLoadFailed(Throwable e) {
    Logger.log(e);

    TwitterException exception = (TwitterException) e;
    // A 429 (too many requests) status selects the rate-limit text; any other status selects the
    // default error text.
    int toastRes = (exception.getStatusCode() == HttpResponseCode.TOO_MANY_REQUESTS) ? R.string.toast_rate_limit : R.string.error_default;
    Toast.makeText(this, toastRes, Toast.LENGTH_SHORT).show();

    // Ends loading: the spinner is hidden and the empty view shows the failure text in place of
    // the list.
    progressBar.setVisibility(View.GONE);
    emptyView.setText(R.string.error_get_message_failed);
    emptyView.setVisibility(View.VISIBLE);
  }

  /** Load outbound messages */
  private void loadOutboundMessages() {
    Subscription subscription = twitterClient.getSentDirectMessages(new Paging(1, 100))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::onOutboundLoaded, this::onOutboundLoadFailed);
    subscriptions.add(subscription);
  }

  /**
   * Callback of {@link #loadOutboundMessages()}.
   *
   * @param list sent messages
   */
  private void onOutboundLoaded(ResponseList<DirectMessage> list) {
    for(DirectMessage message : list) {
      // Keeps only messages addressed to the other user.
      if(message.getRecipient().getId() == user.getId()) {
        messages.add(message);
      }
    }

    // Sorts oldest first by swapping whenever an earlier slot holds a later time; for example,
    // times 30, 10, 20 become 10, 30, 20 after i = 0 and 10, 20, 30 after i = 1.
    for(int i = 0; i < messages.size() - 1; i++) {
      for(int j = i + 1; j < messages.size(); j++) {
        if(messages.get(i).getCreatedAt().getTime() > messages.get(j).getCreatedAt().getTime()) {
          DirectMessage temp = messages.get(i);
          messages.set(i, messages.get(j));
          messages.set(j, temp);
        }
      }
    }

    adapter.notifyDataSetChanged();
    // The spinner is hidden only here or in a failure callback, so it stays visible through both
    // loading steps.
    progressBar.setVisibility(View.GONE);
    // If neither direction held any message, the empty view says there are none.
    if(messages.isEmpty()) {
      emptyView.setText(R.string.error_no_message);
      emptyView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Error callback of {@link #loadOutboundMessages()}.
   *
   * @param e error
   */
  private void onOutboundLoadFailed(Throwable e) {
    Logger.log(e);

    TwitterException exception = (TwitterException) e;
    int toastRes = (exception.getStatusCode() == HttpResponseCode.TOO_MANY_REQUESTS) ? R.string.toast_rate_limit : R.string.error_default;
    Toast.makeText(this, toastRes, Toast.LENGTH_SHORT).show();

    progressBar.setVisibility(View.GONE);
    emptyView.setText(R.string.error_get_message_failed);
    emptyView.setVisibility(View.VISIBLE);
  }

  @Override
  public void onAccountClicked(User user) {
    startActivity(UserDetailsActivity.createIntentForUser(this, user));
  }

  @Override
  public boolean onMessageLongClicked(DirectMessage message) {
    // Only messages the signed-in user sent offer deletion; for any other message, false reports
    // the long click as not handled.
    if(message.getSender().getId() == UserManager.getInstance(this).getUserId()) {
      new AlertDialog.Builder(this, ThemeUtils.getDialogThemeRes(this))
          .setTitle(R.string.direct_message_dialog_delete_title)
          .setMessage(R.string.direct_message_dialog_delete_message)
          .setPositiveButton(getString(R.string.delete), (dialog, which) -> onDeleteConfirmed(message, dialog, which))
          .setNegativeButton(getString(R.string.cancel), null)
          .setCancelable(true)
          .create()
          .show();
      return true;

    } else {
      return false;
    }
  }

  @Override
  public void onMessageClicked(DirectMessage message) {

  }

  /**
   * Callback of {@link #onMessageLongClicked(DirectMessage)}.
   *
   * @param message selected message
   * @param dialog dialog
   * @param which index of button
   */
  private void onDeleteConfirmed(DirectMessage message, DialogInterface dialog, int which) {
    deleteMessage(message.getId());
  }

  /**
   * Delete message
   *
   * @param id id of message
   */
  private void deleteMessage(long id) {
    Subscription subscription = twitterClient.destroyDirectMessage(id)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe((destroyed) -> onMessageDeleted(id, destroyed), this::onDeleteFailed);
    subscriptions.add(subscription);
  }

  /**
   * Callback of {@link #deleteMessage(long)}
   *
   * @param id id of deleted message
   * @param ignored deleted message
   */
  private void onMessageDeleted(long id, DirectMessage ignored) {
    // Removes the first entry with a matching id; the break ends the for-each right after the
    // removal, since continuing to iterate an ArrayList after remove may throw
    // ConcurrentModificationException.
    for(DirectMessage message : messages) {
      if(message.getId() == id) {
        messages.remove(message);
        break;
      }
    }

    adapter.notifyDataSetChanged();
    // Deleting the last remaining message brings back the "no message" notice.
    if(messages.isEmpty()) {
      emptyView.setText(R.string.error_no_message);
      emptyView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Error callback of {@link #deleteMessage(long)}.
   *
   * @param e error
   */
  private void onDeleteFailed(Throwable e) {
    Logger.log(e);
    Toast.makeText(this, R.string.direct_message_deleting_failed, Toast.LENGTH_SHORT).show();
  }

  /**
   * Create {@link Intent} for this activity
   *
   * @param context context
   * @param user the other user of messages
   *
   * @return {@link Intent}
   */
  public static Intent createIntent(Context context, User user) {
    // Stores the user under the "user" key that onCreate reads back.
    Intent intent = new Intent(context, DirectMessageDetailsActivity.class);
    intent.putExtra("user", user);
    return intent;
  }
}
