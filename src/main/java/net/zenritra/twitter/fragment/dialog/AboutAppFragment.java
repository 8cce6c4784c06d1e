/*
 * Shows a title-less "about" dialog with the app's version text and two actions: closing the
 * dialog and opening the app's store page. show() creates and adds a fresh instance.
 * onCreateDialog builds the themed window. onCreateView then inflates the layout, binds the
 * version view and both click handlers through ButterKnife, and fills in the version text. The
 * handlers are reached only through that binding, so no click arrives before the view is created.
 */
package net.zenritra.twitter.fragment.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import net.zenritra.twitter.R;
import net.zenritra.twitter.utils.Logger;
import net.zenritra.twitter.utils.ThemeUtils;
import net.zenritra.twitter.utils.ads.AdUtils;

public class AboutAppFragment extends AppCompatDialogFragment {
    @BindView(R.id.version_name) TextView versionNameView;

    /**
     * Each call adds a new instance tagged with the class's simple name; no existing dialog is
     * looked up by that tag first, so calling twice shows two dialogs.
     */
    public static void show(FragmentManager fragmentManager) {
        AboutAppFragment fragment = new AboutAppFragment();
        fragment.show(fragmentManager, AboutAppFragment.class.getSimpleName());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AppCompatDialog dialog = new AppCompatDialog(getActivity(), ThemeUtils.getDialogThemeRes(getContext()));
        // The title bar is dropped here because window features can only be requested before the
        // dialog's content is set.
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @OnClick(R.id.close_button)
    void onCloseButtonClick() {
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_about_app, container, false);
        ButterKnife.bind(this, view);

        // With ads enabled the plain version format is chosen, otherwise the ad-free variant;
        // getString then substitutes the version string, such as "1.1.0", into whichever format
        // was picked.
        int resId = AdUtils.isAdsEnabled(getActivity())
                        ? R.string.about_app_format_version
                        : R.string.about_app_format_version_ad_free;

        versionNameView.setText(getString(resId, "1.1.0"));
        return view;
    }

    @OnClick(R.id.about_app_review)
    void openPlayStore() {
        // If no installed app handles the market scheme, startActivity throws
        // ActivityNotFoundException, which is only logged.
        Uri uri = Uri.parse("market://details?id=net.zenritra.twitter");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.log(e);
        }
    }
}
