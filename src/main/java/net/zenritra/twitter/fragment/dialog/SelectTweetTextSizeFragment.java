package net.zenritra.twitter.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import net.zenritra.twitter.R;
import net.zenritra.twitter.utils.ThemeUtils;
import net.zenritra.twitter.utils.prefs.SettingPrefs;

/**
 * Lets the user pick the tweet text size. The choice is stored in SettingPrefs and then reported
 * to the host activity, which must implement SelectTweetTextSizeListener.
 */
public class SelectTweetTextSizeFragment extends DialogFragment {
    /** Text sizes in sp, in the order of LABELS. */
    private static final int[] SIZES = {12, 13, 14, 16, 18};
    private static final int[] LABELS = {
            R.string.settings_view_tweet_text_size_extra_small,
            R.string.settings_view_tweet_text_size_small,
            R.string.settings_view_tweet_text_size_medium,
            R.string.settings_view_tweet_text_size_large,
            R.string.settings_view_tweet_text_size_extra_large
    };

    public interface SelectTweetTextSizeListener {
        void onTweetTextSizeSelected(int size);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final CharSequence[] labels = new CharSequence[LABELS.length];
        int checked = -1;
        final int current = SettingPrefs.getTweetTextSize(getContext());
        for (int i = 0; i < SIZES.length; i++) {
            labels[i] = getString(LABELS[i]);
            if (SIZES[i] == current) {
                checked = i;
            }
        }
        return new AlertDialog.Builder(getActivity(), ThemeUtils.getDialogThemeRes(getContext()))
                .setTitle(R.string.dialog_select_tweet_text_size_title)
                .setSingleChoiceItems(labels, checked, this::onSizeSelected)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private void onSizeSelected(DialogInterface dialog, int which) {
        SettingPrefs.setTweetTextSize(getContext(), SIZES[which]);
        ((SelectTweetTextSizeListener) getActivity()).onTweetTextSizeSelected(SIZES[which]);
        dismiss();
    }
}
