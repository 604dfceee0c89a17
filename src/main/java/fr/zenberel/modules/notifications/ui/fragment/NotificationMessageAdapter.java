/*
 * Binds NotificationMessage items to row views for a RecyclerView, using the list storage and
 * click dispatch of ArrayListRecyclerAdapter. Each ViewHolder looks up its four views once and
 * hands row clicks, by adapter position, to fireOnClick, which reaches the listener set with
 * setOnClickListener, as the pager page does.
 */
package fr.zenberel.modules.notifications.ui.fragment;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.utils.DateUtils;
import fr.zenberel.modules.notifications.R;
import fr.zenberel.modules.notifications.core.model.NotificationMessage;

/**
 * Rows of one category page: title, text and date; unread messages have a bold title and a dot.
 */
class NotificationMessageAdapter extends ArrayListRecyclerAdapter<NotificationMessage, NotificationMessageAdapter.ViewHolder> {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lp_notification_message_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        NotificationMessage message = getItem(position);
        holder.title.setText(message.getTitle());
        // A null or empty title collapses its view, so the row shows only the text and the date.
        holder.title.setVisibility(message.getTitle() == null || message.getTitle().isEmpty() ? View.GONE : View.VISIBLE);
        // The typeface is set on every bind because rows are recycled; a reused row would
        // otherwise keep a bold title from an earlier unread message.
        holder.title.setTypeface(null, message.isRead() ? Typeface.NORMAL : Typeface.BOLD);
        holder.message.setText(message.getMessage());
        // A null date clears the text, so a recycled row never shows another message's date.
        holder.date.setText(message.getDate() != null ? DateUtils.formatShortDate(message.getDate()) : null);
        // INVISIBLE rather than GONE keeps the dot's space in the layout for read rows.
        holder.unread.setVisibility(message.isRead() ? View.INVISIBLE : View.VISIBLE);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView title;
        final TextView message;
        final TextView date;
        final View unread;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            message = itemView.findViewById(R.id.message);
            date = itemView.findViewById(R.id.date);
            unread = itemView.findViewById(R.id.unread);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time, so it follows moves made since binding; while a
            // layout update is pending it can be RecyclerView.NO_POSITION.
            fireOnClick(getAdapterPosition());
        }
    }
}
