/*
 * Confirms and then deletes a single tweet. The constructor keeps the status and builds the
 * confirmation into a builder, and show() displays a dialog created from that builder. The Delete
 * button goes through confirmDelete to deleteTweet, which calls destroyStatus on a worker thread.
 * On success the listener is told and the shared StatusAdapterManager drops the status by its id.
 * On failure a toast is shown, and both paths end in dismiss().
 */
package net.zenritra.twitter.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import net.zenritra.twitter.R;
import net.zenritra.twitter.utils.ThemeUtils;
import net.zenritra.twitter.utils.TwitterUtils;
import net.zenritra.twitter.utils.manager.StatusAdapterManager;

import twitter4j.TwitterException;

public class DeleteTweetDialog extends AlertDialog {
    private twitter4j.Status status;
    private Builder builder;
    private OnDeletedListener listener;

    public DeleteTweetDialog(Context context, twitter4j.Status status) {
        super(context, ThemeUtils.getDialogThemeRes(context));
        this.status = status;
        builder = new Builder(getContext(), ThemeUtils.getDialogThemeRes(context))
                .setTitle(R.string.dialog_delete_tweet_title)
                .setMessage(R.string.dialog_delete_tweet_message)
                .setPositiveButton(R.string.delete, (di, i) -> confirmDelete(di, i))
                .setNegativeButton(R.string.cancel, null)
                .setCancelable(true);
    }

    private void deleteTweet() {
        // The Boolean result carries only success or failure; the String parameters stay empty
        // because execute() is called with no arguments.
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... strings) {
                try {
                    TwitterUtils.getCurrentTwitter(getContext())
                            .destroyStatus(status.getId());
                    // Reaching here means destroyStatus returned without throwing; any
                    // TwitterException falls through to the false path with no detail kept.
                    return true;
                } catch (TwitterException e) {
                    // Nothing to do
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                // success is never null, since doInBackground returns only true or false, so
                // unboxing it cannot throw.
                if (success) {
                    // Notify Listener
                    if (listener != null) {
                        listener.onDeleted();
                    }

                    // Update StatusAdapter
                    StatusAdapterManager.getInstance().removeStatus(status.getId());
                } else {
                    Toast.makeText(getContext(), getContext().getString(R.string.error_delete_tweet_failed), Toast.LENGTH_SHORT).show();
                }

                // Unlike the list dialogs, dismiss runs after a failure as well as after a
                // success.
                dismiss();
            }
        }.execute();
    }

    /**
     * The dialog and the button index are not used; every confirmation starts a new delete
     * request.
     */
    private void confirmDelete(DialogInterface dialog, int which) {
        deleteTweet();
    }

    public void setOnDeletedListener(OnDeletedListener listener) {
        this.listener = listener;
    }

    /**
     * Shows a dialog created from the builder instead of this one.
     */
    @Override
    public void show() {
        builder.create().show();
    }

    public interface OnDeletedListener {
        void onDeleted();
    }
}
