package fr.zenberel.modules.common.navigation;

import android.view.View;
import android.view.ViewGroup;

import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.menu.BaseClickableViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the views of bar icons through their module factories and keeps them, so the selected
 * icon can be marked and an icon rebound (e.g. for a notification badge).
 */
public class ModuleIconBinder {

    /**
     * Bindings only grow. Calling getView again for the same icon adds a second binding with the
     * next index.
     */
    private final List<Binding> bindings = new ArrayList<>();
    /**
     * Stays 0 until setSelectedSource is called. It is compared with each icon's source id.
     */
    private long selectedSource;

    /**
     * @return the icon's view, not yet attached to parent
     */
    public View getView(ViewGroup parent, final Config.BarIcon icon, final ArrayListRecyclerAdapter.OnClickListener<Config.BarIcon> listener) {
        final BaseModuleFactory factory = icon.getSource().getFactory();
        // Passing a null item means the factory picks the view type from the icon alone.
        final BaseClickableViewHolder holder = factory.createGenericViewHolder(parent, factory.getGenericViewType(null, icon));
        // The holder is not in a RecyclerView: the icon's index in this binder stands for its
        // position.
        final int index = bindings.size();
        // The index is captured once, when the view is created, and never changes later.
        holder.setCallback(position -> listener.onItemClick(index, icon));
        // Set before binding, the same order setSelectedSource uses.
        holder.itemView.setSelected(icon.getSource().getId() == selectedSource);
        factory.bindGenericViewHolder(holder, null, icon);
        bindings.add(new Binding(icon, holder));
        return holder.itemView;
    }

    public long getSelectedSource() {
        return selectedSource;
    }

    /**
     * Marks the icons of that source as selected and the others as not, and rebinds them all.
     */
    public void setSelectedSource(long selectedSource) {
        this.selectedSource = selectedSource;
        for (Binding binding : bindings) {
            binding.holder.itemView.setSelected(binding.icon.getSource().getId() == selectedSource);
            binding.bind();
        }
    }

    /**
     * Rebinds the icons of that source.
     */
    public void refresh(long sourceId) {
        for (Binding binding : bindings) {
            // Several icons can share a source, and all of them are rebound.
            if (binding.icon.getSource().getId() == sourceId) {
                binding.bind();
            }
        }
    }

    private static final class Binding {
        final Config.BarIcon icon;
        final BaseClickableViewHolder holder;

        Binding(Config.BarIcon icon, BaseClickableViewHolder holder) {
            this.icon = icon;
            this.holder = holder;
        }

        void bind() {
            icon.getSource().getFactory().bindGenericViewHolder(holder, null, icon);
        }
    }
}
