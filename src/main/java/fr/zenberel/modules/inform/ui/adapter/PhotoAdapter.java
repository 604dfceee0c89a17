/*
 * Feeds a RecyclerView with the photo paths of an InformSheet, followed by an add tile when
 * editable. getItemCount and getItemViewType share one rule: every position past the last photo is
 * the add tile, and the total is capped at four items. Tapping a photo opens a pager over the
 * sheet's list. Tapping delete removes the path from that same list and asks the fragment to
 * refresh. Tapping the add tile calls the fragment's getPhoto.
 */
package fr.zenberel.modules.inform.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import fr.zenberel.modules.common.ui.ImagesPagerActivity_;
import fr.zenberel.modules.inform.R;
import fr.zenberel.modules.inform.core.model.InformSheet;
import fr.zenberel.modules.inform.ui.InformDetailFragment;

public class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType and tested in onCreateViewHolder to choose the
     * layout.
     */
    private static final int ADD_HOLDER = 0;
    private static final int PHOTO_HOLDER = 1;

    private final InformDetailFragment fragment;
    private final LayoutInflater inflater;
    private final InformSheet sheet;
    private final boolean editable;

    public PhotoAdapter(InformDetailFragment fragment, InformSheet sheet, boolean editable) {
        this.fragment = fragment;
        this.sheet = sheet;
        this.editable = editable;
        inflater = LayoutInflater.from(fragment.getContext());
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ADD_HOLDER) {
            final View addView = inflater.inflate(R.layout.lp_inform_add_photo_item, parent, false);
            return new AddHolder(addView);
        }

        final View photoView = inflater.inflate(R.layout.lp_inform_photo_item, parent, false);
        return new PhotoHolder(photoView);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PhotoHolder) {
            final PhotoHolder photoHolder = (PhotoHolder) holder;
            final String photoPath = sheet.getPhotos().get(position);
            // Absolute paths such as /sdcard/a.jpg become file:/sdcard/a.jpg so Picasso loads them
            // as local files; any other string, such as a URL, passes through unchanged.
            final String path = photoPath.startsWith("/") ? "file:" + photoPath : photoPath;
            Picasso.get().load(path).resizeDimen(R.dimen.lp_inform_block_size, R.dimen.lp_inform_block_size).onlyScaleDown().centerCrop().into(photoHolder.photo);
        } else {
            final AddHolder addHolder = (AddHolder) holder;
            // When there are no photos yet, the lone add tile stretches to full width; otherwise
            // it takes one block size, like the photo tiles.
            addHolder.itemView.getLayoutParams().width = (editable && sheet.getPhotos().size() == 0) ? ViewGroup.LayoutParams.MATCH_PARENT : holder.itemView.getResources().getDimensionPixelSize(R.dimen.lp_inform_block_size);
        }
    }

    @Override
    public int getItemCount() {
        if (editable) {
            // One extra slot for the add tile, capped at 4: 2 photos give 3 items and 3 photos
            // give 4, with the add tile last; from 4 photos on the count stays 4, so the add tile
            // drops out and photos past the fourth are not shown.
            return Math.min(sheet.getPhotos().size() + 1, 4);
        }

        // Read-only mode shows only photos, so getItemViewType never reaches the add-tile branch.
        return sheet.getPhotos().size();
    }

    @Override
    public int getItemViewType(int position) {
        // A position at or past the photo count is the add tile; getItemCount adds at most one
        // such slot, always the last.
        return position >= sheet.getPhotos().size() ? ADD_HOLDER : PHOTO_HOLDER;
    }

    private class PhotoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final ImageView photo;

        PhotoHolder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.photo);
            final View delete = itemView.findViewById(R.id.delete);
            itemView.setOnClickListener(this);
            if (editable) {
                delete.setOnClickListener(this);
            } else {
                delete.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // RecyclerView reports NO_POSITION for a holder that is no longer bound to an item, so
            // such clicks are ignored.
            final int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                if (v.getId() == R.id.delete) {
                    // Mutates the sheet's own list, so the removal is kept; the fragment then
                    // redraws the photos from it.
                    sheet.getPhotos().remove(position);
                    fragment.refreshPhotos();
                } else {
                    // Passes the whole list and the tapped index so the pager opens on this photo.
                    ImagesPagerActivity_.intent(fragment.getContext()).urls(sheet.getPhotos()).clickedPosition(position).start();
                }
            }
        }
    }

    private class AddHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        AddHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            fragment.getPhoto();
        }
    }
}
