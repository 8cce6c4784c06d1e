/*
 * Adapts a list of direct messages for a RecyclerView, with an optional trailing footer row. Each
 * message row is a DirectMessageItemView that receives its message and the shared click listener.
 * When hasFooter is set, getItemCount adds one slot past the last message, and getItemViewType
 * maps exactly that slot to the footer type. A null or empty message list yields no rows, not even
 * the footer. The adapter keeps the caller's list instance rather than a copy.
 */
package net.zenritra.twitter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.zenritra.twitter.R;
import net.zenritra.twitter.view.DirectMessageItemView;
import net.zenritra.twitter.view.ProgressFooterView;

import twitter4j.DirectMessage;

public class DirectMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final LayoutInflater inflater;
    private final ArrayList<DirectMessage> messages;
    private final DirectMessageItemView.DirectMessageItemClickListener listener;
    /**
     * Adds one extra row after the messages; it has no effect while the list is empty.
     */
    private final boolean hasFooter;
    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_FOOTER = 1;

    public DirectMessageAdapter(Context context, ArrayList<DirectMessage> messages, DirectMessageItemView.DirectMessageItemClickListener listener, boolean hasFooter) {
        super();
        this.context = context;
        this.messages = messages;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
        this.hasFooter = hasFooter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a view type that neither case handles.
        RecyclerView.ViewHolder holder = null;
        View view;
        switch(viewType) {
            case VIEW_TYPE_ITEM:
                holder = new ViewHolderItem(new DirectMessageItemView(context));
                break;
            case VIEW_TYPE_FOOTER:
                // The progress_footer layout's root must be a ProgressFooterView, or this cast
                // throws.
                view = inflater.inflate(R.layout.progress_footer, parent, false);
                holder = new ViewHolderFooter((ProgressFooterView) view);
                break;
        }


        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolderItem) {
            ViewHolderItem viewHolder = (ViewHolderItem) holder;
            // Position is always below messages.size() here, because the slot at size() is typed
            // as the footer.
            viewHolder.messageView.setMessage(messages.get(position));
            viewHolder.messageView.setListener(listener);
        } else if (holder instanceof ViewHolderFooter) {
            ViewHolderFooter viewHolder = (ViewHolderFooter) holder;
            // The footer's progress indicator is hidden on every bind.
            viewHolder.footerView.hideProgress();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 messages and hasFooter set, the count is 4 and position 3 is the footer. Without
        // hasFooter, position 3 is never requested.
        if (position == messages.size()) {
            return VIEW_TYPE_FOOTER;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        if (messages == null || messages.isEmpty()) {
            return 0;
        } else if (hasFooter) {
            return messages.size() + 1;
        } else {
            return messages.size();
        }
    }

    private static class ViewHolderItem extends RecyclerView.ViewHolder {

        public DirectMessageItemView messageView;

        public ViewHolderItem(DirectMessageItemView view) {
            super(view);

            messageView = view;
        }
    }

    private static class ViewHolderFooter extends RecyclerView.ViewHolder {

        public ProgressFooterView footerView;

        public ViewHolderFooter(ProgressFooterView view) {
            super(view);

            footerView = view;
        }
    }
}
