package fr.zenberel.modules.common;

/**
 * Display options passed to a factory when it builds or binds a generic view (menu row, bar icon).
 */
public class BaseViewConfig {
}
