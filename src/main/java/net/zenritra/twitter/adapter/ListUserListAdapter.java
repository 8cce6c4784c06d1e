/*
 * Shows a list's members, each with avatar, verified and protected badges, name, "@" screen name,
 * and a delete button that appears only when showDeleteButton is set. Tapping a member opens
 * UserDetailsActivity. Tapping delete shows a RemoveFromListDialog for listId and that user's id.
 * When the dialog reports removal, the row is removed from the caller's list and the change is
 * notified. addUser and removeUser edit that same list instance and notify the matching position.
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

import java.util.List;

import net.zenritra.twitter.R;
import net.zenritra.twitter.UserDetailsActivity;
import net.zenritra.twitter.dialog.RemoveFromListDialog;

import twitter4j.User;

public class ListUserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List<User> users;
    /**
     * The -1 default is always overwritten by the constructor.
     */
    private long listId = -1;

    public ListUserListAdapter(Context context, List<User> users, long listId, boolean showDeleteButton) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.users = users;
        this.listId = listId;
        this.showDeleteButton = showDeleteButton;
    }

    /**
     * position must lie between 0 and users.size(); an index outside that range makes List.add
     * throw IndexOutOfBoundsException.
     */
    public void addUser(User user, int position) {
        users.add(position, user);
        notifyItemInserted(position);
    }

    public void removeUser(int position) {
        users.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Although declared below the constructor, this initializer runs before the constructor body,
     * so the value passed in is the one kept.
     */
    private boolean showDeleteButton = false;

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every row is a ViewHolderItem, because there is only one view type.
        ViewHolderItem itemHolder = (ViewHolderItem) holder;
        User user = users.get(position);

        Glide.with(context)
                .load(user.getBiggerProfileImageURL())
                .dontAnimate()
                .into(itemHolder.avatarImage);

        // Both branches are needed because recycled holders keep the visibility left by their
        // previous user. The same applies to the protected icon and the delete button.
        if (user.isVerified()) {
            itemHolder.verifiedIcon.setVisibility(View.VISIBLE);
        } else {
            itemHolder.verifiedIcon.setVisibility(View.GONE);
        }

        if (user.isProtected()) {
            itemHolder.protectedIcon.setVisibility(View.VISIBLE);
        } else {
            itemHolder.protectedIcon.setVisibility(View.GONE);
        }

        itemHolder.nameText.setText(user.getName());
        itemHolder.screenNameText.setText("@" + user.getScreenName());

        if (showDeleteButton) {
            itemHolder.deleteButton.setVisibility(View.VISIBLE);
        } else {
            itemHolder.deleteButton.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.list_item_list_member, viewGroup, false);
        return new ViewHolderItem(view);
    }

    private class ViewHolderItem extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View userLayout;
        public ImageView avatarImage;
        public ImageView verifiedIcon;
        public ImageView protectedIcon;
        public TextView nameText;
        public TextView screenNameText;
        public View deleteButton;

        public ViewHolderItem(View itemView) {
            super(itemView);

            userLayout = itemView.findViewById(R.id.layoutUser);
            userLayout.setOnClickListener(this);

            avatarImage = (ImageView) itemView.findViewById(R.id.account_icon);
            verifiedIcon = (ImageView) itemView.findViewById(R.id.imgOfficial);
            protectedIcon = (ImageView) itemView.findViewById(R.id.imgProtected);

            nameText = (TextView) itemView.findViewById(R.id.account_name);
            screenNameText = (TextView) itemView.findViewById(R.id.account_screen_name);

            deleteButton = itemView.findViewById(R.id.delete_button);
            deleteButton.setOnClickListener(this);
        }

        /**
         * Reads the holder's position when the dialog reports removal, which can differ from the
         * position when the button was tapped if rows moved in between.
         */
        private void removeCurrentUser() {
            removeUser(getAdapterPosition());
        }

        @Override
        public void onClick(View view) {
            // The user is taken from the current layout position at tap time. The dialog receives
            // that user's id.
            User user = users.get(getLayoutPosition());
            switch (view.getId()) {
                case R.id.layoutUser:
                    context.startActivity(UserDetailsActivity.createIntentForUser(context, user));
                    break;
                case R.id.delete_button:
                    RemoveFromListDialog dialog = new RemoveFromListDialog(context, listId, user.getId());
                    // The row is removed only after the dialog signals success, not when it is
                    // shown.
                    dialog.setOnRemovedFromListListener(this::removeCurrentUser);
                    dialog.show();
                    break;
            }
        }
    }
}
