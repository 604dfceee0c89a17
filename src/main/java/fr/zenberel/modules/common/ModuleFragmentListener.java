package fr.zenberel.modules.common;

/**
 * Something able to show a module fragment: the host activity, or a module fragment that passes
 * the request on to its own host.
 */
public interface ModuleFragmentListener {

    /**
     * Implementers receive the fragment instance itself, not a class or its arguments.
     */
    void openFragment(AbstractModuleFragment fragment);
}
