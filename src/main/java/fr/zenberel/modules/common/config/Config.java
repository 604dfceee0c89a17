/*
 * Holds the parsed app configuration as a process-wide singleton and turns configured items into
 * objects the UI can open. loadData clears the previous collections and runs the inner DataParser
 * over an XML stream. It then loads UI layouts from assets and from a cache-backed manager, using
 * the theme id the parser found. The parser fills the shared fields in a fixed order: sources come
 * first, because menus, dashboards, bars and the startup screen look up source ids against them,
 * and the theme comes last. Module factories sit in a static map shared by every instance and must
 * be registered before loading, since sources whose type has no factory are dropped.
 * getDataModelUi maps an item to an Intent, fragment, builder or dialog, and showUi opens
 * whichever of those it receives.
 */
package fr.zenberel.modules.common.config;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.collection.LongSparseArray;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.maps.model.LatLng;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.BaseSourceHolderConfiguration;
import fr.zenberel.modules.common.ConfigHolder;
import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.ModuleFragmentListener;
import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.dashboard.DashboardConfiguration;
import fr.zenberel.modules.common.dashboard.data.DashboardCustomization;
import fr.zenberel.modules.common.dashboard.data.TileView;
import fr.zenberel.modules.common.deeplink.DeepLinkAnalyser;
import fr.zenberel.modules.common.language.LanguageHelper;
import fr.zenberel.modules.common.menu.MenuHolder;
import fr.zenberel.modules.common.menu.MenuImagePosition;
import fr.zenberel.modules.common.menu.MenuModuleHolder;
import fr.zenberel.modules.common.menu.MenuSectionHolder;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.model.item.Network;
import fr.zenberel.modules.common.model.item.Photo;
import fr.zenberel.modules.common.model.item.ThirdPartyApplication;
import fr.zenberel.modules.common.rest.httpconverter.jsonconverter.CustomJacksonHttpMessageConverter;
import fr.zenberel.modules.common.ui.FullScreenImageFragment_;
import fr.zenberel.modules.common.ui.WebViewFragment_;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.ColorUtils;
import fr.zenberel.modules.common.utils.IntentUtils;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.common.widget.WidgetHolder;
import fr.zenberel.modules.common.widget.model.UiLayouts;
import fr.zenberel.modules.common.xmlparser.ParserUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.builder.FragmentBuilder;
import org.joda.time.DateTimeZone;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Config {

	/**
	 * Shared by all Config instances, including ones made by newInstance. Keyed by each factory's
	 * getKey, so registering a second factory with the same key replaces the first.
	 */
	private static final Map<String, BaseModuleFactory> modulesFactories = new HashMap<String, BaseModuleFactory>();

	/**
	 * Source with id -100 whose factory has key FAKE and builds no fragment. It is not put in
	 * sources and not registered among the factories, so getSource and getModuleFactory never
	 * return it.
	 */
	public static final Source FAKE_SOURCE = new Source(-100, new BaseModuleFactory() {

		@Override
		public String getKey() {
			return "FAKE";
		}

		@Override
		public FragmentBuilder<?, ? extends AbstractModuleFragment> buildFragmentBuilder(Context context, Source source) {
			return null;
		}
	}, null, null, null, 0);

	/**
	 * Created lazily by getInstance and replaceable through setInstance; both methods are
	 * synchronized on the class.
	 */
	private static Config instance = null;
	private boolean initialized;
	private String appName;
	private UiLayouts uiLayouts;
	/**
	 * Keyed by source id. LongSparseArray keeps its keys sorted ascending, so the backward loops
	 * below visit sources from the highest id to the lowest.
	 */
	private final LongSparseArray<Source> sources = new LongSparseArray<Source>();
	/**
	 * Keyed by menu id. Holds top-level menus only, because parseMenus moves shortcut entries into
	 * menuShortcutHolders.
	 */
	private final SparseArray<MenuHolder> menuHolders = new SparseArray<MenuHolder>();
	/**
	 * Kept in the order the shortcuts appear in the data and never sorted.
	 */
	private final ArrayList<MenuHolder> menuShortcutHolders = new ArrayList<MenuHolder>();
	/**
	 * Index 0 is the main dashboard from /data/dashboard; sub-dashboards follow in document order.
	 */
	private final ArrayList<DashboardConfiguration> dashboards = new ArrayList<DashboardConfiguration>();
	private ArrayList<Version> versions = null;
	/**
	 * Stays 0 when the data has no lastVersionAndroid value that parses as a float.
	 */
	private float lastVersion = 0;
	private int id;
	/**
	 * Read from the theme node, falling back to the data id. It selects which per-theme layout
	 * asset and which remote layouts are loaded.
	 */
	private int themeId;
	private AdConfig adConfig;
	private SplashScreen splashScreen;
	private Tutorial tutorial;
	private Theme theme;
	/**
	 * Screen opened at startup. parseApp takes it from the navigation node, or else from the
	 * highest-id dashboard source.
	 */
	private Source launchOnStartup;
	private Bar topBar;
	private Bar bottomBar;
	private boolean menuSearch = false;
	private LatLng location;
	private DateTimeZone timezone;
	private AppConfig appConfig;

	private Config() {
	}

	/**
	 * Every caller shares the object returned here until setInstance swaps it.
	 */
	public static synchronized Config getInstance() {
		if (instance == null) {
			instance = new Config();
		}
		return instance;
	}

	public LatLng getLocation() {
		return location;
	}

	public DateTimeZone getTimezone() {
		return timezone;
	}

	public boolean isUserInClientTimeZone() {
		return DateTimeZone.getDefault() == timezone;
	}

	public UiLayouts getUiLayouts() {
		return uiLayouts;
	}

	/**
	 * Installs the embedded layouts synchronously when none are set yet, so getUiLayouts has a
	 * value straight away. It then asks UiLayoutManager for the layouts of the current themeId.
	 * When data arrives, the base asset is read again, the retrieved layouts are applied over it,
	 * and the result replaces uiLayouts. When nothing arrives, the layouts already in place stay.
	 * Must run after parsing, because themeId comes from the theme node.
	 */
	private void loadUiLayouts(final Context context, int cacheStrategy) {
		if (uiLayouts == null) {
			uiLayouts = getEmbeddedUiLayout(context);
		}

		UiLayoutManager manager = new UiLayoutManager();
		manager.getUiLayouts(themeId, cacheStrategy, new ApiCache.Callback<UiLayouts>() {
			@Override
			public void onDataRetrieved(UiLayouts data, boolean isReadFromCache, Exception error) {
				// inflate local base json, then apply the retrieved layouts over it
				ObjectMapper mapper = new ObjectMapper();
				// Configured through the same converter helper as in getEmbeddedUiLayout, so the
				// asset and the retrieved data are read with identical mapper settings.
				CustomJacksonHttpMessageConverter.configureObjectMapper(mapper);

				UiLayouts resultedData;
				// Any Throwable while reading the base asset, not just I/O errors, leaves an empty
				// UiLayouts as the base.
				try {
					resultedData = mapper.readValue(context.getAssets().open("json/theme_base.json"), UiLayouts.class);
				} catch (Throwable e) {
					Logger.warn("", e);
					resultedData = new UiLayouts();
				}

				// Retrieved values take precedence over the base file. This path does not apply
				// the per-theme asset that getEmbeddedUiLayout uses.
				resultedData.override(data);
				resultedData.init(context.getResources());
				uiLayouts = resultedData;
			}

			@Override
			public void onDataNotRetrieved(Exception error) {
				// NOP
			}
		});
	}

	/**
	 * Builds layouts from assets alone. It reads the base file, applies json/theme_<themeId>.json
	 * over it when that file exists, then runs init with the app resources. Example: with themeId
	 * 7 the second file read is json/theme_7.json, and an absent file is skipped.
	 */
	private UiLayouts getEmbeddedUiLayout(Context context) {
		ObjectMapper mapper = new ObjectMapper();
		CustomJacksonHttpMessageConverter.configureObjectMapper(mapper);
		UiLayouts res;
		try {
			res = mapper.readValue(context.getAssets().open("json/theme_base.json"), UiLayouts.class);
		} catch (Throwable e) {
			Logger.warn("", e);
			res = new UiLayouts();
		}

		// Applies the optional per-theme asset over the base file. A malformed theme file is logged
		// and the base layouts stay.
		try {
			res.override(mapper.readValue(context.getAssets().open("json/theme_" + themeId + ".json"), UiLayouts.class));
		} catch (FileNotFoundException e) {
			// the theme-specific file is optional, ignore its absence
		} catch (IOException e) {
			Logger.warn("", e);
		}

		res.init(context.getResources());
		return res;
	}

	/**
	 * Replaces the object that later getInstance calls return.
	 */
	public static synchronized void setInstance(Config instance) {
		Config.instance = instance;
	}

	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * Note: use only if you are sure that you have an exclusive one
	 */
	public static Config newInstance() {
		// The new object does not become the shared instance, but it still uses the static factory
		// map.
		return new Config();
	}

	/**
	 * Clears the per-load collections and flags only. uiLayouts, themeId, versions, location,
	 * timezone, the bars and the other parsed fields are left alone; the parser reassigns them
	 * when their nodes are present.
	 */
	public void reset() {
		sources.clear();
		menuHolders.clear();
		menuShortcutHolders.clear();
		lastVersion = 0;
		adConfig = null;
		theme = null;
		initialized = false;
		dashboards.clear();
	}

	/**
	 * The order matters. reset runs first so no collection keeps entries from an earlier load. id
	 * is set before parsing because parseTheme uses it as the default theme id. Layouts load after
	 * parsing because they depend on themeId. initialized becomes true only when parsing did not
	 * throw.
	 */
	public void loadData(int dataId, InputStream dataInputStream, Context context) throws Exception {
		Logger.info("Parse data file");
		reset();
		id = dataId;
		new DataParser(context).parseInputStream(dataInputStream);
		loadUiLayouts(context, CacheStrategy.ASYNC_IF_NEEDED);
		initialized = true;
	}

	/**
	 * Registers a module factory under its key.
	 *
	 * @param factory The factory to register
	 */
	public static void registerModuleFactory(BaseModuleFactory factory) {
		Logger.debug("register " + factory);
		// Must run before loadData: parseSources finds factories by each source's type attribute
		// and silently skips sources whose type has no factory.
		modulesFactories.put(factory.getKey(), factory);
	}

	public BaseModuleFactory getModuleFactory(String type) {
		return modulesFactories.get(type);
	}

	public int getId() {
		return id;
	}

	public int getThemeId() {
		return themeId;
	}

	public String getAppName() {
		return appName;
	}

	/**
	 * Returns sources whose factory is this exact instance, compared by identity. Because of the
	 * backward walk they come in descending id order. Gives an empty list, never null, when
	 * nothing matches.
	 */
	public ArrayList<Source> getSources(BaseModuleFactory factory) {
		ArrayList<Source> res = new ArrayList<Source>();
		for (int i = sources.size() - 1; i >= 0; i--) {
			Source source = sources.valueAt(i);
			if (source != null && source.getFactory() == factory) {
				res.add(source);
			}
		}
		return res;
	}

	/**
	 * Null for an unknown id, including 0, which the parser never stores.
	 */
	public Source getSource(long sourceId) {
		return sources.get(sourceId);
	}

	/**
	 * Solving an entity configuration into a UI object to render UI part to the user.
	 * Can be :
	 * - a fragment
	 * - a fragment builder
	 * - an intent
	 * - a dialog
	 * - ...
	 *
	 * @param context Contextual context
	 * @param item    The configuration entity
	 * @param action  Associated action
	 * @return The UI ready to set to UI
	 */
	public Object getDataModelUi(Context context, BaseItem item, Action action) {
		// The result type depends on the item. A Network gives one of: a deep-linked UI, a PDF
		// fragment, Boolean true after starting a tel or mailto activity, null after opening the
		// browser, or a web fragment. A third-party app gives whatever IntentUtils returns, a
		// Photo gives a fragment builder, and a Module gives its source's builder. Anything not
		// settled above is offered to the factories.
		Object res = null;
		if (item instanceof Network) {
			Network network = (Network) item;
			if (network.getUrl() != null) {
				// Tried first so an in-app link wins over the suffix and scheme checks.
				// getDeepLink calls back into this method with the analysed item.
				res = getDeepLink(context, network.getName(), network.getUrl());
				if (res != null) {
					return res;
				}
				// Example: a URL ending in .pdf opens the PDF fragment. The check is
				// case-sensitive, so .PDF moves on to the later branches.
				if (network.getUrl().endsWith(".pdf")) {
					return getPdf(network.getName(), network.getUrl());
				} else if (network.getUrl().startsWith("tel:") || network.getUrl().startsWith("mailto:")) {
					Intent launchIntent = new Intent(Intent.ACTION_VIEW);
					launchIntent.setData(Uri.parse(network.getUrl()));
					// The activity is started here rather than returned, so the caller receives
					// true, which showUi ignores.
					context.startActivity(launchIntent);
					return true;
				} else if (network.isOpenOutApp()) {
					IntentUtils.launchWebBrowser(context, network.getUrl());
					// Returning null here ends the lookup; the registered factories are not asked
					// about this network.
					return null;
				} else {
					return getWeb(network);
				}
			}
		} else if (item instanceof ThirdPartyApplication) {
			return IntentUtils.thirdApplication(context, ((ThirdPartyApplication) item).getAndroidPackageName());

		} else if (item instanceof Photo) {
			// Returns the builder unbuilt; showUi builds it and can apply an override title.
			return FullScreenImageFragment_.builder().overrideTitle(item.getName()).url(item.getImageURL());
		} else if (item instanceof fr.zenberel.modules.common.model.item.Module) {
			// For a Module item, the item id is the source id.
			Source source = getSource(item.getId());
			if (source != null) {
				return source.getFactory().getFragmentBuilder(context, source);
			}
		}
		// Reached by a Network without a URL, a Module whose source id is unknown, and every other
		// item type. The factories come from a HashMap, so the order in which they are asked is
		// not defined. The first non-null answer wins.
		for (BaseModuleFactory factory : getFactories()) {
			res = factory.startModule(context, item, action);
			if (res != null)
				return res;
		}
		return null;
	}

	/**
	 * Only URLs whose scheme equals the app package name are analysed. Other URLs, and items
	 * DeepLinkAnalyser cannot map, give null. The given title replaces the item name before the
	 * item is resolved. Any exception is logged and turned into null.
	 */
	public Object getDeepLink(Context context, String title, String url) {
		try {
			Uri uri = Uri.parse(url);
			if (context.getPackageName().equals(uri.getScheme())) {
				BaseItem item = DeepLinkAnalyser.analyse(uri);
				if (item != null) {
					item.setName(title);
					return getDataModelUi(context, item, null);
				}
			}
		} catch (Exception ex) {
			Logger.error("Deep link analyse", ex);
		}
		return null;
	}

	public static Object getWeb(String title, String url) {
		// Builds the fragment right away, unlike the Photo branch, which returns a builder.
		return WebViewFragment_.builder().url(url).overrideTitle(title).build();
	}

	public static Object getWeb(Network network) {
		return WebViewFragment_.builder().network(network).build();
	}

	/**
	 * Creates the PDF fragment by class name, passing the document URL under id and the title
	 * under name.
	 */
	public static Object getPdf(String title, String itemUrl) {
		Bundle bundle = new Bundle();
		bundle.putString("id", itemUrl);
		bundle.putString("name", title);
		return AbstractModuleFragment.buildInstanceOfClass("fr.zenberel.components.pdf.PDFFragment_", bundle);
	}

	public static void showUi(Context callerContext, Object ui) {
		showUi(callerContext, ui, null);
	}

	public static void showUi(ModuleFragmentListener listener, Object ui) {
		showUi(listener, ui, null);
	}

	/**
	 * Walks down a chain of ContextWrapper base contexts until one is a ModuleFragmentListener,
	 * then shows the UI there. A context that is neither does nothing, which ends the recursion at
	 * the innermost base context.
	 */
	@SuppressWarnings("unchecked")
	public static void showUi(Context callerContext, Object ui, String overrideTitle) {
		if (callerContext instanceof ModuleFragmentListener) {
			showUi((ModuleFragmentListener) callerContext, ui, overrideTitle);
		} else if (callerContext instanceof ContextWrapper) {
			showUi(((ContextWrapper) callerContext).getBaseContext(), ui, overrideTitle);
		}
	}

	/**
	 * Show UI
	 *
	 * @param listener      The host that opens the fragment
	 * @param ui            The UI to open
	 * @param overrideTitle The new title
	 */
	@SuppressWarnings("unchecked")
	public static void showUi(ModuleFragmentListener listener, Object ui, String overrideTitle) {
		// A null UI is ignored. An Intent needs the listener to be an AppCompatActivity. Fragment
		// builders are built and must produce an AbstractModuleFragment, and the title override
		// applies only to fragments. Other types, such as the Boolean true from getDataModelUi,
		// are skipped. Any Throwable, including a failed cast, is logged and swallowed.
		if (ui != null) {
			try {
				if (ui instanceof Intent) {
					((AppCompatActivity) listener).startActivity((Intent) ui);
				} else if (ui instanceof FragmentBuilder) {
					AbstractModuleFragment frag = (AbstractModuleFragment) ((FragmentBuilder) ui).build();
					if (overrideTitle != null) {
						frag.setOverrideTitle(overrideTitle);
					}
					listener.openFragment(frag);
				} else if (ui instanceof AbstractModuleFragment) {
					AbstractModuleFragment frag = (AbstractModuleFragment) ui;
					if (overrideTitle != null) {
						frag.setOverrideTitle(overrideTitle);
					}
					listener.openFragment(frag);
				} else if (ui instanceof AppCompatDialog) {
					((Dialog) ui).show();
				}
			} catch (Throwable e) {
				Logger.warn("showUi", e);
			}
		}
	}

	public float getLastVersion() {
		return lastVersion;
	}

	public List<MenuHolder> getMenuHolders() {
		// Returns the visible, non-null top-level menus sorted ascending by order. Example: orders
		// 3, 1, 2 come back as 1, 2, 3. Equal orders keep their relative list order, because
		// Collections.sort is stable.
		List<MenuHolder> res = visibleList(menuHolders);
		if (res != null) {
			res = CollectionUtils.filterNull(res);
			Collections.sort(res, new Comparator<MenuHolder>() {
				@Override
				public int compare(MenuHolder lhs, MenuHolder rhs) {
					return lhs.getOrder() - rhs.getOrder();
				}
			});
			return res;
		}
		// An empty mutable list, never null, when visibleList yields null.
		return new ArrayList<MenuHolder>();
	}

	public List<MenuHolder> getMenuShortcutHolders() {
		// Visible shortcuts in the order they appeared in the data; unlike getMenuHolders, they
		// are not sorted by order.
		return CollectionUtils.filter(menuShortcutHolders, new CollectionUtils.ListFilter<MenuHolder>() {
			@Override
			public boolean filter(MenuHolder item) {
				return item != null && item.isVisible();
			}
		});
	}

	public AdConfig getAdConfig() {
		return adConfig;
	}

	public SplashScreen getSplashScreen() {
		return splashScreen;
	}

	public Tutorial getTutorial() {
		return tutorial;
	}

	public Theme getTheme() {
		return theme;
	}

	/**
	 * Linear search that returns the first match, so on a duplicate id the main dashboard wins
	 * over a sub-dashboard. Null when none match.
	 */
	public DashboardConfiguration getDashboard(int dashboardId) {
		for (DashboardConfiguration dashboard : dashboards) {
			if (dashboard.id == dashboardId) {
				return dashboard;
			}
		}
		return null;
	}

	public DashboardConfiguration getDefaultDashboard() {
		return dashboards.isEmpty() ? null : dashboards.get(0);
	}

	public ArrayList<DashboardConfiguration> getDashboards() {
		// Returns the live list, so changes made by callers affect this Config.
		return dashboards;
	}

	/**
	 * True if any loaded source has a factory with this key, whether or not anything shows it.
	 * isModuleUsed is the check that considers visibility.
	 */
	public boolean isModuleAvailable(String moduleCode) {
		if (moduleCode != null) {
			for (int i = sources.size() - 1; i >= 0; i--) {
				Source source = sources.valueAt(i);
				if (moduleCode.equals(source.getFactory().getKey())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Checks, in this order: visible dashboard widgets, visible top-level menus, visible
	 * shortcuts, then the top and bottom bars. Bar icons count without any visibility check. A
	 * null code gives false.
	 */
	public boolean isModuleUsed(String moduleCode) {
		if (moduleCode != null) {
			for (DashboardConfiguration dashboard : dashboards) {
				for (WidgetHolder widgetHolder : dashboard.getWidgetHolders()) {
					// Every widget has a source; the parser only creates widgets when getSource
					// succeeded. Section menus, shortcuts too, may have none, so menu holders are checked.
					if (moduleCode.equals(widgetHolder.getSource().getFactory().getKey()) && widgetHolder.isVisible()) {
						return true;
					}
				}
			}
			for (int i = menuHolders.size() - 1; i >= 0; i--) {
				MenuHolder menuHolder = menuHolders.valueAt(i);
				if (menuHolder.getSource() != null && moduleCode.equals(menuHolder.getSource().getFactory().getKey()) && menuHolder.isVisible()) {
					return true;
				}
			}
			for (MenuHolder menuHolder : menuShortcutHolders) {
				if (menuHolder.getSource() != null && moduleCode.equals(menuHolder.getSource().getFactory().getKey()) && menuHolder.isVisible()) {
					return true;
				}
			}
			// A bar that is null, as before parseApp has set the bars, counts as not containing
			// the module.
			return (topBar != null && topBar.contains(moduleCode) || bottomBar != null && bottomBar.contains(moduleCode));
		}
		return false;
	}

	/**
	 * The backward walk returns the highest-id source with this key. Example: dashboard sources 5
	 * and 12 give 12. key must not be null.
	 */
	public Source getFirstSourceForKey(String key) {
		for (int i = sources.size() - 1; i >= 0; i--) {
			Source source = sources.valueAt(i);
			if (key.equals(source.getFactory().getKey())) {
				return source;
			}
		}
		return null;
	}

	/**
	 * Copies the sparse array into a list and keeps the non-null visible entries. A null list from
	 * CollectionUtils.toList is passed through as null.
	 */
	private <E extends ConfigHolder> List<E> visibleList(SparseArray<E> sparse) {
		List<E> res = CollectionUtils.toList(sparse);
		if (res != null) {
			res = CollectionUtils.filter(res, new CollectionUtils.ListFilter<E>() {
				@Override
				public boolean filter(E item) {
					return item != null && item.isVisible();
				}
			});
		}
		return res;
	}

	public ArrayList<Version> getVersions() {
		return versions;
	}

	/**
	 * A view backed by the static map, so it reflects later registrations and is shared by every
	 * instance.
	 */
	public Collection<BaseModuleFactory> getFactories() {
		return modulesFactories.values();
	}

	public Source getLaunchOnStartup() {
		return launchOnStartup;
	}

	public Bar getTopBar() {
		return topBar;
	}

	public Bar getBottomBar() {
		return bottomBar;
	}

	/**
	 * Gives SLIDE_LEFT only when the first top-bar slot holds an icon whose source is slidingmenu.
	 * An empty first slot or any other module gives FULL_SCREEN. Needs topBar to be set, which
	 * parseApp does when the app node exists.
	 */
	public MenuDisplayType getMenuDisplayType() {
		BarIcon icon = topBar.getIcon(0);
		return icon != null && "slidingmenu".equals(icon.getSource().getFactory().getKey()) ? MenuDisplayType.SLIDE_LEFT
				: MenuDisplayType.FULL_SCREEN;
	}

	public boolean isMenuSearch() {
		return menuSearch;
	}

	public AppConfig getAppConfig() {
		return appConfig;
	}

	/**
	 * Writes straight into the enclosing Config's fields. A new parser is created for each load
	 * with the app package name.
	 */
	private class DataParser extends BaseConfigParser {

		DataParser(Context context) {
			super(context, context.getPackageName());
		}

		/**
		 * The order is required. Sources must exist before app navigation, menus and dashboard
		 * widgets look up ids through getSource. Menus must come before their translations, which
		 * rewrite the titles they store. The theme comes last.
		 */
		@Override
		protected Void parseContent(final Element root) {
			parseSources(root);
			parseApp(root);
			parseMenus(root);
			parseMenuTranslations(root);
			dashboards.add(parseDashboard(getXNode(root, "/data/dashboard")));
			NodeList subDashboards = getXNodes(root, "/data/sub-dashboard");
			if (subDashboards != null) {
				for (int i = 0, size = subDashboards.getLength(); i < size; i++) {
					dashboards.add(parseDashboard(subDashboards.item(i)));
				}
			}
			parseTheme(root);

			return null;
		}

		/**
		 * Without an app node nothing below runs, so versions, appConfig, adConfig, the bars, the
		 * splash data and launchOnStartup keep their previous values (null on a first load).
		 */
		private void parseApp(Element root) {
			Node appNode = getXNode(root, "/data/app");
			if (appNode == null) {
				return;
			}
			NodeList entries = getXNodes(appNode, "multipleVersions/entry");
			versions = new ArrayList<Version>();
			if (entries != null) {
				// parseTranslation builds keys as id_name, and these version entries are looked up
				// with id 0.
				HashMap<String, LocalizedString> versionsName = parseTranslation(appNode, "multipleVersions/translations/i18n");
				for (int i = 0, size = entries.getLength(); i < size; i++) {
					Node entry = entries.item(i);
					// Example: an entry named summer matches the translation keyed 0_summer.
					// Entries without a translation are not added.
					String versionTitle = "0_" + getAttributeByName(entry, "name");
					LocalizedString loc = versionsName.get(versionTitle);
					if (loc != null) {
						// The entry id defaults to the client app id and the start date to 0.
						versions.add(new Version(getAttributeIntegerByName(entry, "id", ClientConfig.getInstance().appId),
								getAttributeLongByName(entry, "startDate", Long.valueOf(0)), loc.get()));
					}
				}
			}
			// Guarantees at least one version: the client app id, start date 0 and an empty name.
			if (versions.size() == 0) {
				versions.add(new Version(ClientConfig.getInstance().appId, 0, ""));
			}
			boolean beacon = getAttributeBooleanByName(appNode, "beaconSupport", Boolean.valueOf(false));
			// Boolean.valueOf gives true only for the text true, in any letter case. Anything else
			// gives false.
			boolean geopush = Boolean.valueOf(getNodeContent(appNode, "geopush", ""));
			// Only translations named NSLocationWhenInUseUsageDescription feed the location
			// message, keyed by language. The message stays null when there are none.
			NodeList translations = getXNodes(appNode, "messages/translations/i18n");
			LocalizedString message = null;
			if (translations != null) {
				LocalizedString locMessages = new LocalizedString();
				for (int i = 0, size = translations.getLength(); i < size; i++) {
					Node translation = translations.item(i);
					if ("NSLocationWhenInUseUsageDescription".equals(getAttributeByName(translation, "name"))) {
						locMessages.put(getAttributeByName(translation, "lang"), translation.getTextContent());
					}
				}
				if (!locMessages.isEmpty()) {
					message = locMessages;
				}
			}
			appConfig = new AppConfig(beacon, geopush, message);
			// A fresh AdConfig is set even without an ad node, so getAdConfig is non-null once
			// parsing gets this far.
			adConfig = new AdConfig();
			Node ad = getXNode(root, "/data/app/ad");
			if (ad != null) {
				adConfig.setUrl(getNodeContent(ad, "url"));
				adConfig.setLink(getNodeContent(ad, "link"));
				adConfig.setStartDate(parseLong(getNodeContent(ad, "startDate"), 0L));
				adConfig.setEndDate(parseLong(getNodeContent(ad, "endDate"), 0L));
				adConfig.setDisplayingTime(parseLong(getNodeContent(ad, "displayingTime"), 0L));
				adConfig.setBackInAppEnabled(parseBoolean(getNodeContent(ad, "backInAppEnabled"), false));
				adConfig.setVersion(parseInteger(getNodeContent(ad, "version"), 0));
				adConfig.setMinDisplayInterval(parseLong(getNodeContent(ad, "minDisplayInterval"), 0L));
			}
			String lastVersionString = getNodeContent(appNode, "lastVersionAndroid");
			if (lastVersionString != null) {
				try {
					// Example: 2.5 parses to 2.5f. A text such as 2.5.1 throws, is logged, and
					// lastVersion keeps the 0 set by reset.
					lastVersion = Float.parseFloat(lastVersionString);
					Logger.debug("Last version parsed " + lastVersion + ", was " + lastVersionString + " in data.xml");
				} catch (NumberFormatException e) {
					Logger.debug("Can't parse last version " + lastVersionString);
				}
			}
			double latitude = ParserUtils.parseDouble(getNodeContent(appNode, "latitude"), Double.valueOf(0));
			double longitude = ParserUtils.parseDouble(getNodeContent(appNode, "longitude"), Double.valueOf(0));
			// (0, 0) counts as no location, so location keeps its earlier value (null on a first
			// load).
			if (latitude != 0 || longitude != 0) {
				location = new LatLng(latitude, longitude);
			}
			try {
				// An unknown zone ID makes forID throw IllegalArgumentException, and the device
				// zone is used instead. A missing node uses the default ID written here.
				timezone = DateTimeZone.forID(getNodeContent(appNode, "timezone", "Europe/Paris"));
			} catch (IllegalArgumentException e) {
				timezone = DateTimeZone.getDefault();
			}

			Node appNameNode = getNode(appNode, "name");
			if (appNameNode != null) {
				// The name node's id selects a translation keyed by numeric id alone, not by
				// id_name.
				long id = parseLong(getAttributeByName(appNameNode, "id"), 0L);
				LocalizedString locAppName = parseTranslationById(appNode, "translations/i18n").get(id);
				if (locAppName != null) {
					Config.this.appName = locAppName.get();
				}
			}
			parseSplashscreen(root);
			Node navigationNode = getXNode(root, "/data/app/navigation");

			// launchOnStartup falls back to the first dashboard source when the id is 0 or
			// unknown. If navigationNode is null, the attribute helper is expected to return the
			// default.
			launchOnStartup = getSource(getAttributeIntegerByName(navigationNode, "launchOnStartup", 0));
			if (launchOnStartup == null) {
				launchOnStartup = getFirstSourceForKey("dashboard");
			}

			// An appswitch startup source gets empty bars, whatever the navigation node defines.
			if (launchOnStartup != null && "appswitch".equals(launchOnStartup.getFactory().getKey())) {
				topBar = new Bar();
				bottomBar = new Bar();
			} else {
				topBar = parseBar(getXNode(navigationNode, "topBar"));
				bottomBar = parseBar(getXNode(navigationNode, "bottomBar"));
			}
		}

		/**
		 * Returns an empty Bar, never null. Each link adds one slot even when parseBarIcon returns
		 * null, so icon positions follow the document. isEmpty and contains skip those null slots.
		 */
		private Bar parseBar(Node barNode) {
			Bar bar = new Bar();
			if (barNode != null) {
				NodeList links = getXNodes(barNode, "link");
				if (links != null) {
					for (int i = 0, size = links.getLength(); i < size; i++) {
						bar.add(parseBarIcon(links.item(i)));
					}
				}
			}
			return bar;
		}

		/**
		 * Null when the id is missing, is 0, or is not a loaded source.
		 */
		private BarIcon parseBarIcon(Node barIconNode) {
			BarIcon barItem = null;
			long id = getAttributeLongByName(barIconNode, "id", Long.valueOf(0));
			if (id != 0) { // Create barItem only if it has a matching source
				final Source source = getSource(id);
				if (source != null) {
					barItem = new BarIcon(source, new ImageConfig(getAttributeByName(barIconNode, "iconUrl"), getDrawableRef(getAttributeByName(
							barIconNode, "icon"))), parseMessage(barIconNode));
				}
			}
			return barItem;
		}

		/**
		 * Collects name/value pairs from the message node's children into one LocalizedString,
		 * walking the children from last to first. Returns null instead of an empty message, so a
		 * bar icon without entries has a null title.
		 */
		private LocalizedString parseMessage(Node barIconNode) {
			Node messageNode = getNode(barIconNode, "message");
			LocalizedString message = new LocalizedString();
			if (messageNode != null) {
				NodeList messageEntries = messageNode.getChildNodes();
				if (messageEntries != null) {
					for (int j = messageEntries.getLength(); j-- > 0; ) {
						Node messageEntry = messageEntries.item(j);
						message.put(getAttributeByName(messageEntry, "name"), getAttributeByName(messageEntry, "value"));
					}
				}
			}
			if (message.isEmpty()) {
				return null;
			}
			return message;
		}

		/**
		 * Rebuilds the splash and tutorial data. Surveys are sorted ascending by their order
		 * attribute; the sort is stable, so equal orders keep document order. The tutorial is
		 * cleared first, so a previous one does not survive when the splash node has no tutorial
		 * child.
		 */
		private void parseSplashscreen(Element root) {
			Node node = getXNode(root, "/data/app/splashscreen");
			if (node == null) {
				return;
			}
			String url = getNodeContent(node, "url");
			int color = ColorUtils.parseColor(getNodeContent(node, "color"));
			int backgroundColor = ColorUtils.parseColor(getNodeContent(node, "backgroundColor"));

			NodeList surveyNodes = getXNodes(root, "/data/app/splashscreen/surveys/survey");
			List<Survey> surveys = new ArrayList<>();
			if (surveyNodes != null) {
				for (int i = 0, size = surveyNodes.getLength(); i < size; i++) {
					Node survey = surveyNodes.item(i);
					int id = getAttributeIntegerByName(survey, "id", Integer.valueOf(0));
					long startDate = getAttributeLongByName(survey, "startDate", Long.valueOf(0));
					long endDate = getAttributeLongByName(survey, "endDate", Long.valueOf(0));
					String type = getAttributeByName(survey, "type");
					int order = getAttributeIntegerByName(survey, "order", 0);
					surveys.add(new Survey(id, startDate, endDate, type, order));
				}
				Collections.sort(surveys, new Comparator<Survey>() {
					@Override
					public int compare(Survey lhs, Survey rhs) {
						if (lhs.order < rhs.order) {
							return -1;
						} else if (lhs.order > rhs.order) {
							return 1;
						}
						return 0;
					}
				});
			}

			tutorial = null;
			Node tutorialNode = getNode(node, "tutorial");
			if (tutorialNode != null) {
				NodeList screenNodes = getNodes(tutorialNode, "screen");
				ArrayList<TutorialScreen> screens = new ArrayList<TutorialScreen>();
				if (screenNodes != null) {
					for (int i = 0; i < screenNodes.getLength(); i++) {
						Node screenNode = screenNodes.item(i);
						screens.add(new TutorialScreen(getAttributeByName(screenNode, "lang"), cleanNodeContent(getNodeContent(screenNode, "name")),
								cleanNodeContent(getNodeContent(screenNode, "url"))));
					}
				}

				// The tutorial title comes from the splash node's translations under the key
				// <id>_tutorial, for example 4_tutorial for id 4. It is null when that key is
				// absent.
				int id = getAttributeIntegerByName(tutorialNode, "id", 0);
				HashMap<String, LocalizedString> translations = parseTranslation(node, "translations/i18n");
				LocalizedString loc = translations.get(id + "_" + "tutorial");

				tutorial = new Tutorial(id, ColorUtils.parseColor(getNodeContent(tutorialNode, "color")),
						ColorUtils.parseColor(getNodeContent(tutorialNode, "buttonBackgroundColor")), loc,
						ColorUtils.parseColor(getNodeContent(tutorialNode, "backgroundColor")), screens);
			}

			splashScreen = new SplashScreen(url, color, backgroundColor, surveys);
		}

		/**
		 * Removes newline characters, then trims. Example: a url node whose text is a newline,
		 * spaces and a URL becomes just the URL.
		 */
		private String cleanNodeContent(String str) {
			if (str == null) {
				return null;
			}

			return str.replace("\n", "").trim();
		}

		/**
		 * Creates a Source for each node that has a non-zero id and a registered factory type, and
		 * stores it by id; other nodes are skipped without a log. The name comes from menu
		 * translations keyed by source id. For slidingmenu it comes instead from the menus title
		 * translation in the current language.
		 */
		private void parseSources(Element root) {
			final NodeList sourcesNodes = getXNodes(root, "/data/sources/source");
			if (sourcesNodes == null) {
				return;
			}

			// This map is mutable. The supermodule step below adds submodule titles to it, and
			// those titles then name sources with matching ids that appear later in the loop.
			final LongSparseArray<LocalizedString> menusTranslations = parseTranslationById(root, "/data/menus/translations/i18n");

			for (int i = 0, size = sourcesNodes.getLength(); i < size; i++) {
				Node sourceNode = sourcesNodes.item(i);
				String type = getAttributeByName(sourceNode, "type");
				final BaseModuleFactory factory = getModuleFactory(type);
				long id = getAttributeLongByName(sourceNode, "id", Long.valueOf(0));
				if (id != 0 && factory != null) {
					String name = null;
					if ("slidingmenu".equals(type)) {
						// Get source name from menus translations and sources key
						String menuTitle = getAttributeByName(getXNode(root, "/data/menus"), "title");
						if (StringUtils.hasLength(menuTitle)) {
							NodeList translationNodes = getXNodes(root, "/data/menus/translations/i18n");
							if (translationNodes != null) {
								int nbi18n = translationNodes.getLength();
								for (int j = 0; j < nbi18n; ++j) {
									Node translationNode = translationNodes.item(j);
									if (menuTitle.equals(getAttributeByName(translationNode, "name")) &&
											LanguageHelper.getLanguageISO2Value().equals(getAttributeByName(translationNode, "lang"))) {
										name = translationNode.getTextContent();
									}
								}
							}
						}
					} else {
						LocalizedString localizedName = menusTranslations.get(id);
						name = localizedName != null ? localizedName.get() : null;
					}

					final int themeId = getAttributeIntegerByName(sourceNode, "themeId", 0);
					final Source source = new Source(id, factory, name, getAttributeByName(sourceNode, "analytics"),
							getAttributeByName(sourceNode, "topImage"), themeId);
					source.setCustomizable(getAttributeBooleanByName(sourceNode, "customizable", Boolean.valueOf(false)));
					source.setMaxTiles(getAttributeIntegerByName(sourceNode, "maxTiles", 0));
					// Every child node is passed on; parseSourceArg ignores nodes that are not
					// elements, such as whitespace text.
					final NodeList argNodes = sourceNode.getChildNodes();
					for (int j = 0, size_ = argNodes.getLength(); j < size_; j++) {
						parseSourceArg(source, argNodes.item(j));
					}

					sources.put(id, source);

					// Example: a supermodule listing a submodule with id 42 and a title puts that
					// title under 42. A source 42 later in the document then takes it as its name,
					// replacing any menu translation. A source 42 parsed earlier keeps its name.
					if ("supermodule".equals(source.getFactory().getKey())) {
						List<ConfigArray> submodules = source.getArray("submodules");
						if (submodules != null) {
							for (ConfigArray submodule : submodules) {
								Long submoduleId = submodule.getLong("id");
								if (submoduleId != null) {
									LocalizedString locTitle = submodule.getLocalizedString("title");
									if (locTitle != null) {
										menusTranslations.put(submoduleId, locTitle);
									}
								}
							}
						}
					}
				}
			}
		}

		private void parseSourceArg(ConfigArray config, Node arg) {
			parseSourceArg(config, arg, false);
		}

		/**
		 * Converts one typed XML child into a config entry stored under its name attribute,
		 * recursing for array, map and source. arrayValue is true only for a direct child of an
		 * array. In that case a map or source child writes its entries into the element's own
		 * ConfigArray instead of nesting, and any other typed child puts its single entry there.
		 * Unknown tag names are ignored.
		 */
		private void parseSourceArg(ConfigArray config, Node arg, boolean arrayValue) {
			if (!(arg instanceof Element)) {
				return;
			}
			final String name = getAttributeByName(arg, "name");
			String value = getAttributeByName(arg, "value");
			String nodeName = arg.getNodeName();
			if ("string".equalsIgnoreCase(nodeName)) {
				config.put(name, value);
			} else if ("boolean".equalsIgnoreCase(nodeName)) {
				config.put(name, parseBoolean(value));
			} else if ("integer".equalsIgnoreCase(nodeName)) {
				config.put(name, parseInteger(value));
			} else if ("long".equalsIgnoreCase(nodeName)) {
				config.put(name, parseLong(value));
			} else if ("float".equalsIgnoreCase(nodeName)) {
				config.put(name, parseFloat(value));
			} else if ("double".equalsIgnoreCase(nodeName)) {
				config.put(name, parseDouble(value));
			} else if ("array".equalsIgnoreCase(nodeName)) {
				List<ConfigArray> array = new ArrayList<>();
				NodeList children = arg.getChildNodes();
				for (int i = 0, size = children.getLength(); i < size; i++) {
					Node child = children.item(i);
					if (child instanceof Element) {
						ConfigArray cfg = new ConfigArray();
						parseSourceArg(cfg, child, true);
						array.add(cfg);
					}
				}
				config.put(name, array);
			} else if ("map".equalsIgnoreCase(nodeName) || "source".equalsIgnoreCase(nodeName)) {
				ConfigArray map = arrayValue ? config : new ConfigArray();
				NodeList children = arg.getChildNodes();
				for (int i = 0, size = children.getLength(); i < size; i++) {
					parseSourceArg(map, children.item(i));
				}
				if (!arrayValue) {
					// Outside arrays, a map nests under its name attribute and a source element
					// nests under the fixed key source, whatever its name attribute says.
					config.put(!"source".equalsIgnoreCase(nodeName) ? name : "source", map);
				}
			} else if ("message".equalsIgnoreCase(nodeName)) {
				// A message becomes one LocalizedString built from its string children, mapping
				// each name to its value.
				String messageName = getAttributeByName(arg, "name");
				NodeList domTranslations = getNodes(arg, "string");
				LocalizedString strings = new LocalizedString();
				if (domTranslations != null) {
					for (int j = 0, size_ = domTranslations.getLength(); j < size_; j++) {
						Node domTranslation = domTranslations.item(j);
						strings.put(getAttributeByName(domTranslation, "name"), getAttributeByName(domTranslation, "value"));
					}
				}
				config.put(messageName, strings);
			}
		}

		/**
		 * Builds menu holders from /data/menus. Section entries need no source. Other entries are
		 * skipped with a warning when their source id is unknown, and entries that are neither
		 * section nor entry are dropped. For now each title holds a translation key, which
		 * parseMenuTranslations replaces later.
		 */
		private void parseMenus(final Element root) {
			Node menu = getXNode(root, "/data/menus");
			if (menu == null) {
				return;
			}

			// Parse menu attributes
			menuSearch = getAttributeBooleanByName(menu, "search", Boolean.valueOf(false));

			final NodeList menuNodes = getXNodes(menu, "menu");
			if (menuNodes == null) {
				return;
			}

			for (int i = 0, size = menuNodes.getLength(); i < size; i++) {
				Node menuNode = menuNodes.item(i);
				final String type = getAttributeByName(menuNode, "type");

				long id = getAttributeLongByName(menuNode, "source", Long.valueOf(0));
				final Source source = getSource(id);
				if (!MenuHolder.SECTION.equalsIgnoreCase(type) && source == null) {
					Logger.warn("The entry %d is not a section but we couldn't find the source '%d'", i, id);
				} else {
					final Integer menuId = getAttributeIntegerByName(menuNode, "id");
					if (menuId == null) {
						Logger.warn("Following menu data hasn't been found because id is null: %s", menuNode);
						continue;
					}

					// The key has the id_title form that parseTranslation produces, for example
					// 3_home for id 3 and title home, so parseMenuTranslations can look the title
					// up. menuId is non-null here, so the default 0 never applies.
					final String key = getAttributeIntegerByName(menuNode, "id", Integer.valueOf(0)) + "_" + getAttributeByName(menuNode, "title");
					MenuHolder item = null;
					if (MenuHolder.SECTION.equalsIgnoreCase(type)) {
						item = new MenuSectionHolder(menuId, key, Color.BLACK);
					} else if (MenuHolder.ENTRY.equalsIgnoreCase(type) && source != null) {
						item = new MenuModuleHolder(menuId, key, source, Color.BLACK, Color.BLACK, new ImageConfig(getAttributeByName(menuNode, "logo"),
								getDrawableRef(getAttributeByName(menuNode, "icon"))));
					}

					if (item != null) {
						// A repeated menu id replaces the earlier holder.
						menuHolders.put(menuId, item);

						int color = ColorUtils.parseColor(getAttributeByName(menuNode, "color"));
						if (!item.isSection() && item instanceof MenuModuleHolder) {
							((MenuModuleHolder) item).setColorSelected((ColorUtils.parseColor(getAttributeByName(menuNode, "selectedColor"))));
						}

						item.setColorDefault(color);
						item.setOrder(getAttributeIntegerByName(menuNode, "order", Integer.valueOf(0)));
						item.setVisible(getAttributeBooleanByName(menuNode, "visible"));
						// Shortcuts are taken out of the top-level map and kept in document order.
						// The settings made above stay on the same object.
						if (getAttributeBooleanByName(menuNode, "shortcut")) {
							menuHolders.remove(menuId);
							menuShortcutHolders.add(item);
						}

					}
				}
			}
		}

		/**
		 * Reads one dashboard node. Customization defaults to OFF, and the localized name is
		 * looked up under id_name, empty when missing. addModuleColor stays null when the colour
		 * attribute is empty or absent.
		 */
		private DashboardConfiguration parseDashboard(Node node) {
			final int id = getAttributeIntegerByName(node, "id", Integer.valueOf(0));
			final long reference = getAttributeLongByName(node, "reference", Long.valueOf(0));
			final DashboardCustomization customization = DashboardCustomization.getValue(getAttributeByName(node, "customization"),
					DashboardCustomization.OFF);
			final boolean dynamic = getAttributeBooleanByName(node, "dynamic", Boolean.valueOf(false));
			final boolean customizableOnFirstLaunch = getAttributeBooleanByName(node, "customizableOnFirstLaunch", Boolean.valueOf(false));
			String placeholder = getAttributeByName(node, "placeholder");
			String placeholderUrl = getAttributeByName(node, "placeholderUrl");
			String widgetPlaceholder = getAttributeByName(node, "widgetPlaceHolder");
			String addModulePictogram = getAttributeByName(node, "addModulePictogram");
			String addModulePictogramColor = getAttributeByName(node, "addModulePictogramColor");
			String addModuleImage = getAttributeByName(node, "addModuleImage");
			Integer addModuleColor = addModulePictogramColor == null || addModulePictogramColor.isEmpty() ? null : ColorUtils.parseColor(
					addModulePictogramColor);

			HashMap<String, LocalizedString> translations = parseTranslation(node, "translations/i18n");
			LocalizedString localizedName = translations.get(id + "_" + getAttributeByName(node, "name"));
			String name = localizedName != null ? localizedName.get() : "";
			final DashboardConfiguration dashboard = new DashboardConfiguration(id, reference, customization, dynamic, customizableOnFirstLaunch,
					placeholder, placeholderUrl, widgetPlaceholder, addModulePictogram, addModuleColor, addModuleImage, name,
					getAttributeIntegerByName(node, "padding", 0), new ImageConfig(getAttributeByName(node, "portraitBackgroundUrl"),
					getDrawableRef(getAttributeByName(node, "portraitBackground"))), new ImageConfig(getAttributeByName(node,
					"landscapeBackgroundUrl"),
					getDrawableRef(getAttributeByName(node, "landscapeBackground"))), getAttributeBooleanByName(node, "addServiceSingular", false));

			final NodeList widgetNodes = getXNodes(node, "widgets/widget");
			if (widgetNodes != null) {
				prepareWidgetHolderData(dashboard, widgetNodes, translations);
			}
			return dashboard;
		}

		/**
		 * Adds one WidgetHolder per widget node whose source is loaded. Nodes with an unknown
		 * source are skipped silently, and nodes without an id are logged and skipped.
		 */
		private void prepareWidgetHolderData(final DashboardConfiguration dashboard, final NodeList widgetNodes, HashMap<String, LocalizedString> translations) {
			for (int i = 0, size = widgetNodes.getLength(); i < size; i++) {
				Node nodeWidgetDashboard = widgetNodes.item(i);
				final long sourceId = getAttributeLongByName(nodeWidgetDashboard, "source", Long.valueOf(0));
				final Source source = getSource(sourceId);
				if (source != null) {
					final Integer id = getAttributeIntegerByName(nodeWidgetDashboard, "id");
					if (id == null) {
						Logger.warn("Following widget hasn't been found because id is null: %s", nodeWidgetDashboard);
						continue;
					}

					String rawName = getAttributeByName(nodeWidgetDashboard, "title");
					String rawTextBox = getAttributeByName(nodeWidgetDashboard, "textbox");
					final int widgetIcon = getDrawableRef(getAttributeByName(nodeWidgetDashboard, "icon"));
					final int renderView = getAttributeIntegerByName(nodeWidgetDashboard, "renderView", Integer.valueOf(0));
					boolean staticAvailable = getAttributeBooleanByName(nodeWidgetDashboard, "showOnDashboard");

					boolean colorBackgroundType = "color".equalsIgnoreCase(getAttributeByName(nodeWidgetDashboard, "backgroundType"));

					final String rawBackground = getAttributeByName(nodeWidgetDashboard, "background");
					// With backgroundType color, the background attribute is a colour and no
					// drawable is used. Otherwise it names a drawable and the colour is 0.
					final int widgetBackgroundColor = colorBackgroundType ? ColorUtils.parseColor(rawBackground) : 0;
					final int widgetBackgroundDrawable = colorBackgroundType ? 0 : getDrawableRef(rawBackground);

					TileView.LabelType labelType = TileView.LabelType.NONE;
					// A textbox wins over the title, both as the label text and as the lookup key.
					// Example: textbox welcome with title news looks up <id>_welcome with type
					// TEXTBOX. A title alone gives NAME. Neither gives NONE and the key <id>_.
					if (!StringUtils.isEmpty(rawTextBox)) {
						rawName = rawTextBox;
						labelType = TileView.LabelType.TEXTBOX;
					} else if (!StringUtils.isEmpty(rawName)) {
						labelType = TileView.LabelType.NAME;
					} else {
						rawName = "";
					}

					LocalizedString localizedName = translations.get(id + "_" + rawName);
					String name = localizedName != null ? localizedName.get() : "";

					// A source that still has no name takes the widget's localized name.
					if (StringUtils.isEmpty(source.getName())) {
						source.setName(name);
					}

					// When neither a colour nor a drawable is set (both 0), the placeholder
					// drawable is used.
					int backgroundDrawable = widgetBackgroundColor == 0 && widgetBackgroundDrawable == 0 ? R.drawable.widget_placeholder
							: widgetBackgroundDrawable;
					// Tile defaults: width and height 6, white text, removable, and all corner
					// radii 0. A renderView equal to STATIC_RENDER_VIEW_ID marks the tile STATIC;
					// any other value marks it DYNAMIC.
					TileView tile = new TileView(id, labelType,
							renderView == WidgetHolder.STATIC_RENDER_VIEW_ID ? "STATIC" : "DYNAMIC", widgetBackgroundColor,
							new ImageConfig(colorBackgroundType ? null : getAttributeByName(nodeWidgetDashboard, "url"),
									backgroundDrawable), new ImageConfig(getAttributeByName(nodeWidgetDashboard, "iconUrl"), widgetIcon),
							getAttributeIntegerByName(nodeWidgetDashboard, "width", Integer.valueOf(6)),
							getAttributeIntegerByName(nodeWidgetDashboard, "height", Integer.valueOf(6)),
							ColorUtils.parseColor(getAttributeByName(nodeWidgetDashboard, "textColor"), Color.WHITE),
							getAttributeBooleanByName(nodeWidgetDashboard, "removable", Boolean.valueOf(true)),
							getAttributeFloatByName(nodeWidgetDashboard, "topLeftRadius", Float.valueOf(0)),
							getAttributeFloatByName(nodeWidgetDashboard, "topRightRadius", Float.valueOf(0)),
							getAttributeFloatByName(nodeWidgetDashboard, "bottomLeftRadius", Float.valueOf(0)),
							getAttributeFloatByName(nodeWidgetDashboard, "bottomRightRadius", Float.valueOf(0)));

					WidgetHolder widget = new WidgetHolder(id, name, source, renderView, staticAvailable, tile);
					// The tile reference defaults to the source id. It is copied onto the source,
					// so when several widgets share a source, the last one parsed sets the
					// source's value.
					widget.setTileReference(getAttributeLongByName(nodeWidgetDashboard, "tileReference", Long.valueOf(sourceId)));
					widget.setOrder(getAttributeIntegerByName(nodeWidgetDashboard, "order", Integer.valueOf(0)));
					widget.setVisible(getAttributeBooleanByName(nodeWidgetDashboard, "visible"));

					source.setTileReference(widget.getTileReference());

					dashboard.addWidgetHolder(widget);
				}
			}
		}

		/**
		 * Replaces each menu title, which at this point holds its id_title key, with its localized
		 * text. Titles without a translation keep the raw key. Must run after parseMenus.
		 */
		private void parseMenuTranslations(final Node root) {
			HashMap<String, LocalizedString> translations = parseTranslation(root, "/data/menus/translations/i18n");
			for (int i = 0, size = menuHolders.size(); i < size; ++i) {
				MenuHolder menuHolder = menuHolders.valueAt(i);
				LocalizedString localizedName = translations.get(menuHolder.getTitle());
				if (localizedName != null) {
					menuHolder.setTitle(localizedName.get());
				}
			}
			for (MenuHolder menuShortcutHolder : menuShortcutHolders) {
				LocalizedString localizedName = translations.get(menuShortcutHolder.getTitle());
				if (localizedName != null) {
					menuShortcutHolder.setTitle(localizedName.get());
				}
			}
		}

		/**
		 * Groups i18n entries into one LocalizedString per id_name key, adding each language's
		 * text to it. Example: two entries with id 3, name home and languages en and fr give one
		 * key, 3_home, holding both languages. An entry without an id uses 0.
		 */
		private HashMap<String, LocalizedString> parseTranslation(Node root, String path) {
			NodeList translations = getXNodes(root, path);
			HashMap<String, LocalizedString> result = new HashMap<String, LocalizedString>();
			if (translations != null) {
				for (int i = 0, size = translations.getLength(); i < size; i++) {
					Node translation = translations.item(i);
					int id = getAttributeIntegerByName(translation, "id", Integer.valueOf(0));
					String title = getAttributeByName(translation, "name");
					String lang = getAttributeByName(translation, "lang");
					String content = translation.getTextContent();
					LocalizedString loc = result.get(id + "_" + title);
					if (loc == null) {
						loc = new LocalizedString();
						result.put(id + "_" + title, loc);
					}
					loc.put(lang, content);
				}
			}
			return result;
		}

		/**
		 * Works like parseTranslation but keys by the numeric id alone. Entries without an id are
		 * skipped, and the name attribute is ignored.
		 */
		private LongSparseArray<LocalizedString> parseTranslationById(Node root, String path) {
			NodeList translations = getXNodes(root, path);
			LongSparseArray<LocalizedString> result = new LongSparseArray<>();
			if (translations != null) {
				for (int i = 0, size = translations.getLength(); i < size; i++) {
					Node translation = translations.item(i);
					Long id = getAttributeLongByName(translation, "id");
					if (id == null) {
						continue;
					}
					String lang = getAttributeByName(translation, "lang");
					String content = translation.getTextContent();
					LocalizedString loc = result.get(id);
					if (loc == null) {
						loc = new LocalizedString();
						result.put(id, loc);
					}
					loc.put(lang, content);
				}
			}
			return result;
		}

		/**
		 * Without a theme node, theme gets all-null parts, so getMenuBackgroundColor returns 0,
		 * and themeId keeps its earlier value. The logo is read from the menus node, not the theme
		 * node.
		 */
		private void parseTheme(Element root) {
			Node menuNode = getXNode(root, "/data/menus");
			Node themeNode = getXNode(root, "/data/theme");
			if (themeNode != null) {
				// Falls back to the data id passed to loadData.
				themeId = getAttributeIntegerByName(themeNode, "id", id);
				Theme.MenuImage header = getMenuImageFromNode(getXNode(root, "/data/theme/header"));
				Theme.MenuImage footer = getMenuImageFromNode(getXNode(root, "/data/theme/footer"));
				Node menuBackgroundNode = getXNode(root, "/data/theme/menuBackground");
				Theme.MenuImage background = getMenuImageFromNode(menuBackgroundNode);
				Map<String, Integer> colorMap = new HashMap<>();
				NodeList colors = getXNodes(root, "/data/theme/colors/color");
				if (colors != null) {
					// Group values in a single map
					for (int i = 0, size = colors.getLength(); i < size; i++) {
						Node colorNode = colors.item(i);
						String colorName = getAttributeByName(colorNode, "name");
						// Colours without a name are skipped; a repeated name keeps the last
						// value.
						if (colorName != null) {
							colorMap.put(colorName, ColorUtils.parseColor(getAttributeByName(colorNode, "value")));
						}
					}
				}

				theme = new Theme(menuNode == null ? null : getAttributeByName(menuNode, "logo"), header, footer, background,
						MenuImagePosition.fromName(getAttributeByName(menuBackgroundNode, "position")), colorMap);
			} else {
				theme = new Theme(null, null, null, null, null, null);
			}
		}

		/**
		 * Null for a missing node. Each child's node name becomes a language key with the child's
		 * text as the value, so child element names act as language codes.
		 */
		private Theme.MenuImage getMenuImageFromNode(Node menuImageNode) {
			Theme.MenuImage item = null;
			if (menuImageNode != null) {
				boolean enabled = getAttributeBooleanByName(menuImageNode, "enabled");
				String imageUrl = getAttributeByName(menuImageNode, "image");
				int version = getAttributeIntegerByName(menuImageNode, "version", 0);
				LocalizedString loc = new LocalizedString();
				NodeList translations = menuImageNode.getChildNodes();
				for (int j = 0, size_ = translations.getLength(); j < size_; j++) {
					Node translation = translations.item(j);
					loc.put(translation.getNodeName(), translation.getTextContent());
				}
				item = new Theme.MenuImage(enabled, imageUrl, version, loc);
			}
			return item;
		}

	}

	/**
	 * Survey item
	 */
	public static class Survey {
		public final int id;
		public final long startDate;
		public final long endDate;
		public final String type;
		public final int order;

		Survey(int id, long startDate, long endDate, String type, int order) {
			super();
			this.id = id;
			this.startDate = startDate;
			this.endDate = endDate;
			this.type = type;
			this.order = order;
		}
	}

	/**
	 * Splash settings with surveys already sorted by order; all fields are final.
	 */
	public static class SplashScreen {
		public final String url;
		public final int color;
		final int backgroundColor;
		public final List<Survey> surveys;

		SplashScreen(String url, int color, int backgroundColor, List<Survey> surveys) {
			super();
			this.url = url;
			this.color = color;
			this.backgroundColor = backgroundColor;
			this.surveys = surveys;
		}
	}

	/**
	 * The menu images may be null, and colorsMap is null when the theme was built without a theme
	 * node.
	 */
	public static class Theme {
		public final String navigationBarLogoUrl;
		public final MenuImage menuHeader;
		public final MenuImage menuFooter;
		public final MenuImage background;
		public final MenuImagePosition backgroundPosition;

		/**
		 * Colour values by name from /data/theme/colors; only menuBackgroundColor is read here.
		 */
		private final Map<String, Integer> colorsMap;

		public Theme(String navigationBarLogoUrl, MenuImage header, MenuImage footer, MenuImage background, MenuImagePosition backgroundPosition,
				Map<String, Integer> colorsMap) {
			this.navigationBarLogoUrl = navigationBarLogoUrl;
			menuHeader = header;
			menuFooter = footer;
			this.background = background;
			this.backgroundPosition = backgroundPosition;
			this.colorsMap = colorsMap;
		}

		/**
		 * Returns 0 when there is no map or no menuBackgroundColor entry.
		 */
		public int getMenuBackgroundColor() {
			if (colorsMap == null) {
				return 0;
			}
			Integer result = colorsMap.get("menuBackgroundColor");
			if (result == null) {
				return 0;
			}

			return result;
		}

		public static class MenuImage {
			public final boolean enabled;
			public final String url;
			public final int version;
			public final LocalizedString link;

			MenuImage(boolean enabled, String url, int version, LocalizedString link) {
				super();
				this.enabled = enabled;
				this.url = url;
				this.version = version;
				this.link = link;
			}

			/**
			 * Example: url logo.png, version 3 and enabled give logo.png?version=3. A disabled
			 * image or an empty url gives an empty string, never null.
			 */
			public String getFullUrl() {
				if (StringUtils.hasLength(url) && enabled) {
					return url + "?version=" + version;
				} else {
					return "";
				}
			}
		}
	}

	public static class Menu {
		final SparseArray<MenuHolder> menuHolders;
		final SparseArray<MenuHolder> menuShortcutHolders;
		final boolean searchVisible;
		public final String logo;

		private Menu(SparseArray<MenuHolder> menuHolders, SparseArray<MenuHolder> menuShortcutHolders, boolean searchVisible, String logo) {
			this.menuHolders = menuHolders;
			this.menuShortcutHolders = menuShortcutHolders;
			this.searchVisible = searchVisible;
			this.logo = logo;
		}
	}

	public static class Version implements Comparable<Version> {
		public final int id;
		public final long startDate;
		public final String name;

		public Version(int id, long startDate, String name) {
			this.id = id;
			this.startDate = startDate;
			this.name = name;
		}

		/**
		 * Orders by start date, latest first, so a sorted list begins with the newest version.
		 * Example: start dates 100 and 200 sort as 200, 100.
		 */
		@Override
		public int compareTo(Version another) {
			if (startDate < another.startDate)
				return 1;
			else if (startDate > another.startDate)
				return -1;
			else
				return 0;
		}
	}

	/**
	 * A bar slot tied to a source, with its icon and a localized title. The title is null when the
	 * link had no message entries.
	 */
	static public class BarIcon extends BaseSourceHolderConfiguration {
		public final ImageConfig icon;
		public final LocalizedString title;

		BarIcon(Source source, ImageConfig icon, LocalizedString title) {
			super(source);
			this.icon = icon;
			this.title = title;
		}
	}

	/**
	 * Ordered slots of a top or bottom bar. A slot is null where its link had no loaded source.
	 */
	static public class Bar {

		public static final int SLIDING_MENU_SOURCE_ID = -1;
		private ArrayList<BarIcon> icons = new ArrayList<BarIcon>();

		void add(BarIcon item) {
			icons.add(item);
		}

		/**
		 * @param i icon index (start at 0)
		 * @return requested icon if exist, else null.
		 */
		public BarIcon getIcon(int i) {
			// Out-of-range indexes give null, and so do null slots.
			return i >= 0 && i < icons.size() ? icons.get(i) : null;
		}

		public int getIconNumber() {
			return icons.size();
		}

		/**
		 * True when there are no slots or every slot is null.
		 */
		public boolean isEmpty() {
			for (BarIcon item : icons) {
				if (item != null) {
					return false;
				}
			}
			return true;
		}

		/**
		 * Compares each non-null icon's factory key with the given type.
		 */
		public boolean contains(String type) {
			for (BarIcon item : icons) {
				if (item != null && item.getSource().getFactory().getKey().equals(type)) {
					return true;
				}
			}
			return false;
		}
	}
}
