package fr.zenberel.modules.common;

/**
 * Activity that customizes one dashboard widget and returns its choice to the dashboard.
 */
public abstract class BaseCustomizableActivity extends AbstractActivity {

    /**
     * Result code sent back once the widget is customized; the result intent carries
     * responseItemIdArg, responseCategoryIdArg and responseWidgetIdArg.
     */
    public static final int RESPONSE_CODE_FINISHED = RESULT_OK;

    /**
     * Id of the widget being customized (extra "widgetIdArg").
     */
    protected int widgetId;
}
