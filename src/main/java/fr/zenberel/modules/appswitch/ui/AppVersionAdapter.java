/*
 * Binds AppVersion entries to list rows, each showing a logo loaded with Picasso, a name, a
 * distance from the user and a favorite or check icon. Favorite state is not cached for binding:
 * every bind reads the selected ids from ConfigLoaderManager again. Tapping the icon calls
 * FavoriteCallback to add or remove that id. refreshSelectedApps rebuilds the local id set and
 * redraws every row. setUserLocation re-sorts the rows by distance, then by name, and setMode
 * chooses which icons are used. A tap on the row itself goes to the base adapter's click dispatch
 * with the row's position.
 */
package fr.zenberel.modules.appswitch.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.location.Location;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import fr.zenberel.modules.appswitch.R;
import fr.zenberel.modules.appswitch.core.model.AppVersion;
import fr.zenberel.modules.appswitch.core.model.Mode;
import fr.zenberel.modules.common.config.ConfigLoaderManager;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.LocationUtils;
import fr.zenberel.modules.common.utils.ServerUtils;
import fr.zenberel.modules.common.utils.StringUtils;

import java.util.List;

class AppVersionAdapter extends ArrayListRecyclerAdapter<AppVersion, AppVersionAdapter.ViewHolder> {
    
    private final SparseBooleanArray selectedApps = new SparseBooleanArray();
    private Location userLocation;
    private Mode mode;
    private final int placeHolder;
    
    private FavoriteCallback favoriteCallback = null;
    
    AppVersionAdapter(Context context) {
        // getIdentifier returns 0 when the package has no mipmap named ic_launcher, which
        // onBindViewHolder checks before setting a placeholder.
        placeHolder = context.getResources().getIdentifier("ic_launcher", "mipmap", context.getPackageName());
    }
    
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lp_appswitch_item, parent, false));
    }
    
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AppVersion    app         = getItem(position);
        List<Integer> selectedIds = ConfigLoaderManager.getSelectedAppIds();
        
        // A null or empty logo URL clears the image, so a recycled row does not keep the previous
        // app's logo.
        if (StringUtils.hasLength(app.getLogoURL())) {
            RequestCreator creator = Picasso.get()
                                            .load(ServerUtils.getIconUrlDependingOnScreenDPI(holder.image.getContext(), app.getLogoURL()))
                                            .fit();
            
            if (placeHolder != 0)
                creator.placeholder(placeHolder);
            
        creator.into(holder.image);
        }
        else {
            holder.image.setImageDrawable(null);
        }
        holder.name.setText(app.getName());
        
        // A location of exactly (0, 0) counts as missing. If either coordinate is nonzero, for
        // example latitude 0 and longitude 6.8, a distance is shown.
        if (userLocation != null && (app.getLatitude() != 0 || app.getLongitude() != 0)) {
            double dist = LocationUtils.distance(app.getLatitude(),
                                                 app.getLongitude(),
                                                 userLocation.getLatitude(),
                                                 userLocation.getLongitude());
            holder.distance.setText(LocationUtils.formattedDistanceFromUser(holder.distance.getContext(), dist));
        }
        else {
            // The text is cleared so a recycled row does not keep an old distance.
            holder.distance.setText(null);
        }
        
        // The stored id list may be null, in which case every app is drawn as not selected.
        if (selectedIds != null && selectedIds.contains(app.getId())) {
            holder.selected.setImageResource(mode == Mode.CITY ? R.drawable.lp_common_checked : R.drawable.lp_common_favorite_full);
            holder.selected.setOnClickListener(v -> favoriteCallback.removeFromFavorite(app.getId()));
        }
        else {
            // In CITY mode an unselected app shows no icon (resource 0), yet its listener still
            // adds it to the favorites.
            holder.selected.setImageResource(mode == Mode.CITY ? 0 : R.drawable.lp_common_favorite_empty);
            holder.selected.setOnClickListener(v -> favoriteCallback.addToFavorite(app.getId()));
        }
    }
    
    public void refreshSelectedApps() {
        this.selectedApps.clear();
        List<Integer> ids = ConfigLoaderManager.getSelectedAppIds();
        if (ids != null) {
            for (Integer id : ids)
                this.selectedApps.append(id, true);
        }
        notifyDataSetChanged();
    }
    
    public void setUserLocation(Location location) {
        userLocation = location;
        // Apps are ordered by distance from the given location, and apps at equal distance are
        // ordered alphabetically.
        sort(CollectionUtils.getDistanceComparator(location).compound(CollectionUtils.getOrderingByAlpha()));
    }
    
    public void setMode(Mode mode) {
        this.mode = mode;
    }
    
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView image;
        final TextView  name;
        final TextView  distance;
        final ImageView selected;
        
        ViewHolder(View itemView) {
            super(itemView);
            
            // Tints the row background an opaque light grey.
            ImageViewCompat.setImageTintList(itemView.findViewById(R.id.background), ColorStateList.valueOf(0xfff4f4f4));
            
            image = itemView.findViewById(R.id.image);
            name = itemView.findViewById(R.id.name);
            distance = itemView.findViewById(R.id.distance);
            selected = itemView.findViewById(R.id.selected);
            
            itemView.setOnClickListener(this);
        }
        
        @Override public void onClick(View v) {
            fireOnClick(getAdapterPosition());
        }
    }
    
    public void setFavoriteCallback(FavoriteCallback callback) {
        this.favoriteCallback = callback;
    }
    
    public interface FavoriteCallback {
        void addToFavorite(int appId);
        void removeFromFavorite(int appId);
    }
}
