/*
 * Shows a title-less dialog offering to add an account. The add entry starts the OAuth activity,
 * and the cancel button dismisses the dialog. ButterKnife wires only clicks here, with no fields
 * bound, in onCreateView.
 */
package net.zenritra.twitter.fragment.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;

import butterknife.ButterKnife;
import butterknife.OnClick;

import net.zenritra.twitter.R;
import net.zenritra.twitter.TwitterOAuthActivity;
import net.zenritra.twitter.utils.ThemeUtils;

public class AddAccountFragment extends AppCompatDialogFragment {
    /**
     * Each call adds a new instance under the class's simple name without checking for one already
     * shown.
     */
    public static void show(FragmentManager fm) {
        AddAccountFragment fragment = new AddAccountFragment();
        fragment.show(fm, AddAccountFragment.class.getSimpleName());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AppCompatDialog dialog = new AppCompatDialog(getActivity(), ThemeUtils.getDialogThemeRes(getContext()));
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @OnClick(R.id.navigation_add_account)
    void onAddAccountClick() {
        // An explicit intent starts the OAuth activity; the dialog is not dismissed, so it is
        // still showing when the user returns, and only cancel closes it.
        startActivity(new Intent(getContext(), TwitterOAuthActivity.class));
    }

    @OnClick(R.id.cancel_button)
    void onCancelButtonClick() {
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_add_account, container, false);
        ButterKnife.bind(this, view);

        return view;
    }
}
