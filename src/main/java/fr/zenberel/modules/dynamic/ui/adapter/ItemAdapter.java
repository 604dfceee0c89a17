/*
 * Binds dynamic-module items into list rows made of an image, a highlighted title, two summary
 * lines and a favourite marker. The image falls back from the item's own URL to the
 * configuration's placeholder URL and then to a bundled drawable. The first line tries the item's
 * categories, then its description, then contact details. The second line tries distance or
 * address and article dates, in an order set by the sort type. The sort type and date filter
 * arrive through the three-argument replaceAll, and every bind reads them together with the
 * context, location manager, configuration and highlight fields.
 */
package fr.zenberel.modules.dynamic.ui.adapter;

import android.content.Context;
import android.location.Location;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.Picasso;

import fr.zenberel.modules.common.favorite.FavoriteUserPreferenceManager;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.location.LocationManager;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.model.item.Contact;
import fr.zenberel.modules.common.model.item.article.ViewType;
import fr.zenberel.modules.common.utils.DateUtils;
import fr.zenberel.modules.common.utils.LocationUtils;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.dynamic.R;
import fr.zenberel.modules.dynamic.core.model.Configuration;
import fr.zenberel.modules.dynamic.core.model.Item;
import fr.zenberel.modules.dynamic.core.model.SortType;

import java.util.Collection;

import org.joda.time.DateTime;
import org.joda.time.Interval;

public class ItemAdapter extends ArrayListRecyclerAdapter<Item, ItemAdapter.ViewHolder> {

    /**
     * Package-visible and set by ItemAdapter_. It must be assigned before binding, because
     * distance and date formatting read it.
     */
    Context context;
    /**
     * Used only when an item has a position, and dereferenced without a null check, so it has to
     * be assigned before such items are bound.
     */
    LocationManager locationManager;

    /**
     * Null until the three-argument replaceAll is called. Only DISTANCE changes the order that
     * getLine2 uses.
     */
    private SortType sortType;
    /**
     * Window handed to Article.computeFormattedDate. After the three-argument replaceAll it is
     * never null, because a null filter is replaced by an open-ended window.
     */
    private Interval dateFilterInterval;

    private Configuration configuration;

    /**
     * Passed to StringUtils.selectText for the title and both lines. A null value is passed on
     * unchanged.
     */
    private String highLight;

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lp_dynamic_item, parent, false);


        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        Item item = getItem(position);

        final BaseItem content = item.getData();
        // Every later step reads this data, so an item without it is not bound.
        if (content == null) {
            return;
        }

        String url = StringUtils.hasLength(content.getImageURL())
                ? content.getImageURL() : null;

        // The configuration's placeholder URL is used only when the item has no image URL of its
        // own.
        if (url == null && configuration != null && StringUtils.hasLength(configuration.getPlaceholderUrl())) {
            url = configuration.getPlaceholderUrl();
        }

        if (StringUtils.hasLength(url)) {
            Picasso.get()
                    .load(url)
                    .resizeDimen(R.dimen.lp_common_list_item_image_width, R.dimen.lp_common_list_item_image_height)
                    .onlyScaleDown()
                    .centerInside()
                    .placeholder(R.drawable.widget_placeholder)
                    .into(holder.image);
        } else {
            // With neither URL set, the bundled placeholder is set directly, which replaces any
            // image a recycled holder still shows.
            holder.image.setImageResource(R.drawable.widget_placeholder);
        }

        // The name is wrapped in a SpannableStringBuilder for selectText. A null name is passed as
        // null.
        holder.title.setText(StringUtils.selectText(content.getName() != null
                ? new SpannableStringBuilder(content.getName()) : null, highLight));

        holder.line1.setText(StringUtils.selectText(getLine1(item), highLight));
        holder.line2.setText(StringUtils.selectText(getLine2(item), highLight));
        // The favourite state is looked up on every bind, because a recycled holder may still
        // carry the marker of another item.
        holder.favorite.setVisibility(FavoriteUserPreferenceManager.contains(holder.itemView.getContext(), item.getData()) ? View.VISIBLE : View.GONE);


    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final ImageView image;
        public final TextView title;
        public final TextView line1;
        public final TextView line2;
        public final ImageView favorite;

        ViewHolder(View itemView) {
            super(itemView);

            this.image = itemView.findViewById(R.id.image);
            this.title = itemView.findViewById(R.id.title);
            this.line1 = itemView.findViewById(R.id.line1);
            this.line2 = itemView.findViewById(R.id.line2);
            this.favorite = itemView.findViewById(R.id.favorite);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            fireOnClick(getAdapterPosition());
        }

    }

    public void setHighLight(String text) {
        this.highLight = text;
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    public void replaceAll(Collection<Item> items, SortType sortType, Interval dateFilter) {
        this.sortType = sortType;
        if (dateFilter == null) {
            // A null filter becomes a window from the moment of this call to the largest instant a
            // DateTime can hold. In practice this covers everything from now on.
            this.dateFilterInterval = new Interval(
                new DateTime(),
                new DateTime(Long.MAX_VALUE)
            );
        } else {
            this.dateFilterInterval = dateFilter;
        }
        // The base list is replaced only after the fields are set, so rows bound from the new list
        // read the new sort and filter.
        replaceAll(items);
    }

    private String getLine1(Item item) {

        BaseItem data = item.getData();

        if (data == null || data.getType() == null) {
            return "";
        }

        String line1 = null;

        // Category names take the place of the description only in the GLOBAL view when more than
        // one category is configured. The names are joined with commas.
        if (configuration != null && configuration.getView() == ViewType.GLOBAL) {
            if (configuration.getCategories() != null && configuration.getCategories().size() > 1) {
                line1 = StringUtils.collectionToCommaDelimitedString(item.getCategories(configuration));
            }
        }

        if (StringUtils.isEmpty(line1)) {
            // The description is treated as HTML and reduced to plain text. An empty result falls
            // through to the contact details.
            line1 = StringUtils.fromHtml(data.getDescription()).toString();
        }

        // Contacts fall back from telephone to mobile to email, and the first non-empty value is
        // kept.
        if (StringUtils.isEmpty(line1) && data instanceof Contact) {
            Contact contact = (Contact) data;

            line1 = contact.getTelephone();
            if (StringUtils.isEmpty(line1)) {
                line1 = contact.getMobile();
            }
            if (StringUtils.isEmpty(line1)) {
                line1 = contact.getEmail();
            }
        }

        return line1 != null ? line1 : "";
    }

    private String getLine2(Item item) {

        BaseItem data = item.getData();

        if (data == null || data.getType() == null) {
            return "";
        }

        String line2 = null;

        // With distance sorting, the location text is tried first. Otherwise the article date
        // comes first, and the location is used only when no date is produced, as for any item
        // that is not an Article.
        if (sortType == SortType.DISTANCE) {
            line2 = getAddressOrDistance(data);
        }

        if (StringUtils.isEmpty(line2)) {
            line2 = formattedDate(item);

            if (StringUtils.isEmpty(line2)) {
                line2 = getAddressOrDistance(data);
            }
        }

        return line2 != null ? line2 : "";
    }

    private String getAddressOrDistance(BaseItem item) {
        String address = formattedDistanceFromUser(item);

        // Address text is used only when no distance string was produced and the address reports
        // itself as filled.
        if (StringUtils.isEmpty(address) && item.getAddress() != null && item.getAddress().isFilled()) {
            address = item.getAddress().toFormattedString();
        }

        return address;
    }

    private String formattedDistanceFromUser(BaseItem item) {
        if (item == null) {
            return null;
        }

        // A value of -1 means the item has no position or there is no last known location.
        float distance = distanceFromUser(item);

        return LocationUtils.formattedDistanceFromUser(context, distance);
    }

    private String formattedDate(Item item) {
        String date = null;

        if (item.getData() instanceof Article) {
            Article article = (Article) item.getData();

            // The date is worked out relative to the current filter window. If that yields
            // nothing, the publish date alone is formatted.
            date = article.computeFormattedDate(context, dateFilterInterval);

            if (!StringUtils.hasLength(date)) {
                date = DateUtils.formatInterval(context, article.getPublishDate(), null);
            }
        }

        return date;
    }

    private float distanceFromUser(BaseItem item) {

        LatLng position = item.getPosition();

        if (position != null) {
            Location lastLocation = locationManager.getLastKnownLocation();
            if (lastLocation != null) {
                // The user's latitude and longitude come first, then the item's.
                return LocationUtils.distance(lastLocation.getLatitude(),
                        lastLocation.getLongitude(), position.latitude, position.longitude);
            }
        }

        return -1;
    }
}
