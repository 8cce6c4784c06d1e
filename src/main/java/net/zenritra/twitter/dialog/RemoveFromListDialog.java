/*
 * Confirms removing one user from one list, both given by id, and then removes them. The
 * constructor builds the confirmation into a builder, show() displays a dialog created from it,
 * and the Remove button starts removeFromList, which calls destroyUserListMember on a worker
 * thread. A non-null returned list counts as success: the listener is notified and dismiss() runs.
 * A null result, which comes from a caught TwitterException, shows a toast instead.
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

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.UserList;

public class RemoveFromListDialog extends AlertDialog {
    private Builder builder;
    private OnRemovedFromListListener listener;

    public RemoveFromListDialog(Context context, long listId, long userId) {
        super(context, ThemeUtils.getDialogThemeRes(context));
        // The button lambda captures listId and userId, so both are fixed when the dialog is
        // built.
        builder = new Builder(getContext(), ThemeUtils.getDialogThemeRes(context))
                .setTitle(R.string.lists_dialog_removed_from_list_title)
                .setMessage(R.string.lists_dialog_removed_from_list_message)
                .setPositiveButton(R.string.remove, (di, i) -> removeFromList(listId, userId, di, i))
                .setNegativeButton(R.string.cancel, null)
                .setCancelable(true);
    }

    private void removeFromList(long listId, long userId, DialogInterface di, int id) {
        AsyncTask<Void, Void, UserList> task = new AsyncTask<Void, Void, UserList>() {
            @Override
            protected UserList doInBackground(Void... params) {
                try {
                    Twitter twitter = TwitterUtils.getCurrentTwitter(getContext());
                    // The returned UserList serves only as a success marker; its contents are
                    // never read.
                    return twitter.destroyUserListMember(listId, userId);
                } catch (TwitterException e) {
                    e.printStackTrace();
                }

                // Null signals failure to onPostExecute.
                return null;
            }

            @Override
            protected void onPostExecute(UserList list) {
                if (list != null) {
                    if (listener != null) {
                        listener.onRemovedFromList();
                    }

                    dismiss();
                } else {
                    // Failure leaves the dialog undismissed and reuses the lists save-failure
                    // message.
                    Toast.makeText(getContext(),
                            getContext().getResources().getString(R.string.lists_failed_to_save),
                            Toast.LENGTH_SHORT).show();
                }
            }
        };

        task.execute();
    }

    public void setOnRemovedFromListListener(OnRemovedFromListListener listener) {
        this.listener = listener;
    }

    /**
     * Shows a dialog created from the builder instead of this one.
     */
    @Override
    public void show() {
        builder.create().show();
    }


    /**
     * Registered through setOnRemovedFromListListener and called on the main thread after a
     * successful removal.
     */
    public interface OnRemovedFromListListener {
        public void onRemovedFromList();
    }
}
