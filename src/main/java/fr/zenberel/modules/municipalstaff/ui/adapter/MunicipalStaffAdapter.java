/*
 * Staff list grouped by service. replaceAll buckets persons by service in first-seen order, builds
 * one ServiceHeader per bucket, and wraps each person in a PersonItem that points to its bucket's
 * header; only person items go into the list handed to updateDataSet. ServiceHeader compares by
 * service name, PersonItem by identity.
 */
package fr.zenberel.modules.municipalstaff.ui.adapter;

import android.view.View;
import android.widget.TextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.AbstractHeaderItem;
import eu.davidea.flexibleadapter.items.AbstractSectionableItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.municipalstaff.R;
import fr.zenberel.modules.municipalstaff.core.model.Person;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Staff list with one header per service. Services keep the order of their first person in the
 * answer. The adapter inserts the headers itself once headers are shown
 * (setDisplayHeadersAtStartUp(true)).
 */
public class MunicipalStaffAdapter extends FlexibleAdapter<AbstractFlexibleItem> {

    /**
     * Starts with no rows; rows come only from replaceAll.
     */
    public MunicipalStaffAdapter() {
        super(new ArrayList<AbstractFlexibleItem>());
    }

    /**
     * Replaces every row; persons of the same service are put together under its header.
     */
    public void replaceAll(List<Person> persons) {
        // LinkedHashMap keeps the order in which services first appear, e.g. persons p1(A), p2(B),
        // p3(A) give A:[p1, p3] and B:[p2], so the rows run p1, p3, p2.
        Map<String, List<Person>> byService = new LinkedHashMap<>();
        if (persons != null) {
            for (Person person : persons) {
                List<Person> group = byService.get(person.getService());
                if (group == null) {
                    group = new ArrayList<>();
                    byService.put(person.getService(), group);
                }
                group.add(person);
            }
        }

        // With null or empty input the list stays empty and every row is cleared.
        List<AbstractFlexibleItem> items = new ArrayList<>();
        for (Map.Entry<String, List<Person>> entry : byService.entrySet()) {
            // One header object per service, shared by all its items, so they fall under the same
            // header.
            ServiceHeader header = new ServiceHeader(entry.getKey());
            for (Person person : entry.getValue()) {
                items.add(new PersonItem(header, person));
            }
        }
        updateDataSet(items);
    }

    static class ServiceHeader extends AbstractHeaderItem<ServiceHeader.ViewHolder> {

        private final String service;

        ServiceHeader(String service) {
            this.service = service;
        }

        @Override
        public boolean equals(Object o) {
            // Equal by service name, so a header rebuilt by a later replaceAll matches the earlier
            // one. service must be non-null here, which Person.getService provides. hashCode uses
            // the same field to stay consistent.
            return o instanceof ServiceHeader && ((ServiceHeader) o).service.equals(service);
        }

        @Override
        public int hashCode() {
            return service.hashCode();
        }

        @Override
        public int getLayoutRes() {
            return R.layout.lp_municipalstaff_header;
        }

        @Override
        public ViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
            return new ViewHolder(view, adapter);
        }

        @Override
        public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, ViewHolder holder, int position, List<Object> payloads) {
            holder.title.setText(service);
        }

        static class ViewHolder extends FlexibleViewHolder {

            final TextView title;

            ViewHolder(View view, FlexibleAdapter adapter) {
                // true: the header can be moved into the sticky header container
                super(view, adapter, true);
                title = view.findViewById(R.id.title);
            }
        }
    }

    static class PersonItem extends AbstractSectionableItem<PersonItem.ViewHolder, ServiceHeader> {

        private final Person person;

        PersonItem(ServiceHeader header, Person person) {
            super(header);
            this.person = person;
        }

        @Override
        public boolean equals(Object o) {
            // Identity equality, with a matching identity hash: items built by a new replaceAll
            // never equal earlier ones, even for the same person.
            return this == o;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(this);
        }

        @Override
        public int getLayoutRes() {
            return R.layout.lp_municipalstaff_item;
        }

        @Override
        public ViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
            return new ViewHolder(view, adapter);
        }

        @Override
        public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, ViewHolder holder, int position, List<Object> payloads) {
            holder.name.setText(person.getFullName());
            show(holder.function, person.getFunction());

            // Phone comes before email, joined by " | "; an empty or null value is left out.
            List<String> contact = new ArrayList<>();
            if (StringUtils.hasLength(person.getPhone())) {
                contact.add(person.getPhone());
            }
            if (StringUtils.hasLength(person.getEmail())) {
                contact.add(person.getEmail());
            }
            show(holder.contact, StringUtils.collectionToDelimitedString(contact, " | "));
        }

        private static void show(TextView view, String text) {
            view.setText(text);
            // Text and visibility are set on every bind because holders are recycled, so a line
            // hidden for one person is shown again for the next. GONE makes a hidden line take no
            // space.
            view.setVisibility(StringUtils.hasLength(text) ? View.VISIBLE : View.GONE);
        }

        static class ViewHolder extends FlexibleViewHolder {

            final TextView name;
            final TextView function;
            final TextView contact;

            ViewHolder(View view, FlexibleAdapter adapter) {
                super(view, adapter);
                name = view.findViewById(R.id.name);
                function = view.findViewById(R.id.function);
                contact = view.findViewById(R.id.contact);
            }
        }
    }
}
