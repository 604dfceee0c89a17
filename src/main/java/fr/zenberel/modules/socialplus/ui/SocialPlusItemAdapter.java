/*
 * Binds feed Items into rows that show date, text and image, each hidden when empty, plus a
 * comments area when the adapter is built with comments enabled. Per-post comment state is kept by
 * post id: loaded lists in one map, failed loads in one set. The fragment records results through
 * setComments and setCommentsFailed, each of which redraws every row, and bindComments then shows
 * one of four states: tap prompt, error, no comments, or the comment rows. Row clicks go to
 * fireOnClick with the holder's adapter position.
 */
package fr.zenberel.modules.socialplus.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.utils.DateUtils;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.socialplus.R;
import fr.zenberel.modules.socialplus.core.model.Comment;
import fr.zenberel.modules.socialplus.core.model.Item;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Posts of a feed. With comments enabled (Facebook), each row also shows the comments loaded for
 * its post, or what a tap will do. Must be used on the main thread.
 */
class SocialPlusItemAdapter extends ArrayListRecyclerAdapter<Item, SocialPlusItemAdapter.ViewHolder> {

    /**
     * Fixed at construction; when false, bindComments hides the info text and comment list of
     * every row.
     */
    private final boolean commentsEnabled;
    /** Comments by post id, for the posts whose comments were loaded. */
    private final Map<String, List<Comment>> comments = new HashMap<>();
    /**
     * Post ids whose last comments load failed; setComments removes the id, so a later success
     * overrides an earlier error.
     */
    private final Set<String> failedComments = new HashSet<>();

    SocialPlusItemAdapter(boolean commentsEnabled) {
        this.commentsEnabled = commentsEnabled;
    }

    /**
     * True once a list was stored, even an empty one; a failed load stores nothing, so the
     * fragment can request that post again.
     */
    boolean hasComments(Item item) {
        return comments.containsKey(item.getId());
    }

    /**
     * A null list also makes hasComments true, yet the row still shows the prompt or error text,
     * because bindComments tests the stored value for null.
     */
    void setComments(Item item, List<Comment> itemComments) {
        comments.put(item.getId(), itemComments);
        failedComments.remove(item.getId());
        // Redraws every row; only rows whose post state changed look different afterwards.
        notifyDataSetChanged();
    }

    void setCommentsFailed(Item item) {
        failedComments.add(item.getId());
        notifyDataSetChanged();
    }

    /**
     * Unlike the setters it does not call notifyDataSetChanged, so rows already drawn keep their
     * comment views until they are bound again.
     */
    void clearComments() {
        comments.clear();
        failedComments.clear();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lp_socialplus_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Item item = getItem(position);

        if (item.getDate() != null) {
            holder.date.setText(DateUtils.formatShortDate(item.getDate()));
            holder.date.setVisibility(View.VISIBLE);
        } else {
            holder.date.setVisibility(View.GONE);
        }

        if (StringUtils.hasLength(item.getText())) {
            holder.message.setText(item.getText());
            holder.message.setVisibility(View.VISIBLE);
        } else {
            holder.message.setVisibility(View.GONE);
        }

        if (StringUtils.hasLength(item.getImageUrl())) {
            holder.image.setVisibility(View.VISIBLE);
            // The placeholder shows until Picasso finishes loading into the possibly recycled
            // view.
            Picasso.get().load(item.getImageUrl()).placeholder(R.drawable.widget_placeholder).into(holder.image);
        } else {
            // Cancelling stops an earlier load for a recycled holder from filling the image that
            // is now hidden.
            Picasso.get().cancelRequest(holder.image);
            holder.image.setVisibility(View.GONE);
        }

        bindComments(holder, item);
    }

    private void bindComments(ViewHolder holder, Item item) {
        // Cleared first because holders are recycled and would otherwise keep the comment rows of
        // a previous post.
        holder.comments.removeAllViews();
        if (!commentsEnabled) {
            holder.info.setVisibility(View.GONE);
            holder.comments.setVisibility(View.GONE);
            return;
        }
        holder.info.setVisibility(View.VISIBLE);

        final List<Comment> itemComments = comments.get(item.getId());
        // No stored list: the info text is the error message if the last load failed, otherwise
        // the prompt to tap.
        if (itemComments == null) {
            holder.info.setText(failedComments.contains(item.getId())
                    ? R.string.lp_socialplus_comments_error : R.string.lp_socialplus_show_comments);
            holder.comments.setVisibility(View.GONE);
            return;
        }
        // An empty loaded list shows the no-comments text with the container hidden; three
        // comments show the comments title and three inflated rows.
        holder.info.setText(itemComments.isEmpty() ? R.string.lp_socialplus_no_comments : R.string.lp_socialplus_comments);
        holder.comments.setVisibility(itemComments.isEmpty() ? View.GONE : View.VISIBLE);

        final LayoutInflater inflater = LayoutInflater.from(holder.comments.getContext());
        for (Comment comment : itemComments) {
            // Each comment gets a fresh row; attachToRoot is false and addView attaches it
            // afterwards.
            final View row = inflater.inflate(R.layout.lp_socialplus_comment_item, holder.comments, false);
            setTextOrHide(row.findViewById(R.id.name), comment.getAuthorName());
            setTextOrHide(row.findViewById(R.id.message), comment.getMessage());
            setTextOrHide(row.findViewById(R.id.date), comment.getDate() != null ? DateUtils.formatShortDate(comment.getDate()) : null);
            holder.comments.addView(row);
        }
    }

    /**
     * Null or empty text hides the view, so a comment without author or date keeps only its other
     * lines.
     */
    private static void setTextOrHide(TextView view, String text) {
        view.setText(text);
        view.setVisibility(StringUtils.hasLength(text) ? View.VISIBLE : View.GONE);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView date;
        final TextView message;
        final ImageView image;
        final TextView info;
        final LinearLayout comments;

        ViewHolder(View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.date);
            message = itemView.findViewById(R.id.message);
            image = itemView.findViewById(R.id.image);
            info = itemView.findViewById(R.id.info);
            comments = itemView.findViewById(R.id.list);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the holder's current position, which reflects inserts and
            // removals made after it was bound.
            fireOnClick(getAdapterPosition());
        }
    }
}
