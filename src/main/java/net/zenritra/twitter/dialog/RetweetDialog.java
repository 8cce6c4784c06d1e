/*
 * Offers a retweet or an undo for one status, chosen in the constructor from status.isRetweeted(),
 * plus a neutral button that opens the compose screen with a link to the status. The positive
 * button checks isRetweeted again on the same status object and runs retweet or undoRetweet as an
 * AsyncTask. Each one fetches the status again with showStatus after the change, then passes it to
 * the listener and to the shared StatusAdapterManager, or shows a toast on failure. undoRetweet
 * keeps the id it destroyed in retweetId so that onPostExecute can remove that entry.
 */
package net.zenritra.twitter.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import net.zenritra.twitter.R;
import net.zenritra.twitter.TweetActivity;
import net.zenritra.twitter.utils.Logger;
import net.zenritra.twitter.utils.ThemeUtils;
import net.zenritra.twitter.utils.TwitterUtils;
import net.zenritra.twitter.utils.manager.StatusAdapterManager;

import twitter4j.TwitterException;

public class RetweetDialog extends AlertDialog {
    private twitter4j.Status status;
    private Builder builder;
    /**
     * Field initializers run right after the super constructor call, so getContext() is already
     * valid here, and the constructor body can read strings from this field.
     */
    private Resources resources = getContext().getResources();
    private OnRetweetedListener listener;
    /**
     * undoRetweet sets this on the worker thread and reads it in onPostExecute; AsyncTask runs
     * doInBackground before onPostExecute, so the value read there is the id that was just
     * destroyed.
     */
    long retweetId = -1;

    public RetweetDialog(Context context, twitter4j.Status status) {
        super(context, ThemeUtils.getDialogThemeRes(context));
        this.status = status;
        String title,
                message,
                positiveButton,
                neutralButton = resources.getString(R.string.dialog_retweet_neutral_button);

        // The title, message and positive label are fixed here; if isRetweeted later changes on
        // the same status object, the labels stay the same but onPositiveClick follows the new
        // value.
        if (status.isRetweeted()) {
            title = resources.getString(R.string.dialog_undo_retweet_title);
            message = resources.getString(R.string.dialog_undo_retweet_message);
            positiveButton = resources.getString(R.string.undo);
        } else {
            title = resources.getString(R.string.dialog_retweet_title);
            message = resources.getString(R.string.dialog_retweet_message);
            positiveButton = resources.getString(R.string.dialog_retweet_positive_button);
        }

        builder = new Builder(getContext(), ThemeUtils.getDialogThemeRes(context))
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButton, (di, i) -> onPositiveClick(di, i))
                .setNeutralButton(neutralButton, (di, i) -> onNeutralClick(di, i))
                .setNegativeButton(R.string.cancel, null)
                .setCancelable(true);
    }

    private void onPositiveClick(DialogInterface di, int i) {
        if (status.isRetweeted()) {
            undoRetweet();
        } else {
            retweet();
        }
    }

    private void onNeutralClick(DialogInterface di, int i) {
        // The text starts with a space and holds a link built from the author's screen name and
        // the status id; createTextIntentWithCursor gets true as its third argument.
        String text = " http://twitter.com/" + status.getUser().getScreenName() + "/status/" + status.getId();
        Intent tweetIntent = TweetActivity.createTextIntentWithCursor(getContext(), text, true);
        getContext().startActivity(tweetIntent);
    }

    private void retweet() {
        new AsyncTask<String, Void, twitter4j.Status>() {
            @Override
            protected twitter4j.Status doInBackground(String... strings) {
                try {
                    // The result of retweetStatus is ignored, and the status is fetched again so
                    // that the listener and the adapter get a fresh copy.
                    TwitterUtils.getCurrentTwitter(getContext())
                            .retweetStatus(status.getId());
                    return TwitterUtils.getCurrentTwitter(getContext()).showStatus(
                            status.getId());
                } catch (TwitterException e) {
                    Logger.log(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(twitter4j.Status status) {
                if (status != null) {
                    if (listener != null) {
                        listener.onRetweeted(status);
                    }

                    StatusAdapterManager.getInstance().updateStatus(status);
                } else {
                    Toast.makeText(getContext(), resources.getString(R.string.error_retweet_failed), Toast.LENGTH_SHORT).show();
                }

                dismiss();
            }
        }.execute();
    }

    private void undoRetweet() {
        new AsyncTask<String, Void, twitter4j.Status>() {
            @Override
            protected twitter4j.Status doInBackground(String... strings) {
                try {
                    // Starts as the status id itself, which is the id destroyed when the status
                    // is the current user's own retweet.
                    retweetId = status.getId();

                    // Any other tweet, the user's own original too: find the current user's retweet of it
                    if (!status.isRetweet() || status.getUser().getId() != TwitterUtils.getCurrentAccessToken(getContext()).getUserId()) {
                        retweetId = status.getCurrentUserRetweetId();

                        // Example: for someone else's retweet S of an original O whose object
                        // holds no current-user retweet id, the field read gives -1, so O is
                        // fetched fresh and its current-user retweet id is used instead; for a
                        // status that is not a retweet and reads -1, nothing more is tried.
                        if (retweetId == -1 && status.isRetweet()) {
                            retweetId = TwitterUtils.getCurrentTwitter(getContext())
                                    .showStatus(status.getRetweetedStatus().getId())
                                    .getCurrentUserRetweetId();
                        }
                    }

                    // Example: for the user's own retweet R of an original O, the block above was
                    // skipped, so R itself is destroyed.
                    TwitterUtils.getCurrentTwitter(getContext()).destroyStatus(retweetId);

                    // This repeats the earlier test with the opposite result: after the user's own
                    // retweet R is deleted, the original O is fetched instead of R; in every other
                    // case the status itself is fetched again.
                    if (status.isRetweet() && status.getUser().getId() == TwitterUtils.getCurrentAccessToken(getContext()).getUserId()) {
                        return TwitterUtils.getCurrentTwitter(getContext()).showStatus(
                                status.getRetweetedStatus().getId());
                    } else {
                        return TwitterUtils.getCurrentTwitter(getContext()).showStatus(
                                status.getId());
                    }
                } catch (TwitterException e) {
                    Logger.log(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(twitter4j.Status status) {
                if (status != null) {
                    if (listener != null) {
                        listener.onRetweetUndone(status);
                    }

                    // Removes the entry for the destroyed retweet id first, then replaces the
                    // remaining copy with the fetched status.
                    StatusAdapterManager.getInstance().removeStatus(retweetId);
                    StatusAdapterManager.getInstance().updateStatus(status);
                } else {
                    Toast.makeText(getContext(), resources.getString(R.string.error_undo_retweet_failed), Toast.LENGTH_SHORT).show();
                }

                dismiss();
            }
        }.execute();
    }

    /**
     * Shows a dialog created from the builder instead of this one.
     */
    @Override
    public void show() {
        builder.create().show();
    }

    /**
     * Both callbacks run on the main thread with the freshly fetched status; onRetweetUndone gets
     * the original when the undone item was the user's own retweet.
     */
    public interface OnRetweetedListener {
        void onRetweeted(twitter4j.Status status);
        void onRetweetUndone(twitter4j.Status status);
    }
}
