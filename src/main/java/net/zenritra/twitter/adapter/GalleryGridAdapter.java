/*
 * Shows image URIs in a grid, preceded by two fixed cells: position 0 is a camera cell, position 1
 * is an other-app cell, and each later position is one URI. Adapter positions map to URI indexes
 * by subtracting 2, both when binding and in the index passed to the item listener. Clicks are
 * forwarded to an optional GalleryItemListener set through setListener. Images are loaded with
 * Glide and center-cropped.
 */
package net.zenritra.twitter.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import net.zenritra.twitter.R;

public class GalleryGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater inflater;
    private final ArrayList<Uri> uris;

    /**
     * The two header types must keep matching positions 0 and 1 in getItemViewType.
     */
    private static final int VIEW_TYPE_CAMERA = 0;
    private static final int VIEW_TYPE_OTHER_APP = 1;
    private static final int VIEW_TYPE_ITEM = 2;

    /**
     * May be null; clicks are then ignored.
     */
    private GalleryItemListener listener;

    public interface GalleryItemListener {
        void onCameraClicked();
        void onOtherAppClicked();
        void onItemClicked(View v, int position);
    }

    public GalleryGridAdapter(Context context, ArrayList<Uri> uris) {
        super();
        inflater = LayoutInflater.from(context);
        this.uris = uris;
    }

    public void setListener(GalleryItemListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        View view;
        switch (viewType) {
            case VIEW_TYPE_ITEM:
                view = inflater.inflate(R.layout.grid_item_gallery, parent, false);
                holder = new ViewHolderItem(view);
                break;
            case VIEW_TYPE_CAMERA:
                view = inflater.inflate(R.layout.grid_item_gallery_camera, parent, false);
                // Header clicks are wired once at creation, because onBindViewHolder does nothing
                // for header positions.
                view.setOnClickListener(v -> onCameraClick(v));
                holder = new ViewHolderHeader(view);
                break;
            case VIEW_TYPE_OTHER_APP:
                view = inflater.inflate(R.layout.grid_item_gallery_other_app, parent, false);
                view.setOnClickListener(v -> onOtherAppClick(v));
                holder = new ViewHolderHeader(view);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header cells have no data to bind.
        if (position == 0 || position == 1) {
            // do nothing
        } else {
            // For example, adapter position 5 maps to URI index 3, and the listener also receives
            // 3, not 5.
            final int itemPosition = position - 2;
            ViewHolderItem viewHolder = (ViewHolderItem) holder;
            viewHolder.loadImage(uris.get(itemPosition));
            // The click handler is replaced on every bind, so a recycled holder reports its
            // current index.
            viewHolder.getView().setOnClickListener(v -> onItemClick(itemPosition, v));
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return VIEW_TYPE_CAMERA;
        } else if (position == 1) {
            return VIEW_TYPE_OTHER_APP;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        // Always two more than the URI count, so an empty list still shows the camera and
        // other-app cells.
        return uris.size() + 2;
    }

    private void onItemClick(int position, View view) {
        if (listener != null) {
            listener.onItemClicked(view, position);
        }
    }

    private void onCameraClick(View view) {
        if (listener != null) {
            listener.onCameraClicked();
        }
    }

    private void onOtherAppClick(View view) {
        if (listener != null) {
            listener.onOtherAppClicked();
        }
    }

    public static class ViewHolderItem extends RecyclerView.ViewHolder {
        @BindView(R.id.image) ImageView imageView;

        private Context context;
        private View view;

        public ViewHolderItem(View view) {
            super(view);

            ButterKnife.bind(this, view);
            // The item view's context is kept for Glide requests.
            context = view.getContext();
            this.view = view;
        }

        public View getView() {
            return view;
        }

        public void loadImage(Uri uri) {
            Glide.with(context)
                    .load(uri)
                    .centerCrop()
                    .into(imageView);
        }
    }

    private static class ViewHolderHeader extends RecyclerView.ViewHolder {

        public ViewHolderHeader(View view) {
            super(view);
        }
    }
}
