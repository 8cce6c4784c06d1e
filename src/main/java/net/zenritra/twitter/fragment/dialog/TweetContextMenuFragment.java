package net.zenritra.twitter.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import net.zenritra.twitter.R;
import net.zenritra.twitter.TweetListActivity;
import net.zenritra.twitter.utils.ThemeUtils;

import twitter4j.Status;

/**
 * Menu shown on a long tap on a reply. Its one item opens the conversation the reply belongs to.
 */
public class TweetContextMenuFragment extends DialogFragment {

    /**
     * The status travels in the arguments, so it survives re-creation.
     */
    public static TweetContextMenuFragment newInstance(Status status) {
        TweetContextMenuFragment fragment = new TweetContextMenuFragment();
        Bundle args = new Bundle();
        args.putSerializable("status", status);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Status status = (Status) getArguments().getSerializable("status");
        CharSequence[] items = {getString(R.string.tweet_conversation)};
        return new AlertDialog.Builder(getActivity(), ThemeUtils.getDialogThemeRes(getContext()))
                .setItems(items, (dialog, which) ->
                        startActivity(TweetListActivity.newConversationIntent(getActivity(), status.getId())))
                .create();
    }
}
