package fr.zenberel.modules.article.ui;

import fr.zenberel.modules.article.R;
import fr.zenberel.modules.common.AbstractActivity;

/**
 * Stand-alone article screen, used as a preview by the tile configuration picker. The extras id
 * and picker are filled by the generated subclass; the fragment sets result code 1 on confirm.
 */
public class ArticleActivity extends AbstractActivity {

    String id;
    boolean picker;

    /**
     * Runs each time the layout is set; the check also keeps a later call from replacing the
     * fragment.
     */
    void afterViews() {
        // After a re-creation the fragment manager restores the fragment itself.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, ArticleFragment_.builder().id(id).picker(picker).build())
                    .commit();
        }
    }
}
