/*
 * Backs a timeline RecyclerView whose rows are Item entries, each either a tweet or a gap marker
 * (a loading section) between two tweets, followed by a footer row while the list is non-empty.
 * Tapping a gap marker works out the id range between its neighbouring tweets, marks the marker as
 * loading and passes the range to the OnLoadingSectionClickListener given at construction. Removal
 * and update act on the items list shared with the caller and notify each change;
 * removeEmptySections then tidies markers left adjacent or at either end. Tweet taps open screens,
 * dialogs, a share sheet or a like toggle whose result goes to StatusAdapterManager.
 */
package net.zenritra.twitter.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.List;

import net.zenritra.twitter.ImagePreviewActivity;
import net.zenritra.twitter.R;
import net.zenritra.twitter.TweetActivity;
import net.zenritra.twitter.TweetDetailsActivity;
import net.zenritra.twitter.UserDetailsActivity;
import net.zenritra.twitter.dialog.RetweetDialog;
import net.zenritra.twitter.fragment.dialog.TweetContextMenuFragment;
import net.zenritra.twitter.utils.Logger;
import net.zenritra.twitter.utils.TwitterUtils;
import net.zenritra.twitter.utils.manager.StatusAdapterManager;
import net.zenritra.twitter.view.ProgressFooterView;
import net.zenritra.twitter.view.TweetItemLoadingSectionView;
import net.zenritra.twitter.view.TweetItemView;

import twitter4j.Status;
import twitter4j.TwitterException;
import twitter4j.User;

public class TimelineStatusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements TweetItemView.TweetItemClickListener {
    private final Context context;
    private final LayoutInflater inflater;
    private final Resources resources;
    /**
     * Shared with the caller; position i maps to items.get(i) and position size() to the footer.
     */
    private final List<Item> items;
    /**
     * Receives gap-load requests from loadSection.
     */
    private final OnLoadingSectionClickListener loadingListener;
    private boolean loading = false;

    public TimelineStatusAdapter(Context context, List<Item> items, OnLoadingSectionClickListener listener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        resources = context.getResources();
        this.items = items;
        loadingListener = listener;
    }

    // Requests the statuses missing between the two neighbours of the clicked section
    private void loadSection(ViewHolderLoadingSection holder, View v) {
        // Position is read at click time, so it follows rows inserted or removed since the bind.
        int position = holder.getAdapterPosition();
        Long sinceId = null;
        Long maxId = null;
        try {
            // A neighbour that is itself a section has no status and leaves its bound null. For a
            // section at either end one neighbour index is out of range; the exception is logged
            // and that bound stays null.
            Status previous = items.get(position - 1).getStatus();
            if (previous != null) {
                // With the tweet above at id 500 and the one below at 300, maxId is 499 and
                // sinceId is 301, framing the ids between the two.
                maxId = previous.getId() - 1;
            }
            Status next = items.get(position + 1).getStatus();
            if (next != null) {
                sinceId = next.getId() + 1;
            }
        } catch (IndexOutOfBoundsException e) {
            Logger.log(e);
        }
        // Only with both bounds known is the section marked loading and rebound; that bind shows
        // progress and drops the click listener, so the same gap cannot be requested again while
        // it loads.
        if (maxId != null && sinceId != null) {
            items.get(position).setLoading(true);
            notifyItemChanged(position);
            loadingListener.onLoadRequested(items.get(position), maxId, sinceId);
        }
    }

    public void removeStatusById(long statusId) {
        // Taken before removing, so the footer removal is announced only when this call empties
        // the list.
        boolean hadRows = !items.isEmpty();
        // Walks from the end so removals don't shift indices still to be checked; sections are
        // skipped, and a row matches when it is the status itself or a retweet of it.
        for (int i = items.size() - 1; i >= 0; i--) {
            Status status = items.get(i).getStatus();
            if (status == null) continue;
            if (statusId == status.getId()) {
                items.remove(i);
                notifyItemRemoved(i);
            } else if (status.isRetweet() && statusId == status.getRetweetedStatus().getId()) {
                items.remove(i);
                notifyItemRemoved(i);
            }
        }
        // Removing tweets can leave two sections side by side or a section at an end.
        removeEmptySections();
        // The footer row goes with the last row.
        if (hadRows && items.isEmpty()) notifyItemRemoved(0);
    }

    public void hideFooter() {
        loading = false;
        // The footer is at position size(), so only that row is rebound; an empty list has no
        // footer to refresh.
        if (!items.isEmpty()) notifyItemChanged(items.size());
    }

    public void showFooter() {
        loading = true;
        if (!items.isEmpty()) notifyItemChanged(items.size());
    }

    public void updateStatus(Status status) {
        // Matching tweet rows get a new non-section Item, replacing the old Item outright. A
        // retweet updates rows holding its original by storing that original; the loop does not
        // stop at the first match.
        for (int i = 0; i < items.size(); i++) {
            Status s = items.get(i).getStatus();
            if (s == null) continue;
            if (s.getId() == status.getId()) {
                items.remove(i);
                items.add(i, new Item(false, status));
                notifyItemChanged(i);
            } else if (status.isRetweet() && s.getId() == status.getRetweetedStatus().getId()) {
                items.remove(i);
                items.add(i, new Item(false, status.getRetweetedStatus()));
                notifyItemChanged(i);
            }
        }
    }

    // Collapses adjacent loading sections and drops sections at either end of the list
    public void removeEmptySections() {
        if (items.isEmpty()) return;
        // After a removal, i-- rechecks the new pair at i, so a run of sections shrinks to one:
        // [T, S, S, S, T] becomes [T, S, T].
        for (int i = 0; i < items.size() - 1; i++) {
            if (items.get(i).isSection() && items.get(i+1).isSection()) {
                items.remove(i);
                notifyItemRemoved(i);
                i--;
            }
        }
        // One check per end suffices because the loop already left no two sections adjacent.
        if (items.get(0).isSection()) {
            items.remove(0);
            notifyItemRemoved(0);
        }
        // The list may now be empty if it held a single section.
        if (items.isEmpty()) return;
        int last = items.size() - 1;
        if (items.get(last).isSection()) {
            items.remove(last);
            notifyItemRemoved(last);
        }
    }

    @Override
    public void onMediaClick(List<String> urls, int position) {
        Intent intent = ImagePreviewActivity.createIntent(context, urls, position);
        context.startActivity(intent);
    }

    @Override
    public void onShare(Status status) {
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
                    // main thread; any failure returns null so onPostExecute shows the error
                    // toast.
                    if (status.isFavorited()) {
                        return TwitterUtils.getCurrentTwitter(context).destroyFavorite(status.getId());
                    } else {
                        return TwitterUtils.getCurrentTwitter(context).createFavorite(status.getId());
                    }
                } catch (TwitterException e) {
                    Logger.log(e);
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
        // No rows when empty, otherwise one per Item plus the footer.
        if (items == null || items.isEmpty()) {
            return 0;
        } else {
            return items.size() + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Footer is 2, sections 1 and tweets 0; these numbers must match the cases in
        // onCreateViewHolder.
        if (position == items.size()) {
            return 2;
        } else if (items.get(position).isSection()) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolderItem) {
            ViewHolderItem item = (ViewHolderItem) holder;
            Status status = items.get(position).getStatus();
            item.tweetView.setStatus(status);
            item.tweetView.setListener(this);
        } else if (holder instanceof ViewHolderLoadingSection) {
            ViewHolderLoadingSection section = (ViewHolderLoadingSection) holder;
            // The loading flag lives on the Item, so it survives recycling of the section view.
            if (items.get(position).isLoading()) {
                section.loadingView.showProgress();
                section.loadingView.setOnClickListener(null);
            } else {
                section.loadingView.showLoadMore();
                // A click listener is attached only when the section binds in the not-loading
                // state; a loading section drops the one an earlier bind attached.
                section.loadingView.setOnClickListener(view -> loadSection(section, view));
            }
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
                TweetItemLoadingSectionView view = (TweetItemLoadingSectionView) inflater.inflate(R.layout.tweet_item_loading_section, parent, false);
                return new ViewHolderLoadingSection(view);
            }
            case 2: {
                ProgressFooterView view = (ProgressFooterView)inflater.inflate(R.layout.progress_footer, parent, false);
                return new ViewHolderFooter(view);
            }
            default: {
                return null;
            }
        }
    }

    private static class ViewHolderItem extends RecyclerView.ViewHolder {
        public TweetItemView tweetView;

        public ViewHolderItem(TweetItemView tweetView) {
            super(tweetView);
            this.tweetView = tweetView;
        }
    }

    private static class ViewHolderLoadingSection extends RecyclerView.ViewHolder {
        public TweetItemLoadingSectionView loadingView;

        public ViewHolderLoadingSection(TweetItemLoadingSectionView loadingView) {
            super(loadingView);
            this.loadingView = loadingView;
        }
    }

    private static class ViewHolderFooter extends RecyclerView.ViewHolder {
        public ProgressFooterView progressView;

        public ViewHolderFooter(ProgressFooterView footer) {
            super(footer);
            this.progressView = footer;
        }
    }

    /**
     * Called from loadSection with the clicked section Item and bounds one below the tweet above
     * and one above the tweet below.
     */
    public interface OnLoadingSectionClickListener {
        void onLoadRequested(Item clickedItem, long maxId, long sinceId);
    }

    /**
     * One row: a section flag plus a status. Readers skip rows whose status is null and recognise
     * sections by the flag alone.
     */
    public static class Item implements Serializable {
        private final boolean section;
        private final Status status;
        /**
         * Only section rows read this, in onBindViewHolder; loadSection sets it to true.
         */
        private boolean loading = false;

        public Item(boolean section, Status status) {
            this.section = section;
            this.status = status;
        }

        public boolean isLoading() {
            return this.loading;
        }

        public boolean isSection() {
            return this.section;
        }

        public void setLoading(boolean loading) {
            this.loading = loading;
        }

        public Status getStatus() {
            return this.status;
        }
    }
}
