/*
 * Asks the user to confirm deleting a user list and, when they confirm, deletes it through
 * twitter4j off the main thread. The constructor puts the confirmation into a builder, and show()
 * displays a dialog created from that builder. The Delete button starts deleteList, whose result
 * either notifies the registered listener or shows a failure toast.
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

public class DeleteListDialog extends AlertDialog {
    /**
     * Optional and may stay null, in which case a successful deletion only dismisses.
     */
    private OnListDeletedListener listener;
    private Builder builder;

    public DeleteListDialog(Context context, UserList userList) {
        super(context, ThemeUtils.getDialogThemeRes(context));
        // The button lambda captures userList, so the list to delete is fixed here; Cancel gets a
        // null listener, so it only closes the dialog.
        builder = new Builder(getContext(), ThemeUtils.getDialogThemeRes(context))
                .setTitle(R.string.lists_dialog_delete_list_title)
                .setMessage(R.string.lists_dialog_delete_list_message)
                .setPositiveButton(R.string.delete, (di, i) -> deleteList(userList, di, i))
                .setNegativeButton(R.string.cancel, null)
                .setCancelable(true);
    }

    private void deleteList(UserList list, DialogInterface di, int id) {
        // doInBackground runs the network call on a worker thread and onPostExecute runs back on
        // the main thread, so the listener and the toast are only touched on the main thread.
        AsyncTask<Void, Void, UserList> task = new AsyncTask<Void, Void, UserList>() {
            @Override
            protected UserList doInBackground(Void... params) {
                try {
                    Twitter twitter = TwitterUtils.getCurrentTwitter(getContext());
                    return twitter.destroyUserList(list.getId());
                } catch (TwitterException e) {
                    e.printStackTrace();
                }

                // Null is the failure signal that onPostExecute reads; a TwitterException is
                // printed and turned into this null.
                return null;
            }

            @Override
            protected void onPostExecute(UserList list) {
                if (list != null) {
                    if (listener != null) {
                        listener.onListDeleted();
                    }

                    dismiss();
                } else {
                    // On failure the dialog is not dismissed, and the toast reuses the lists
                    // save-failure string.
                    Toast.makeText(getContext(),
                            getContext().getResources().getString(R.string.lists_failed_to_save),
                            Toast.LENGTH_SHORT).show();
                }
            }
        };

        task.execute();
    }

    public void setOnListDeletedListener(OnListDeletedListener listener) {
        this.listener = listener;
    }

    /**
     * Shows a dialog created from the builder instead of this one.
     */
    @Override
    public void show() {
        builder.create().show();
    }

    public interface OnListDeletedListener {
        void onListDeleted();
    }
}
