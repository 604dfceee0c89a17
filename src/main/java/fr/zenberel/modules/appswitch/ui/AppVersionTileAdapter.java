/*
 * RecyclerView adapter for the app tiles. The list is replaced as a whole, and two flags, the edit
 * mode and the selected app id, change how every tile is drawn, so each setter rebinds the whole
 * list. A tile loads its logo through Picasso at a URL chosen for the screen density and falls
 * back to the placeholder. A click is passed to the base class as the tile's adapter position.
 */
package fr.zenberel.modules.appswitch.ui;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import fr.zenberel.modules.appswitch.R;
import fr.zenberel.modules.appswitch.core.model.AppVersion;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.utils.ServerUtils;
import fr.zenberel.modules.common.utils.StringUtils;

import java.util.List;

/**
 * Tiles of the selected apps (AppSwitchMenu): logo and name. The current app is highlighted; in
 * edit mode each tile shows a delete badge.
 */
class AppVersionTileAdapter extends ArrayListRecyclerAdapter<AppVersion, AppVersionTileAdapter.ViewHolder> {

    private boolean edition;
    /**
     * Compared with each app id at bind time; it is 0 until set, so no tile is highlighted unless
     * an app has id 0.
     */
    private int selectedAppId;

    void setEdition(boolean edition) {
        this.edition = edition;
        notifyDataSetChanged();
    }

    void setSelectedApp(int appId) {
        this.selectedAppId = appId;
        notifyDataSetChanged();
    }

    void setApps(List<AppVersion> apps) {
        replaceAll(apps);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lp_appswitch_tile, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AppVersion app = getItem(position);
        holder.name.setText(app.getName());

        // Without a logo URL the placeholder is set directly, which also replaces a logo left over
        // from a recycled holder.
        if (StringUtils.hasLength(app.getLogoURL())) {
            Picasso.get()
                    .load(ServerUtils.getIconUrlDependingOnScreenDPI(holder.image.getContext(), app.getLogoURL()))
                    .placeholder(R.drawable.widget_placeholder)
                    .fit()
                    .centerInside()
                    .into(holder.image);
        } else {
            holder.image.setImageResource(R.drawable.widget_placeholder);
        }

        boolean selected = app.getId() == selectedAppId;
        holder.name.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        // Example: a tile that is neither selected nor in edit mode gets alpha 0.6; in edit mode
        // every tile is drawn at 1.
        holder.itemView.setAlpha(selected || edition ? 1f : 0.6f);
        holder.delete.setVisibility(edition ? View.VISIBLE : View.GONE);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final ImageView image;
        final TextView name;
        final ImageView delete;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            name = itemView.findViewById(R.id.name);
            delete = itemView.findViewById(R.id.delete);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read when the click happens, so it reflects inserts or removals made
            // after binding.
            fireOnClick(getAdapterPosition());
        }
    }
}
