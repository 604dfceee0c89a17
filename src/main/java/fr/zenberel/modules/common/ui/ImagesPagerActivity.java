package fr.zenberel.modules.common.ui;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import fr.zenberel.modules.common.AbstractActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import java.io.File;
import java.util.ArrayList;

/**
 * Full-screen pictures to swipe through, opened on the one that was tapped. Each entry is a web
 * URL or the path of a local file.
 */
@EActivity(resName = "lp_common_images_pager_activity")
public class ImagesPagerActivity extends AbstractActivity {

    @Extra
    ArrayList<String> urls;

    @Extra
    int clickedPosition;

    @ViewById
    Toolbar toolbar;

    @ViewById
    ViewPager pager;

    @AfterViews
    void afterViews() {
        new ToolbarDelegate(toolbar).init(this);
        setTitle(null);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the shown page is resumed, and the state
        // adapter may destroy pages far from it.
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                final String url = urls.get(position);
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return FullScreenImageFragment_.builder().url(url).build();
                }
                // A local picture is not shared: its path is useless to others.
                return FullScreenImageFragment_.builder().file(new File(url)).menuShareIsPresent(false).build();
            }

            @Override
            public int getCount() {
                return urls.size();
            }
        });
        // Must come after setAdapter; before that the pager has no pages to move to.
        pager.setCurrentItem(clickedPosition);
    }
}
