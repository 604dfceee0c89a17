/*
 * Each row shows only the value of one ContactInfo. ViewHolder.onClick looks up the item at the
 * row's current adapter position and hands it to launchContact, which picks an intent from the
 * info type, then reports the position through fireOnClick. contactName is held for the whole
 * adapter and serves only as the map label for ADDRESS rows. Coordinates are optional: setPosition
 * stores them, and hasPosition treats the pair (0, 0) as unset.
 */
package fr.zenberel.modules.article.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.article.R;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.utils.IntentUtils;

import java.util.ArrayList;

/**
 * Lists the channels of a contact (mail, phones, address). A tapped row opens its channel, then
 * tells the click listener.
 */
public class ContactInfoAdapter extends ArrayListRecyclerAdapter<ContactInfoAdapter.ContactInfo, ContactInfoAdapter.ViewHolder> {

    public enum InfoType {
        EMAIL,
        PHONE,
        ADDRESS
    }

    public static class ContactInfo {

        private final InfoType type;
        private final String value;
        /**
         * Both stay 0 until setPosition is called; see hasPosition.
         */
        private double latitude;
        private double longitude;

        public ContactInfo(InfoType type, String value) {
            this.type = type;
            this.value = value;
        }

        public void setPosition(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public InfoType getType() {
            return type;
        }

        public String getValue() {
            return value;
        }

        /**
         * A point exactly at latitude 0 and longitude 0 counts as no position, so such an address
         * falls back to a map search by its text. Example: (0, 2.35) is a position, (0, 0) is not.
         */
        boolean hasPosition() {
            return latitude != 0 || longitude != 0;
        }
    }

    private final String contactName;

    public ContactInfoAdapter(String contactName, ArrayList<ContactInfo> infos) {
        this.contactName = contactName;
        addAll(infos);
    }

    /**
     * Mail app for EMAIL, dialer for PHONE, map for ADDRESS (by position when known, else by
     * address).
     */
    public void launchContact(ContactInfo info, Context context) {
        switch (info.type) {
            case EMAIL:
                IntentUtils.launchMail(context, info.value, null);
                break;
            case PHONE:
                // ACTION_DIAL only fills in the number in the dialer; the user still places the
                // call.
                IntentUtils.safelyStartActivity(context, new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", info.value, null)));
                break;
            case ADDRESS:
                if (info.hasPosition()) {
                    IntentUtils.launchMap(context, contactName, info.latitude, info.longitude);
                } else {
                    IntentUtils.launchMap(context, contactName, info.value);
                }
                break;
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lp_article_contact_info_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.value.setText(getItem(position).value);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView value;

        ViewHolder(View itemView) {
            super(itemView);
            value = itemView.findViewById(R.id.value);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time rather than captured at bind time, so it follows
            // rows that moved after binding.
            int position = getAdapterPosition();
            ContactInfo info = getItem(position);
            if (info != null) {
                launchContact(info, v.getContext());
            }
            // The listener is told even when no item was found, and only after any launch has
            // started.
            fireOnClick(position);
        }
    }
}
