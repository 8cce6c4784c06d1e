/*
 * Lays out trends as a location header row at position 0, one row per Trend, then a blank
 * fixed-height footer, and forwards header and trend taps to TrendsListAdapterListener. Trend i
 * sits at row i+1; the trends list is shared with the caller and read on each call, so its size
 * sets where the footer lands.
 */
package net.zenritra.twitter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.zenritra.twitter.R;
import net.zenritra.twitter.utils.DeviceUtils;
import net.zenritra.twitter.utils.prefs.TrendsPrefs;

import twitter4j.Trend;

public class TrendsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These keys only need to differ from one another; getItemViewType returns them and
     * onCreateViewHolder switches on them.
     */
    private static final int TYPE_ITEM_TREND = 0x80000000;
    private static final int TYPE_ITEM_TREND_LOCATIONS = 0x80000001;
    private static final int TYPE_FOOTER_TREND = 0x80000002;

    private final Context context;
    private final LayoutInflater inflater;
    private final ArrayList<Trend> trends;
    private final TrendsListAdapterListener listener;

    public TrendsAdapter(Context context, ArrayList<Trend> trends, TrendsListAdapterListener listener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.trends = trends;
        this.listener = listener;
    }

    private void onTrendClicked(Trend trend, View v) {
        listener.onTrendSelected(trend);
    }

    private void onLocationsClicked(View v) {
        listener.onLocationsSelected();
    }

    @Override
    public int getItemCount() {
        // Header and footer are always present, so an empty trends list still gives 2 rows.
        return trends.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 trends, row 0 is the header, rows 1 to 3 are trends and row 4 is the footer.
        if (position == 0) {
            return TYPE_ITEM_TREND_LOCATIONS;
        } else if (position == trends.size() + 1) {
            return TYPE_FOOTER_TREND;
        } else {
            return TYPE_ITEM_TREND;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders match neither branch and have nothing to bind.
        if (holder instanceof ViewHolderItem) {
            // Shifts past the header row.
            Trend trend = trends.get(position - 1);

            ViewHolderItem item = (ViewHolderItem) holder;
            item.nameView.setText(trend.getName());
            item.itemView.setTag(trend);
            // The listener is replaced on each bind, so a recycled row reports the trend it now
            // shows.
            item.itemView.setOnClickListener(view -> onTrendClicked(trend, view));
        } else if (holder instanceof ViewHolderLocations) {
            ViewHolderLocations locations = (ViewHolderLocations) holder;
            // The location name is read from TrendsPrefs on each bind, so notifying row 0
            // refreshes it.
            locations.valueView.setText(TrendsPrefs.getLocationName(context));
            locations.itemView.setOnClickListener(view -> onLocationsClicked(view));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        float density = DeviceUtils.getDensity(context);
        switch (viewType) {
            case TYPE_ITEM_TREND: {
                View view = inflater.inflate(R.layout.list_item_trend, parent, false);
                return new ViewHolderItem(view);
            }
            case TYPE_ITEM_TREND_LOCATIONS: {
                View view = inflater.inflate(R.layout.list_item_trand_locations, parent, false);
                return new ViewHolderLocations(view);
            }
            case TYPE_FOOTER_TREND: {
                View view = new View(context);
                // Height is 88 times the value from DeviceUtils.getDensity, in pixels; for 2.0 the
                // footer is 176 pixels tall.
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (88 * density)));
                return new ViewHolderFooter(view);
            }
            default: {
                return null;
            }
        }
    }

    public interface TrendsListAdapterListener {
        void onTrendSelected(Trend trend);
        void onLocationsSelected();
    }

    private static class ViewHolderFooter extends RecyclerView.ViewHolder {
        public ViewHolderFooter(View v) {
            super(v);
        }
    }

    private static class ViewHolderLocations extends RecyclerView.ViewHolder {
        public final TextView valueView;

        public ViewHolderLocations(View v) {
            super(v);
            valueView = (TextView) v.findViewById(R.id.txtTrendLocationsValue);
        }
    }

    private static class ViewHolderItem extends RecyclerView.ViewHolder {
        public final TextView nameView;

        public ViewHolderItem(View v) {
            super(v);
            nameView = (TextView) v.findViewById(R.id.trend_name);
        }
    }
}
