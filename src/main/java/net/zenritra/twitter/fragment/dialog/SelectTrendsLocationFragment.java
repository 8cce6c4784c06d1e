package net.zenritra.twitter.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import net.zenritra.twitter.R;
import net.zenritra.twitter.network.TwitterAPIClient;
import net.zenritra.twitter.utils.Logger;
import net.zenritra.twitter.utils.ThemeUtils;
import net.zenritra.twitter.utils.prefs.TrendsPrefs;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import twitter4j.Location;

/**
 * Lists the locations the server offers trends for. The chosen one is stored in TrendsPrefs first
 * and then reported to the listener.
 */
public class SelectTrendsLocationFragment extends DialogFragment {

    public interface SelectTrendsLocationListener {
        void onTrendsLocationSelected(int woeid);
    }

    /** Not kept across re-creation; the choice then only reaches TrendsPrefs. */
    private SelectTrendsLocationListener listener;
    private final List<Location> locations = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private Subscription subscription;

    public static SelectTrendsLocationFragment newInstance(SelectTrendsLocationListener listener) {
        final SelectTrendsLocationFragment fragment = new SelectTrendsLocationFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
        subscription = new TwitterAPIClient(getActivity()).getAvailableTrends()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onLocationsLoaded, this::onLocationsError);
        return new AlertDialog.Builder(getActivity(), ThemeUtils.getDialogThemeRes(getContext()))
                .setTitle(R.string.dialog_select_trends_location_title)
                .setAdapter(adapter, this::onLocationSelected)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    private void onLocationSelected(DialogInterface dialog, int which) {
        final Location location = locations.get(which);
        TrendsPrefs.setLocation(getContext(), location.getWoeid(), location.getName());
        if (listener != null) {
            listener.onTrendsLocationSelected(location.getWoeid());
        }
    }

    private void onLocationsLoaded(List<Location> result) {
        locations.clear();
        locations.addAll(result);
        adapter.clear();
        for (Location location : result) {
            adapter.add(location.getName());
        }
    }

    private void onLocationsError(Throwable throwable) {
        Logger.log(throwable);
        Toast.makeText(getContext(), R.string.dialog_select_trends_location_failed, Toast.LENGTH_SHORT).show();
        dismissAllowingStateLoss();
    }
}
