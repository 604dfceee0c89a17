package fr.zenberel.modules.common.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link ArrayListRecyclerAdapter} that shows fixed header views before the items and footer views
 * after them. Adapter positions count the headers: {@link #getItemCount()} includes headers and
 * footers, and {@link #getItem(int)} and {@link #fireOnClick(int)} take adapter positions.
 * Subclasses only create and bind the item rows.
 */
public abstract class ArrayListHeaderFooterRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends ArrayListRecyclerAdapter<T, RecyclerView.ViewHolder> {

	private static final int TYPE_ITEM = 0;
	/** Header i has the view type TYPE_HEADER + i, footer i TYPE_FOOTER + i. */
	private static final int TYPE_HEADER = 1000;
	/**
	 * Header view types stay apart from footer view types only while there are fewer than 1000
	 * headers.
	 */
	private static final int TYPE_FOOTER = 2000;

	private final List<View> headers = new ArrayList<>();
	private final List<View> footers = new ArrayList<>();

	/**
	 * Creates the holder of an item row from its view, inflated from {@link #getItemLayoutId()}.
	 */
	public abstract VH onCreateViewHolder(View itemView);

	/**
	 * @param position the adapter position, headers included
	 */
	public abstract void onBindViewHolder(VH holder, T item, int position);

	@LayoutRes
	protected abstract int getItemLayoutId();

	public void addHeader(View header) {
		headers.add(header);
		// A full refresh is needed because every item and footer position moves down by one.
		notifyDataSetChanged();
	}

	public void addFooter(View footer) {
		footers.add(footer);
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return headers.size() + super.getItemCount() + footers.size();
	}

	/**
	 * @param position adapter position, headers included
	 * @return the item at that position, or null for a header or footer row
	 */
	@Override
	public T getItem(int position) {
		// Subtracting the headers gives the list index; header and footer rows fall outside the
		// list, so the parent returns null for them.
		return super.getItem(position - headers.size());
	}

	/**
	 * Takes the adapter position of the clicked row and gives the listener the item's position in
	 * the list (without headers) and the item.
	 */
	@Override
	protected void fireOnClick(int position) {
		if (position >= 0 && onClickListener != null) {
			// getItem takes the adapter position, while the listener gets the index in the list.
			onClickListener.onItemClick(position - headers.size(), getItem(position));
		}
	}

	@Override
	public int getItemViewType(int position) {
		if (position < headers.size()) {
			return TYPE_HEADER + position;
		}
		// Example: with 2 headers and 5 items, position 7 gives footer index 0, so view type 2000.
		int footerIndex = position - headers.size() - super.getItemCount();
		if (footerIndex >= 0) {
			return TYPE_FOOTER + footerIndex;
		}
		return TYPE_ITEM;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Checked from the highest range down, because a footer type is also at or above
		// TYPE_HEADER.
		if (viewType >= TYPE_FOOTER) {
			return new FixedViewHolder(footers.get(viewType - TYPE_FOOTER));
		}
		if (viewType >= TYPE_HEADER) {
			return new FixedViewHolder(headers.get(viewType - TYPE_HEADER));
		}
		return onCreateViewHolder(LayoutInflater.from(parent.getContext()).inflate(getItemLayoutId(), parent, false));
	}

	/**
	 * Binds item rows only; header and footer views are shown as they are.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Header and footer holders are FixedViewHolder rather than VH, so only item rows are cast
		// and bound.
		if (getItemViewType(position) == TYPE_ITEM) {
			onBindViewHolder((VH) holder, getItem(position), position);
		}
	}

	private static class FixedViewHolder extends RecyclerView.ViewHolder {

		FixedViewHolder(View view) {
			// The adapter may outlive its RecyclerView (a fragment back on screen builds a new
			// one), and RecyclerView refuses a holder view that still has a parent.
			super(detach(view));
		}

		private static View detach(View view) {
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			return view;
		}
	}
}
