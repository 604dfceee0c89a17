/*
 * Checks how one header and one footer around two items shift positions and clicks in
 * ArrayListHeaderFooterRecyclerAdapter. The nested Adapter gives the minimum a subclass needs: a
 * plain view holder, an empty bind and the platform's one-line list item layout.
 */
package fr.zenberel.modules.common.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ArrayListHeaderFooterRecyclerAdapterTest {

	static class Adapter extends ArrayListHeaderFooterRecyclerAdapter<String, RecyclerView.ViewHolder> {
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(View itemView) {
			return new RecyclerView.ViewHolder(itemView) {
			};
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, String item, int position) {
		}

		@Override
		protected int getItemLayoutId() {
			return android.R.layout.simple_list_item_1;
		}
	}

	@Test
	public void headerAndFooterShiftItemPositionsAndClicks() {
		Adapter adapter = new Adapter();
		adapter.addHeader(new TextView(RuntimeEnvironment.getApplication()));
		adapter.addFooter(new TextView(RuntimeEnvironment.getApplication()));
		adapter.addAll(Arrays.asList("first", "second"));
		List<String> clicked = new ArrayList<>();
		adapter.setOnClickListener((position, item) -> clicked.add(item));

		// The count is header + 2 items + footer = 4. getItem maps adapter position p to item p -
		// 1 and returns null for the header and footer rows.
		assertEquals(4, adapter.getItemCount());
		assertNull(adapter.getItem(0));
		assertEquals("first", adapter.getItem(1));
		assertEquals("second", adapter.getItem(2));
		assertNull(adapter.getItem(3));
		// the row tapped is the one opened, not the one below it
		adapter.fireOnClick(1);
		// NO_POSITION reaches no listener, so clicked holds only "first".
		adapter.fireOnClick(RecyclerView.NO_POSITION);
		assertEquals(Arrays.asList("first"), clicked);
		// binding the footer row (which starts paging) binds no item
		adapter.onBindViewHolder(adapter.onCreateViewHolder(null, adapter.getItemViewType(3)), 3);
	}
}
