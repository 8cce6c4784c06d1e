/*
 * Shows a single modal, indeterminate progress dialog under the tag "loading", replacing any
 * earlier one. showProgress first commits a removal of the tagged fragment, then shows a new
 * instance carrying the message in its arguments. Callers close it with dismissExisting. The
 * dialog ignores back presses and outside touches, so it stays until removed.
 */
package net.zenritra.twitter.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import net.zenritra.twitter.dialog.AppCompatProgressDialog;
import net.zenritra.twitter.utils.ThemeUtils;

public class ProgressDialogFragment extends DialogFragment {

    public static void dismissExisting(FragmentManager fm) {
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("loading");
        if (prev != null) {
            ft.remove(prev);
        }
        // The commit happens even when no tagged fragment was found, as an empty transaction.
        ft.commit();
    }

    private static ProgressDialogFragment newInstance(String message) {
        ProgressDialogFragment frag = new ProgressDialogFragment();

        Bundle args = new Bundle();
        args.putString("message", message);
        frag.setArguments(args);

        return frag;
    }

    public static void showProgress(FragmentManager fm, String message) {
        // Removing first keeps at most one "loading" dialog per manager when showProgress is
        // called repeatedly.
        dismissExisting(fm);

        ProgressDialogFragment frag = ProgressDialogFragment.newInstance(message);
        frag.show(fm, "loading");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AppCompatProgressDialog dialog = new AppCompatProgressDialog(getActivity(), ThemeUtils.getDialogThemeRes(getContext()));
        dialog.setMessage(getArguments().getString("message"));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
