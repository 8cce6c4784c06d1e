/*
 * Backs a RecyclerView with a list of tweets followed by one footer row that shows or hides a
 * progress indicator, and turns taps on a tweet row into new screens, dialogs, a share sheet or a
 * like toggle. Adapter positions 0..n-1 map to statuses and position n is the footer, which exists
 * only while the list is non-empty; getItemCount, getItemViewType and the insert and remove
 * methods all follow that rule. The status list is shared with the caller, so rows should change
 * through insertStatus, replaceStatus, removeStatus or the by-id methods, which keep RecyclerView
 * notified. A like result is handed to StatusAdapterManager rather than written into this list
 * directly.
 */
package net.zenritra.twitter.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.zenritra.twitter.ImagePreviewActivity;
import net.zenritra.twitter.R;
import net.zenritra.twitter.TweetActivity;
import net.zenritra.twitter.TweetDetailsActivity;
import net.zenritra.twitter.UserDetailsActivity;
import net.zenritra.twitter.dialog.RetweetDialog;
import net.zenritra.twitter.fragment.dialog.TweetContextMenuFragment;
import net.zenritra.twitter.utils.TwitterUtils;
import net.zenritra.twitter.utils.manager.StatusAdapterManager;
import net.zenritra.twitter.view.ProgressFooterView;
import net.zenritra.twitter.view.TweetItemView;

import twitter4j.Status;
import twitter4j.TwitterException;
import twitter4j.User;

public class StatusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements TweetItemView.TweetItemClickListener {
    /**
     * Used to start activities and dialogs; onItemLongClick casts it to FragmentActivity, so long
     * clicks need a context of that kind.
     */
    private final Context context;
    private final LayoutInflater inflater;
    private final Resources resources;
    /**
     * Index i holds the status drawn at adapter position i; the footer sits at index size().
     */
    private final List<Status> statuses;
    /**
     * Footer state read by onBindViewHolder; only showFooter and hideFooter change it.
     */
    private boolean loading = false;

    @Deprecated
    public StatusAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        resources = context.getResources();
        statuses = new ArrayList<>();
    }

    /**
     * The list is kept as given, not copied, so outside edits change the rows without any notify
     * call.
     */
    public StatusAdapter(Context context, List<Status> statuses) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        resources = context.getResources();
        this.statuses = statuses;
    }

    /**
     * Needs 0 <= position <= size. Inserting into an empty list at 0 gives size 1, so both the new
     * row at 0 and the footer at 1 are announced.
     */
    public void insertStatus(Status status, int position) {
        statuses.add(position, status);
        notifyItemInserted(position);
        // The first status brings the footer row with it.
        if (statuses.size() == 1) notifyItemInserted(1);
    }

    public void replaceStatus(Status status, int position) {
        statuses.set(position, status);
        notifyItemChanged(position);
    }

    public void removeStatusById(long statusId) {
        // Walks from the end so removing index i does not shift indices still to be checked; a row
        // matches when it is the status itself or a retweet of it, so every copy of that tweet is
        // removed.
        for (int i = statuses.size() - 1; i >= 0; i--) {
            if (statusId == statuses.get(i).getId()) {
                removeStatus(i);
            } else if (statuses.get(i).isRetweet() && statusId == statuses.get(i).getRetweetedStatus().getId()) {
                removeStatus(i);
            }
        }
    }

    public long getLastStatusId() {
        // Returns -1 when there are no statuses; otherwise the id of the bottom row.
        if (statuses == null || statuses.isEmpty()) {
            return -1;
        } else {
            return statuses.get(statuses.size() - 1).getId();
        }
    }

    public int getStatusCount() {
        if (statuses == null || statuses.isEmpty()) {
            return 0;
        } else {
            return statuses.size();
        }
    }

    public long getFirstStatusId() {
        // Returns -1 when there are no statuses; otherwise the id of the top row.
        if (statuses == null || statuses.isEmpty()) {
            return -1;
        } else {
            return statuses.get(0).getId();
        }
    }

    public void hideFooter() {
        loading = false;
        // The footer is at position size(), so only that row is rebound; with no statuses there is
        // no footer row to refresh.
        if (getStatusCount() != 0) notifyItemChanged(statuses.size());
    }

    public void removeStatus(int position) {
        statuses.remove(position);
        // Removing the only status drops the count from 2 (row plus footer) to 0, so a second
        // removal is reported for the footer, which by then sits at 0.
        notifyItemRemoved(position);
        // The last status takes the footer row with it.
        if (statuses.isEmpty()) notifyItemRemoved(0);
    }

    public void showFooter() {
        loading = true;
        if (getStatusCount() != 0) notifyItemChanged(statuses.size());
    }

    public void updateStatus(Status status) {
        // Replaces a row with the same id, or, when the new status is a retweet whose original is
        // in the list, stores that original in the row. The loop does not stop at the first match,
        // so duplicates are all updated.
        for (int i = 0; i < statuses.size(); i++) {
            if (status.getId() == statuses.get(i).getId()) {
                replaceStatus(status, i);
            } else if (status.isRetweet() && status.getRetweetedStatus().getId() == statuses.get(i).getId()) {
                replaceStatus(status.getRetweetedStatus(), i);
            }
        }
    }

    @Override
    public void onMediaClick(List<String> urls, int position) {
        Intent intent = ImagePreviewActivity.createIntent(context, urls, position);
        context.startActivity(intent);
    }

    @Override
    public void onShare(Status status) {
        // Builds a plain-text ACTION_SEND intent whose text is R.string.share_format filled with
        // the author's screen name and the web link to this status.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        String text = resources.getString(
                R.string.share_format,
                status.getUser().getScreenName(),
                "http://twitter.com/" + status.getUser().getScreenName() + "/status/" + status.getId());
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(intent);
    }

    @Override
    public void onItemClick(Status status) {
        Intent intent = TweetDetailsActivity.createIntent(context, status);
        context.startActivity(intent);
    }

    @Override
    public void onRetweet(Status status) {
        RetweetDialog dialog = new RetweetDialog(context, status);
        dialog.show();
    }

    @Override
    public void onFavorite(final Status status) {
        // AsyncTask has its own nested Status type, so the tweet type is written out in full here
        new AsyncTask<String, Void, twitter4j.Status>() {
            @Override
            protected twitter4j.Status doInBackground(String... strings) {
                try {
                    // Unlikes when the status is already favorited and likes it otherwise, off the
                    // main thread; execute() passes no arguments.
                    if (status.isFavorited()) {
                        return TwitterUtils.getCurrentTwitter(context).destroyFavorite(status.getId());
                    } else {
                        return TwitterUtils.getCurrentTwitter(context).createFavorite(status.getId());
                    }
                } catch (TwitterException e) {
                    // A failed call returns null, which onPostExecute turns into the error toast.
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(twitter4j.Status status) {
                if (status != null) {
                    // The returned status goes to StatusAdapterManager instead of being written
                    // into this list here.
                    StatusAdapterManager.getInstance().updateStatus(status);
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.error_like_failed), Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    @Override
    public boolean onItemLongClick(Status status) {
        // A status whose in-reply-to id is -1 returns false and opens nothing; any other opens
        // TweetContextMenuFragment and returns true to consume the long click.
        if (status.getInReplyToStatusId() == -1) {
            return false;
        } else {
            TweetContextMenuFragment dialog = TweetContextMenuFragment.newInstance(status);
            dialog.show(((FragmentActivity) context).getSupportFragmentManager(), TweetContextMenuFragment.class.getSimpleName());
            return true;
        }
    }

    @Override
    public void onUserIconClick(User user) {
        Intent intent = UserDetailsActivity.createIntentForUser(context, user);
        context.startActivity(intent);
    }

    @Override
    public void onReply(Status status) {
        Intent intent = TweetActivity.createReplyIntent(context, status);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        // No rows when empty, otherwise one per status plus the footer; 20 statuses give 21 rows.
        if (statuses == null || statuses.isEmpty()) {
            return 0;
        } else {
            return statuses.size() + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position size() is the footer (type 1); every other position is a tweet (type 0).
        // These numbers must match the cases in onCreateViewHolder.
        if (position == statuses.size()) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolderItem) {
            ViewHolderItem item = (ViewHolderItem) holder;
            Status status = statuses.get(position);
            item.tweetView.setStatus(status);
            // TweetItemView is created without a listener in onCreateViewHolder, so each bind
            // attaches this adapter.
            item.tweetView.setListener(this);
        } else if (holder instanceof ViewHolderFooter) {
            ViewHolderFooter footer = (ViewHolderFooter) holder;
            if (loading) {
                footer.progressView.showProgress();
            } else {
                footer.progressView.hideProgress();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0: {
                TweetItemView view = new TweetItemView(context);
                return new ViewHolderItem(view);
            }
            case 1: {
                // Inflated with attachToRoot false because RecyclerView adds the view to the
                // parent itself.
                ProgressFooterView view = (ProgressFooterView)inflater.inflate(R.layout.progress_footer, parent, false);
                return new ViewHolderFooter(view);
            }
            default:
                return null;
        }
    }

    private static class ViewHolderItem extends RecyclerView.ViewHolder {
        public TweetItemView tweetView;

        public ViewHolderItem(TweetItemView tweetView) {
            super(tweetView);
            this.tweetView = tweetView;
        }
    }

    private static class ViewHolderFooter extends RecyclerView.ViewHolder {
        public ProgressFooterView progressView;

        public ViewHolderFooter(ProgressFooterView footer) {
            super(footer);
            this.progressView = footer;
        }
    }
}
