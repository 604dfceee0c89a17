/*
 * Shows how to reach a contact. Once attached to a window, the dialog asks ArticleManager for the
 * contact's full record by id, then builds email, phone and address entries from the result. With
 * no entries it closes; with exactly one it launches that entry directly and closes; with several
 * it shows a tappable list. UIStateDelegate switches between the loading, data and error views
 * along the way.
 */
package fr.zenberel.modules.article.ui;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.article.R;
import fr.zenberel.modules.article.core.ArticleManager;
import fr.zenberel.modules.article.ui.adapter.ContactInfoAdapter;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.model.item.Contact;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.common.utils.StringUtils;

import java.util.ArrayList;

public class ContactDialog extends AppCompatDialog implements ApiCache.Callback<Contact>,
        ArrayListRecyclerAdapter.OnClickListener<ContactInfoAdapter.ContactInfo> {

    /**
     * Passed this dialog as its callback, so results arrive in onDataRetrieved or
     * onDataNotRetrieved.
     */
    private ArticleManager manager = new ArticleManager();
    /**
     * Starts as the contact passed in and is replaced by the retrieved record.
     */
    private Contact contact;
    private RecyclerView recyclerView;
    private UIStateDelegate stateDelegate;

    public ContactDialog(Context context, Contact contact) {
        super(context);

        this.contact = contact;

        setContentView(R.layout.lp_article_contact_fragment);

        recyclerView = findViewById(R.id.recyclerView);
        View loadingView = findViewById(R.id.loading);
        View errorView = findViewById(R.id.error);
        stateDelegate = new UIStateDelegate(loadingView, recyclerView, null, errorView, null);

        // The title from the passed contact shows while loading; display sets it again from the
        // retrieved record.
        setTitle(contact.getName());
    }

    /**
     * Loading starts on each attach to a window, so showing the dialog again fetches the contact
     * again.
     */
    @Override
    public void onAttachedToWindow() {
        load();
    }

    private void load() {
        stateDelegate.setState(UIStateDelegate.UIState.LOADING);

        // The numeric id is sent as its decimal string, e.g. 42 becomes "42".
        manager.retrieveContact(this, String.valueOf(contact.getId()));
    }

    @Override
    public void onDataRetrieved(Contact contact, boolean cached, Exception e) {
        // The cached flag and the exception are not examined; any delivered contact is displayed.
        this.contact = contact;
        display();
    }

    @Override
    public void onDataNotRetrieved(Exception e) {
        stateDelegate.error(e);
    }

    private void display() {

        // A result that arrives after the dialog was dismissed is dropped.
        if(!isShowing())
            return;

        // Posted to the main looper because the callback thread is not guaranteed to be the UI
        // thread, and the views below must only be touched there.
        new Handler(getContext().getMainLooper()).post(new Runnable() {
            public void run() {
                setTitle(contact.getName());
                ArrayList<ContactInfoAdapter.ContactInfo> infos = new ArrayList<>();
                // Entries are added in the order email, mobile, telephone, address; empty or null
                // values are skipped.
                if (StringUtils.hasLength(contact.getEmail())) {
                    infos.add(new ContactInfoAdapter.ContactInfo(ContactInfoAdapter.InfoType.EMAIL, contact.getEmail()));
                }
                if (StringUtils.hasLength(contact.getMobile())) {
                    infos.add(new ContactInfoAdapter.ContactInfo(ContactInfoAdapter.InfoType.PHONE, contact.getMobile()));
                }
                if (StringUtils.hasLength(contact.getTelephone())) {
                    infos.add(new ContactInfoAdapter.ContactInfo(ContactInfoAdapter.InfoType.PHONE, contact.getTelephone()));
                }
                String addressStr = contact.getAddress() != null ? contact.getAddress().toFormattedString() : null;
                if (StringUtils.hasLength(addressStr)) {
                    ContactInfoAdapter.ContactInfo addressInfo = new ContactInfoAdapter.ContactInfo(ContactInfoAdapter.InfoType.ADDRESS, addressStr);
                    // The address entry carries the coordinates as well as the formatted text.
                    addressInfo.setPosition(contact.getLatitude(), contact.getLongitude());
                    infos.add(addressInfo);
                }

                if (infos.size() > 0) {
                    ContactInfoAdapter adapter = new ContactInfoAdapter(contact.getName(), infos);
                    // A single entry leaves no choice to make: a contact with only a mobile number
                    // goes straight to that number, and the dialog closes.
                    if (infos.size() == 1) {
                        adapter.launchContact(infos.get(0), getContext());
                        dismiss();
                    } else {
                        adapter.setOnClickListener(ContactDialog.this);
                        recyclerView.setAdapter(adapter);
                        stateDelegate.setState(UIStateDelegate.UIState.DATA);
                    }
                } else {
                    // Has no contact info, dismiss
                    dismiss();
                }
            }
        });
    }

    /**
     * Any pick closes the dialog.
     */
    @Override
    public void onItemClick(int position, ContactInfoAdapter.ContactInfo item) {
        dismiss();
    }
}
