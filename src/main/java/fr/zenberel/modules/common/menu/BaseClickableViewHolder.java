package fr.zenberel.modules.common.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

/**
 * View holder inflated from a layout whose item view forwards clicks to the callback, if one is
 * set.
 */
public abstract class BaseClickableViewHolder extends RecyclerView.ViewHolder {

    protected Callback callback;

    public BaseClickableViewHolder(ViewGroup parent, @LayoutRes int layoutRes) {
        // Inflated against the parent for its layout params but not attached; RecyclerView
        // attaches it.
        super(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
        itemView.setOnClickListener(v -> {
            if (callback != null) {
                // Read at click time, so a holder rebound to another row reports its current
                // position.
                callback.onItemClicked(getAdapterPosition());
            }
        });
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public Context getContext() {
        return itemView.getContext();
    }

    public interface Callback {
        /**
         * @param position adapter position, or RecyclerView.NO_POSITION outside a RecyclerView
         */
        void onItemClicked(int position);
    }
}
