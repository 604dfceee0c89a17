/*
 * Wires the action buttons of an item detail view (favorite, add to dashboard, map, navigate and
 * add to calendar) to one BaseItem. init looks up all five buttons in the given view. For each
 * button it either sets a tinted icon and a click handler or hides it with GONE. The click
 * handlers check favorite and dashboard state at click time rather than when init ran, so each
 * toggle starts from the stored value. The container view is only ever set to VISIBLE here, and
 * only at the end; otherwise its visibility is left as it was.
 */
package fr.zenberel.modules.common.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.AddToDashboardInterface;
import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.favorite.FavoriteUserPreferenceManager;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.model.item.article.MapLink;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.DrawableUtils;
import fr.zenberel.modules.common.utils.IntentUtils;
import fr.zenberel.modules.common.utils.ResourceUtil;
import fr.zenberel.modules.common.utils.StringUtils;

import org.joda.time.Interval;

public class ButtonBarDelegate {
	/**
	 * Kept so setAddToDashboardButton can query dashboard state from inside the click handler;
	 * each init call replaces it.
	 */
	private AddToDashboardInterface addToDashboardInterface;

	public void init(final AbstractModuleFragment fragment, View view, final BaseItem baseItem, final AddToDashboardInterface addToDashboardInterface) {
		this.addToDashboardInterface = addToDashboardInterface;
		final Button favoriteButton = view.findViewById(R.id.favorite_button);
		final Button addToDashboardButton = view.findViewById(R.id.add_to_dashboard_button);
		final Button mapButton = view.findViewById(R.id.map_button);
		final Button navigateButton = view.findViewById(R.id.navigate_to_button);
		final Button addToCalendarButton = view.findViewById(R.id.add_to_calendar);

		// A layout missing any one of these buttons gets no wiring at all, and the container's
		// visibility is not touched.
		if (favoriteButton == null || addToDashboardButton == null ||
				mapButton == null || navigateButton == null || addToCalendarButton == null) {
			return;
		}

		// Favorites need both preference support and a positive item id; with an id of 0 or less
		// the button is hidden.
		if (FavoriteUserPreferenceManager.isSupported() && baseItem.getId() > 0) {
			setButton(favoriteButton, FavoriteUserPreferenceManager.contains(favoriteButton.getContext(), baseItem) ? R.drawable.lp_common_circle_favorite_selected : R.drawable.lp_common_circle_favorite);

			favoriteButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int text = 0;
					int icon = 0;
					// The stored state is read again on each click, so the toggle flips from it.
					// For example, an item already stored is removed, gets the unselected icon and
					// shows the "removed" toast.
					if (FavoriteUserPreferenceManager.contains(favoriteButton.getContext(), baseItem)) {
						FavoriteUserPreferenceManager.remove(favoriteButton.getContext(), baseItem);
						icon = R.drawable.lp_common_circle_favorite;
						text = R.string.lp_common_removed_from_favorites;
					} else {
						FavoriteUserPreferenceManager.add(favoriteButton.getContext(), baseItem);
						icon = R.drawable.lp_common_circle_favorite_selected;
						text = R.string.lp_common_added_to_favorites;
					}
					Toast.makeText(v.getContext(), text, Toast.LENGTH_SHORT).show();
					setButton(favoriteButton, icon);
				}
			});
			favoriteButton.setVisibility(View.VISIBLE);
		}
		else {
			favoriteButton.setVisibility(View.GONE);
		}

		if (addToDashboardInterface != null) {
			setAddToDashboardButton(addToDashboardButton);
			addToDashboardButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int message = 0;
					// If addToDashboard returns false, message stays 0 and no toast appears, but
					// the button is still refreshed below.
					if (addToDashboardInterface.isInDashboard()) {
						addToDashboardInterface.removeFromDashboard();
						setAddToDashboardButton(addToDashboardButton);
						message = R.string.lp_common_removed_from_dashboard;
					}
					else if (addToDashboardInterface.addToDashboard()) {
						setAddToDashboardButton(addToDashboardButton);
						message = R.string.lp_common_added_to_dashboard;
					}
					if (message != 0) {
						Toast.makeText(addToDashboardButton.getContext(), message, Toast.LENGTH_LONG).show();
					}
					setAddToDashboardButton(addToDashboardButton);
				}
			});
		}
		else {
			addToDashboardButton.setVisibility(View.GONE);
		}

		// Any of GeoJSON text, a position or a filled address enables the map button. && binds
		// tighter than ||, so the null check on the address guards isFilled.
		if (StringUtils.hasLength(baseItem.getGeoJson()) || baseItem.hasPosition() || baseItem.getAddress() != null && baseItem.getAddress().isFilled()) {
			setButton(mapButton, R.drawable.lp_common_map);
			mapButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String geoJson = null;
					// GeoJSON is passed along in both branches when present. A position takes
					// precedence over the address when both exist.
					if (StringUtils.hasLength(baseItem.getGeoJson())) {
						geoJson = baseItem.getGeoJson();
					}
					if (baseItem.hasPosition()) {
						MapActivity_.intent(v.getContext()).latitude(baseItem.getLatitude()).longitude(baseItem.getLongitude()).geojson(geoJson).title(baseItem.getName()).start();
					}
					else {
						MapActivity_.intent(v.getContext()).address(baseItem.getAddress() == null ? null : baseItem.getAddress().toFormattedString()).geojson(geoJson).title(baseItem.getName()).start();
					}
				}
			});
		}
		else {
			mapButton.setVisibility(View.GONE);
		}

		// Navigation needs a position or a filled address; GeoJSON alone is not enough. This check
		// is why the else branch of the handler can call getAddress() without a null check.
		if (!baseItem.hasPosition() && (baseItem.getAddress() == null || !baseItem.getAddress().isFilled())) {
			navigateButton.setVisibility(View.GONE);
		}
		else {
			setButton(navigateButton, R.drawable.lp_common_circle_navigate_to);
			navigateButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (baseItem.hasPosition()) {
						IntentUtils.launchMap(v.getContext(), baseItem.getName(), baseItem.getLatitude(), baseItem.getLongitude());
					}
					else {
						IntentUtils.launchMap(v.getContext(), baseItem.getName(), baseItem.getAddress().toFormattedString());
					}
				}
			});
		}

		// For articles, the first map link the fragment can redirect replaces the map handler set
		// above and forces the button visible, even when the item has no location. The break
		// leaves later links unused.
		if (baseItem instanceof Article) {
			final Article article = (Article) baseItem;
			if (CollectionUtils.hasItems(article.getMapLinks())) {
				for (final MapLink mapLink : article.getMapLinks()) {
					if (fragment.canRedirectDataModel(mapLink)) {
						setButton(mapButton, R.drawable.lp_common_map);
						mapButton.setVisibility(View.VISIBLE);
						mapButton.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								fragment.redirectDataModel(mapLink);
							}
						});
						break;
					}
				}
			}
			// In kiosk configuration the calendar button is hidden whatever the article's dates.
			if (ClientConfig.getInstance().kiosk) {
				addToCalendarButton.setVisibility(View.GONE);
			} else {
				// The interval is computed once here, so a later click adds the start and end as
				// they were at init time.
				final Interval occurrence = article.computeOneDayEventInterval(addToCalendarButton.getContext());
				if (occurrence != null) {
					setButton(addToCalendarButton, R.drawable.lp_common_add_calendar_circle);
					addToCalendarButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							IntentUtils.addToAgenda(addToCalendarButton.getContext(), article.getName(), article.getWebsite(), article.getAddress() == null ? null : article.getAddress().toFormattedString(), occurrence.getStart().getMillis(), occurrence.getEnd().getMillis());
						}
					});
				} else {
					addToCalendarButton.setVisibility(View.GONE);
				}
			}
		} else {
			addToCalendarButton.setVisibility(View.GONE);
		}

		if (favoriteButton.getVisibility() == View.VISIBLE || mapButton.getVisibility() == View.VISIBLE || navigateButton.getVisibility() == View.VISIBLE || addToCalendarButton.getVisibility() == View.VISIBLE) {
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Loads the drawable, tints it with the theme's primary colour attribute and places it above
	 * the button text at its intrinsic size.
	 */
	private void setButton(Button button, int icon) {
		Drawable drawable = ResourcesCompat.getDrawable(button.getResources(), icon, null);
		drawable = DrawableUtils.getTintedDrawable(drawable, ResourceUtil.getColor(button.getContext(), R.attr.zenberel_color_primary));
		button.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
	}

	/**
	 * Picks icon and label from the current dashboard state, so calling it after a toggle shows
	 * the new state. It does nothing when no interface is set.
	 */
	private void setAddToDashboardButton(Button button) {
		if (addToDashboardInterface != null) {
			if (addToDashboardInterface.isInDashboard()) {
				setButton(button, R.drawable.lp_common_circle_remove_from_dashboard);
				button.setText(R.string.lp_common_remove_from_dashboard);
			}
			else {
				setButton(button, R.drawable.lp_common_circle_add_to_dashboard);
				button.setText(R.string.lp_common_add_to_dashboard);
			}
		}
	}

}
