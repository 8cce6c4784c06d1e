/*
 * Shows a list of users, each row with an avatar loaded by Glide, name, formatted screen name and
 * verified and protected badges, and opens the user's details screen when the user area of a row
 * is tapped. The user list is shared with the caller; insertUser adds a user and notifies, and
 * each click looks its user up by current adapter position.
 */
package net.zenritra.twitter.adapter;

import android.content.Context;
import android.content.Intent;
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

import twitter4j.User;

public class UserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Kept as given, not copied; outside changes need a matching notify call.
     */
    private List<User> users;

    public UserListAdapter(Context context, List<User> users) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.users = users;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public void insertUser(User user, int position) {
        users.add(position, user);
        notifyItemInserted(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolderItem item = (ViewHolderItem) holder;
        User user = users.get(position);
        // dontAnimate skips Glide's transition when the image appears in the row.
        Glide.with(context).load(user.getBiggerProfileImageURL()).dontAnimate().into(item.iconView);
        // Both badges are set either way because holders are recycled; otherwise a badge from the
        // previous user would stay visible.
        if (user.isVerified()) {
            item.verifiedIcon.setVisibility(View.VISIBLE);
        } else {
            item.verifiedIcon.setVisibility(View.GONE);
        }
        if (user.isProtected()) {
            item.protectedIcon.setVisibility(View.VISIBLE);
        } else {
            item.protectedIcon.setVisibility(View.GONE);
        }
        item.nameView.setText(user.getName());
        item.screenNameView.setText(context.getString(R.string.screen_name_format, user.getScreenName()));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.list_item_user, parent, false);
        return new ViewHolderItem(view);
    }

    /**
     * Non-static so onClick can read the adapter's users and context.
     */
    private class ViewHolderItem extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View userLayout;
        public ImageView iconView;
        public ImageView verifiedIcon;
        public ImageView protectedIcon;
        public TextView nameView;
        public TextView screenNameView;
        public View followLayout;

        public ViewHolderItem(View view) {
            super(view);
            userLayout = view.findViewById(R.id.layoutUser);
            // Only the user area gets a click listener; followLayout is looked up but nothing is
            // attached to it here.
            userLayout.setOnClickListener(this);
            iconView = (ImageView) view.findViewById(R.id.account_icon);
            verifiedIcon = (ImageView) view.findViewById(R.id.imgOfficial);
            protectedIcon = (ImageView) view.findViewById(R.id.imgProtected);
            nameView = (TextView) view.findViewById(R.id.account_name);
            screenNameView = (TextView) view.findViewById(R.id.account_screen_name);
            followLayout = view.findViewById(R.id.layoutFollow);
        }

        @Override
        public void onClick(View view) {
            // The position is read at click time, so it follows users inserted after the row was
            // bound.
            User user = users.get(getAdapterPosition());
            if (view.getId() == R.id.layoutUser) {
                Intent intent = UserDetailsActivity.createIntentForUser(context, user);
                context.startActivity(intent);
            }
        }
    }
}
