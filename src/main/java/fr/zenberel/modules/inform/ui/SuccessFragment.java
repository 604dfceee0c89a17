package fr.zenberel.modules.inform.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.inform.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * Shown once a report is sent: the source's success message (a default one when it has none) and,
 * when the source shows the user's reports, a button to them.
 */
@EFragment(resName = "lp_inform_success")
public class SuccessFragment extends AbstractModuleFragment {

    @FragmentArg
    String successMessage;

    @FragmentArg
    boolean showUserIssues;

    @ViewById
    TextView message;

    @ViewById
    TextView consult;

    @Override
    protected void setupTopBarConfig(Context context) {
        super.setupTopBarConfig(context);
        // Set after super so that this title replaces whatever the base config set.
        topBarConfig.setTitle(getString(R.string.lp_inform_success_title));
    }

    @AfterViews
    void afterViews() {
        message.setText(StringUtils.hasLength(successMessage) ? successMessage : getString(R.string.lp_inform_success_default));
        // GONE rather than INVISIBLE, so the hidden button takes no room in the layout.
        consult.setVisibility(showUserIssues ? View.VISIBLE : View.GONE);
    }

    @Click
    void consult() {
        // The list opens with this fragment's sourceId, so it stays on the same source.
        startFragment(InformListFragment_.builder().sourceId(sourceId));
    }
}
