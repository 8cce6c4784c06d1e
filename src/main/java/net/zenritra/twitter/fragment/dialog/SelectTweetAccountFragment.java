package net.zenritra.twitter.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import net.zenritra.twitter.R;
import net.zenritra.twitter.utils.ThemeUtils;
import net.zenritra.twitter.utils.TwitterUtils;

/**
 * Dialog that lists the stored accounts by screen name, with the one at "current_index" checked.
 * A tap reports that account's index to the host and closes the dialog.
 */
public class SelectTweetAccountFragment extends AppCompatDialogFragment {

    public interface OnSelectAccountListener {
        void onAccountSelected(int index);
    }

    private OnSelectAccountListener listener;

    public static SelectTweetAccountFragment newInstance(int currentIndex) {
        SelectTweetAccountFragment fragment = new SelectTweetAccountFragment();

        Bundle args = new Bundle();
        args.putInt("current_index", currentIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (OnSelectAccountListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Context must implement OnSelectAccountListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();
        // Row i is account i, so the checked row and the reported index match the stored order.
        String[] screenNames = new String[TwitterUtils.getAccountCount(context)];
        for (int i = 0; i < screenNames.length; i++) {
            screenNames[i] = getString(R.string.screen_name_format,
                    TwitterUtils.getAccessToken(context, i).getScreenName());
        }

        return new AlertDialog.Builder(context, ThemeUtils.getDialogThemeRes(context))
                .setTitle(R.string.select_tweet_account_title)
                .setSingleChoiceItems(screenNames, getArguments().getInt("current_index"),
                        this::onAccountClick)
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    private void onAccountClick(DialogInterface dialog, int which) {
        listener.onAccountSelected(which);
        dismiss();
    }
}
