/*
 * Lists Twitter user lists followed by one blank spacer row. getItemCount returns the list count
 * plus one, and getItemViewType types the slot at index size() as the spacer. Each list row shows
 * the owner's avatar via Glide, the list name, and "by @" plus the owner's screen name. Tapping
 * the row opens ListDetailsActivity for that list; tapping the account button opens
 * UserDetailsActivity for its owner. addList appends to the list, and getListCount reports the
 * count without the spacer.
 */
package net.zenritra.twitter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import net.zenritra.twitter.ListDetailsActivity;
import net.zenritra.twitter.R;
import net.zenritra.twitter.UserDetailsActivity;
import net.zenritra.twitter.utils.DeviceUtils;

import twitter4j.UserList;

public class ListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    final private Context context;
    private final LayoutInflater inflater;
    private final List<UserList> userLists;

    public ListAdapter(Context context) {
        // Starts with an empty, growable list so addList can append to it.
        this(context, new ArrayList<>());
    }

    /**
     * Keeps the caller's list instance, so items the caller adds directly need their own notify
     * call.
     */
    public ListAdapter(Context context, List<UserList> lists) {
        this.context = context;
        inflater = LayoutInflater.from(context);

        userLists = lists;

    }

    public void addList(UserList userList) {
        userLists.add(userList);
        // With 3 lists, the new one lands at index 3 and is reported there. The spacer moves to
        // index 4.
        notifyItemInserted(userLists.size() - 1);
    }

    public int getListCount() {
        return userLists.size();
    }

    @Override
    public int getItemCount() {
        // The extra row is the spacer, so even an empty adapter reports one row.
        return userLists.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= userLists.size()) {
            // Two sentinel values distinguish the types: MIN_VALUE + 1 is the spacer and MIN_VALUE
            // is a list row. onCreateViewHolder switches on these same values.
            return Integer.MIN_VALUE + 1;
        }
        return Integer.MIN_VALUE;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;
            UserList userList = userLists.get(i);

            Glide.with(context)
                    .load(userList.getUser().getBiggerProfileImageURL())
                    .dontAnimate()
                    .into(itemViewHolder.accountIcon);

            itemViewHolder.nameText.setText(userList.getName());
            itemViewHolder.subheadText.setText("by @" + userList.getUser().getScreenName());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;

        // Density converts the spacer height from dp to pixels.
        float density = DeviceUtils.getDensity(context);

        switch (viewType) {
            case Integer.MIN_VALUE:
                view = inflater.inflate(R.layout.list_item_list, viewGroup, false);
                return new ItemViewHolder(view);
            case Integer.MIN_VALUE + 1:
                view = new View(context);
                // 88 dp scaled by density; at density 2.0 the spacer is 176 pixels tall.
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) (88 * density)
                );
                view.setLayoutParams(params);
                return new ViewHolderFooter(view);
        }

        // Reached only for a view type neither case handles.
        return null;
    }

    public class ViewHolderFooter extends RecyclerView.ViewHolder {
        public ViewHolderFooter(View itemView) {
            super(itemView);
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View listItemContainer;
        private View accountButton;
        public TextView nameText, subheadText;
        public ImageView accountIcon;

        public ItemViewHolder(View itemView) {
            super(itemView);

            // The row container and the account button share this holder as their click listener.
            // onClick tells them apart by view id.
            listItemContainer = itemView.findViewById(R.id.itemList);
            listItemContainer.setOnClickListener(this);

            accountButton = itemView.findViewById(R.id.btnAccount);
            accountButton.setOnClickListener(this);

            accountIcon = (ImageView) itemView.findViewById(R.id.account_icon);
            nameText = (TextView) itemView.findViewById(R.id.txtName);
            subheadText = (TextView) itemView.findViewById(R.id.txtSubhead);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btnAccount:
                    // getAdapterPosition gives the holder's current index, which selects the list
                    // whose owner is opened.
                    context.startActivity(UserDetailsActivity.createIntentForUser(context, userLists.get(getAdapterPosition()).getUser()));
                    break;
                case R.id.itemList:
                    context.startActivity(ListDetailsActivity.createIntent(context, userLists.get(getAdapterPosition())));
                    break;
            }
        }
    }
}
