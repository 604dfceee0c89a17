package fr.zenberel.modules.common;

/**
 * Lets a detail screen add its item to, or remove it from, the editable dashboard.
 */
public interface AddToDashboardInterface {

    boolean isInDashboard();

    /**
     * @return true when the item was added
     */
    boolean addToDashboard();

    /**
     * Unlike addToDashboard, this returns no result, so callers cannot tell whether anything was
     * removed.
     */
    void removeFromDashboard();
}
