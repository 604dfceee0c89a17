package fr.zenberel.modules.inform.core.model;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Configuration of an inform source (GET moduleinform/{sourceId}): the category tree, the
 * statuses a report can have, the postcodes an address must contain, and the success screen.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InformConfiguration implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList<InformCategory> categories;
    private boolean showUserIssues;
    private ArrayList<Status> statuses;
    /**
     * Null when any address is accepted.
     */
    private ArrayList<String> postcodes;
    private String successMessage;

    public InformConfiguration() {
    }

    public List<InformCategory> getCategories() {
        return categories;
    }

    /**
     * Path from the root to the category of that id: index 0 is the top category, the last one
     * the category itself. Empty, never null, when no category has that id.
     */
    public ArrayList<InformCategory> getCategories(long categoryId) {
        ArrayList<InformCategory> path = new ArrayList<>();
        // Id 0 means no category was chosen, so no search is made.
        if (categoryId != 0) {
            findPath(categories, categoryId, path);
        }
        return path;
    }

    private static boolean findPath(List<InformCategory> level, long categoryId, ArrayList<InformCategory> path) {
        // A leaf may have null children.
        if (level == null) {
            return false;
        }
        for (InformCategory category : level) {
            // Depth-first search. A node is pushed before its subtree is searched and popped when
            // nothing matched, so path holds exactly the ancestors. For example, target 7 under 2
            // under 1 gives [1, 2, 7].
            path.add(category);
            if (category.getId() == categoryId || findPath(category.getCategories(), categoryId, path)) {
                return true;
            }
            path.remove(path.size() - 1);
        }
        return false;
    }

    public boolean isShowUserIssues() {
        return showUserIssues;
    }

    public ArrayList<Status> getStatuses() {
        return statuses;
    }

    /**
     * @return the configured status of that key, the draft status for "DRAFT", or a grey status
     * named after the key when the configuration does not know it
     */
    public Status getStatus(String key, Context context) {
        // DRAFT is local and is resolved before the configured list, so a server status with that
        // key is never returned.
        if (Status.DRAFT_KEY.equals(key)) {
            return Status.getDraft(context);
        }
        if (statuses != null) {
            for (Status status : statuses) {
                // Statuses with a null key never match. A null key falls through to the grey
                // status.
                if (status.getKey() != null && status.getKey().equals(key)) {
                    return status;
                }
            }
        }
        // Built on each call and not added to statuses. It equals any other status with the same
        // key.
        return new Status(key, key == null ? "" : key, Status.UNKNOWN_COLOR);
    }

    public List<String> getPostcodes() {
        return postcodes;
    }

    public String getSuccessMessage() {
        return successMessage;
    }
}
