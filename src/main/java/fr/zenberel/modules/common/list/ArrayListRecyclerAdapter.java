package fr.zenberel.modules.common.list;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * RecyclerView adapter backed by an ArrayList, with a click listener that subclasses' view holders
 * trigger through {@link #fireOnClick(int)}. Every change of the list notifies a full data set
 * change.
 */
public abstract class ArrayListRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

	/**
	 * Final, so getItems() always returns the list the adapter shows; changes made through that
	 * list are not notified.
	 */
	private final ArrayList<T> items = new ArrayList<>();
	/** Package visible so the header/footer adapter can report item positions. */
	OnClickListener<T> onClickListener;

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * @return the item at position, or null when position is outside the list
	 */
	public T getItem(int position) {
		// An out-of-range position gives null instead of throwing; the header and footer rows of
		// the subclass rely on this.
		return position >= 0 && position < items.size() ? items.get(position) : null;
	}

	/**
	 * @return the adapter's own list (not a copy)
	 */
	public List<T> getItems() {
		return items;
	}

	public void clear() {
		items.clear();
		notifyDataSetChanged();
	}

	public void addAll(Collection<? extends T> collection) {
		items.addAll(collection);
		notifyDataSetChanged();
	}

	/**
	 * Replaces the content with a copy of collection; the caller keeps its own list untouched.
	 */
	public void replaceAll(Collection<? extends T> collection) {
		items.clear();
		items.addAll(collection);
		notifyDataSetChanged();
	}

	public void sort(Comparator<? super T> comparator) {
		// One notification after sorting, since the position of every row may have changed.
		items.sort(comparator);
		notifyDataSetChanged();
	}

	/**
	 * @param listener may be null to remove the listener
	 */
	public void setOnClickListener(OnClickListener<T> listener) {
		this.onClickListener = listener;
	}

	protected boolean hasOnClikListener() {
		return onClickListener != null;
	}

	/**
	 * Forwards a click on the row at position to the listener, if any. A negative position
	 * (RecyclerView.NO_POSITION while a row is removed) is ignored; a position past the end is
	 * forwarded with a null item.
	 */
	protected void fireOnClick(int position) {
		if (position >= 0 && onClickListener != null) {
			onClickListener.onItemClick(position, getItem(position));
		}
	}

	public interface OnClickListener<T> {
		/**
		 * @param item null when no item is at position
		 */
		void onItemClick(int position, T item);
	}
}
