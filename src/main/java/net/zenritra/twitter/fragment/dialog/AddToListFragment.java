/*
 * Lets the user pick one of the current account's lists and adds a given user to it. newInstance
 * stores the user id in the arguments, and onCreateView reads it and starts a background load of
 * the account's lists. The result shows either a failure or empty message, or one clickable row
 * per list. Clicking a row starts a second task that adds the user as a member, toasts the outcome
 * and dismisses. Only the load task is kept, so onDestroyView can cancel it.
 */
package net.zenritra.twitter.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.List;

import net.zenritra.twitter.R;
import net.zenritra.twitter.utils.ThemeUtils;
import net.zenritra.twitter.utils.TwitterUtils;

import twitter4j.ResponseList;
import twitter4j.TwitterException;
import twitter4j.UserList;
import twitter4j.api.ListsResources;

public class AddToListFragment extends AppCompatDialogFragment {
    @BindView(R.id.list_container) View listContainer;
    @BindView(R.id.list) LinearLayout listLayout;
    @BindView(R.id.progress_bar) ProgressBar progressBar;
    @BindView(R.id.txtFailed) TextView failedView;
    @BindView(R.id.lineBtn) View lineButton;
    @BindView(R.id.spaceBottom) View spaceBottom;
    @BindView(R.id.cancel_button) Button cancelButton;

    private AsyncTask<Void, Void, ResponseList<UserList>> loadListsTask;

    /**
     * Holds -1 until onCreateView copies the argument in; rows, and so the add task, exist only
     * after that point.
     */
    private long userId = -1;

    public static AddToListFragment newInstance(long userId) {
        AddToListFragment fragment = new AddToListFragment();

        Bundle args = new Bundle();
        args.putLong("user_id", userId);
        fragment.setArguments(args);
        return fragment;
    }

    private void populateLists(List<UserList> userLists) {
        progressBar.setVisibility(View.GONE);
        listContainer.setVisibility(View.VISIBLE);

        // Each row is inflated without a parent, then appended to listLayout in the order the API
        // returned the lists.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (final UserList userList : userLists) {
            View view = inflater.inflate(R.layout.list_item_dialog_single_line, null);
            TextView listNameView = (TextView) view.findViewById(android.R.id.text1);
            listNameView.setText(userList.getName());
            // The id is captured per iteration, so each row's click adds the user to its own list.
            final long listId = userList.getId();
            view.setOnClickListener(clickedView -> addUserToList(listId, clickedView));

            listLayout.addView(view);
        }
    }

    private void addUserToList(final long listId, View view) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    // Runs on a worker thread as the current account; only TwitterException is
                    // turned into a false result.
                    TwitterUtils.getCurrentTwitter(getContext()).createUserListMember(listId, userId);
                    return true;
                } catch (TwitterException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean success) {
                // The dialog may have been closed while the request ran; then nothing is shown.
                if (!isAdded()) return;
                if (success) {
                    Toast.makeText(getContext(), R.string.user_details_added_in_list, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), R.string.user_details_failed_to_add_to_list, Toast.LENGTH_SHORT).show();
                }

                // The dialog closes after either outcome, so at most one add is made per dialog.
                dismiss();
            }
        }.execute();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AppCompatDialog dialog = new AppCompatDialog(getActivity(), ThemeUtils.getDialogThemeRes(getContext()));
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @OnClick(R.id.cancel_button)
    public void onCancelButtonClick() {
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_add_to_list, container, false);
        ButterKnife.bind(this, view);

        // getArguments() must be non-null, which holds for instances made through newInstance.
        this.userId = getArguments().getLong("user_id");

        loadListsTask = new AsyncTask<Void, Void, ResponseList<UserList>>() {
            @Override
            protected ResponseList<UserList> doInBackground(Void... voids) {
                ListsResources twitter = TwitterUtils.getCurrentTwitter(getContext());
                try {
                    // Uses the user id from the current access token, so the signed-in account's
                    // lists are loaded; a TwitterException yields null.
                    return twitter.getUserLists(TwitterUtils.getCurrentAccessToken(getContext()).getUserId());
                } catch (TwitterException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(ResponseList<UserList> userLists) {
                // A null result means the request failed and an empty one means the account has no
                // lists. In both cases the progress bar is hidden and the cancel button is
                // relabelled to close; any other result becomes rows.
                if (userLists == null || userLists.isEmpty()) {
                    progressBar.setVisibility(View.GONE);

                    // a null result means the request failed; keep the default failure text
                    if (userLists != null && userLists.isEmpty()) {
                        failedView.setText(R.string.error_no_lists);
                    }

                    failedView.setVisibility(View.VISIBLE);
                    cancelButton.setText(R.string.close);
                } else {
                    // The separator line is shown and the bottom spacer hidden only when rows will
                    // appear below it.
                    lineButton.setVisibility(View.VISIBLE);
                    spaceBottom.setVisibility(View.GONE);
                    populateLists(userLists);
                }
            }
        };
        loadListsTask.execute();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadListsTask != null) {
            // A cancelled AsyncTask skips onPostExecute, so a late load result never touches views
            // of a destroyed layout.
            loadListsTask.cancel(true);
        }
    }
}
