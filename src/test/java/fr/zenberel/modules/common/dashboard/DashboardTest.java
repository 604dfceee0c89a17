/*
 * Builds the dashboard from the bundled configuration XML with a chosen customization mode and
 * checks how Dashboard handles edits. setUp starts the common support and empties the dashboard
 * cache before each test, so dashboard() always loads a freshly edited XML. sources() turns the
 * visible tiles into their source ids so that order and duplicates can be compared. One test lays
 * out a tile view from JSON decoded by the app's configured mapper.
 */
package fr.zenberel.modules.common.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;

import fr.zenberel.modules.common.CommonTestSupport;
import fr.zenberel.modules.common.dashboard.data.Dashboard;
import fr.zenberel.modules.common.dashboard.data.DashboardManager;
import fr.zenberel.modules.common.rest.httpconverter.jsonconverter.CustomJacksonHttpMessageConverter;
import fr.zenberel.modules.common.widget.CustomWidgetView;
import fr.zenberel.modules.common.widget.WidgetHolder;
import fr.zenberel.modules.common.widget.model.LayoutCfg;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		CommonTestSupport.start(context, "http://127.0.0.1:1/api");
		// Without this, a dashboard cached by an earlier test would be returned instead of one
		// built from this test's XML.
		DashboardManager.getInstance().clearDashboardCache();
	}

	private Dashboard dashboard(String customization) throws Exception {
		// replaceFirst swaps only the first all-uppercase customization value. Raising favourites'
		// maxTiles from 1 to 2 is what leaves room for exactly one added tile in the edit test.
		String xml = CommonTestSupport.assetXml(context)
				.replaceFirst("customization=\"[A-Z]+\"", "customization=\"" + customization + "\"")
				.replace("type=\"favourites\" maxTiles=\"1\"", "type=\"favourites\" maxTiles=\"2\"")
				// a value that is not a boolean keeps the default: tiles are removable
				.replace("title=\"favourites\" order=\"1\"", "title=\"favourites\" order=\"1\" removable=\"yes\"");
		CommonTestSupport.load(context, xml);
		return DashboardManager.getInstance().getDashboard(context, 0);
	}

	/**
	 * Ids in visible order with duplicates kept, e.g. [3, 4, 5, 6, 3] once a second favourites
	 * tile is added.
	 */
	private static List<Long> sources(Dashboard dashboard) {
		List<Long> ids = new ArrayList<>();
		for (WidgetHolder holder : dashboard.getVisibleWidgetHolders()) {
			ids.add(holder.getSource().getId());
		}
		return ids;
	}

	@Test
	public void editedTilesAreKeptAcrossRebuilds() throws Exception {
		Dashboard dashboard = dashboard("EDIT");
		assertEquals(List.of(3L, 4L, 5L, 6L), sources(dashboard));
		assertTrue(dashboard.getVisibleWidgetHolders().get(0).getTileView().isRemovable());

		// one more favourites tile is allowed, no second settings tile
		List<WidgetHolder> addable = dashboard.getInvisibleWidgetHolders();
		assertEquals(1, addable.size());
		assertTrue(dashboard.showAddButton());
		// Adding the only addable tile reaches the raised maxTiles of 2, so the add button goes
		// away.
		assertTrue(dashboard.addVisibleWidget(addable.get(0)));
		assertFalse(dashboard.showAddButton());
		assertEquals(List.of(3L, 4L, 5L, 6L, 3L), sources(dashboard));

		// Removing the first tile (source 3) leaves 4, 5, 6, 3. Giving tile 4 order 5 and
		// reordering moves it last, which gives 5, 6, 3, 4.
		assertTrue(dashboard.removeVisibleWidget(dashboard.getVisibleWidgetHolders().get(0).getUuid()));
		dashboard.getVisibleWidgetHolders().get(0).setOrder(5);
		assertTrue(dashboard.reOrder());
		assertEquals(List.of(5L, 6L, 3L, 4L), sources(dashboard));

		// Clearing the cache forces a rebuild, and the rebuild still shows the edited order, so
		// the edits outlive the in-memory dashboard.
		DashboardManager.getInstance().clearDashboardCache();
		assertEquals(List.of(5L, 6L, 3L, 4L), sources(DashboardManager.getInstance().getDashboard(context, 0)));
	}

	@Test
	public void aTileLayoutViewWithoutIdIsAddedToTheTile() throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		CustomJacksonHttpMessageConverter.configureObjectMapper(mapper);
		// One text view with no id; height -1 is MATCH_PARENT.
		LayoutCfg layout = mapper.readValue("{\"id\":\"PLAIN\",\"views\":[{\"type\":\"text\",\"width\":0,\"height\":-1}]}", LayoutCfg.class);
		// The anonymous subclass calls initLayout from its instance initializer, which runs right
		// after the superclass constructor.
		CustomWidgetView widget = new CustomWidgetView(new FrameLayout(context)) {
			{
				initLayout(layout);
			}
		};
		// The added text view is expected as the child at index 2 of the tile's root group.
		assertTrue(((ViewGroup) widget.itemView).getChildAt(2) instanceof TextView);
	}

	@Test
	public void aDashboardWithoutCustomizationCantBeChanged() throws Exception {
		// With customization OFF, no tile is addable and add, remove and reorder all refuse,
		// leaving 3, 4, 5, 6.
		Dashboard dashboard = dashboard("OFF");
		WidgetHolder first = dashboard.getVisibleWidgetHolders().get(0);

		assertTrue(dashboard.getInvisibleWidgetHolders().isEmpty());
		assertFalse(dashboard.addVisibleWidget(first));
		assertFalse(dashboard.removeVisibleWidget(first.getUuid()));
		assertFalse(dashboard.reOrder());
		assertEquals(List.of(3L, 4L, 5L, 6L), sources(dashboard));
	}
}
