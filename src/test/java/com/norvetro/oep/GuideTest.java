/*
 * Robolectric tests of the guide screens. They check ReferendumActivity's page count with and
 * without the guide extra and its Up button. They check that guide and jury fragments come back
 * after the activity is recreated, and the three jury tabs opened from MainActivity's drawer. The
 * helpers reach into a fragment's ViewPager, take a page straight from its FragmentPagerAdapter
 * and pull the step bitmap from the current page's ImageView. The main looper is idled wherever a
 * transaction or page switch must finish before the checks.
 */
package com.norvetro.oep;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.norvetro.oep.ui.MainActivity;
import com.norvetro.oep.ui.ReferendumActivity;
import com.norvetro.oep.ui.fragments.GuideFragment;
import com.norvetro.oep.ui.fragments.JuryFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    /**
     * The fragment must already have its view, or getView() is null and this throws.
     */
    private static ViewPager pager(Fragment f) {
        return (ViewPager) f.getView().findViewById(R.id.pager);
    }

    // GuidePagerAdapter hands back the page fragment it holds, the one the pager shows.
    private static Fragment page(ViewPager pager, int i) {
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
    }

    // The bitmap of the guide's current StepFragment (its drawable is there even without one).
    private static Bitmap image(Fragment guide) {
        ViewPager pager = pager(guide);
        ImageView img = (ImageView) page(pager, pager.getCurrentItem()).getView().findViewById(R.id.imgStep);
        // Throws if the ImageView holds no drawable or one that is not a BitmapDrawable, which
        // fails the test.
        return ((BitmapDrawable) img.getDrawable()).getBitmap();
    }

    /**
     * The fragment now placed in R.id.container, the slot both activities fill.
     */
    private static Fragment shown(AppCompatActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Runs before each test. The URL constants are writable statics, so one chained assignment
     * sets both.
     */
    @Before
    public void setUp() {
        // MainActivity's start requests go to a local port nobody serves.
        Constants.CONFIG_URL = Constants.SIGNATURE_URL = "http://127.0.0.1:9/";
    }

    /**
     * A guide extra of 1 should give an 8-page guide, and no extra the 6-page default. Both must
     * show a step image.
     */
    @Test
    public void guideActivityShowsTheIntentsGuideWithImagesAndUpCloses() {
        ReferendumActivity a = Robolectric.buildActivity(ReferendumActivity.class,
                new Intent().putExtra(Constants.GUIDE_PARAM_KEY, 1)).setup().get();
        assertEquals(8, pager(shown(a)).getAdapter().getCount());
        assertNotNull(image(shown(a)));

        // A RoboMenuItem with android.R.id.home stands for the Up arrow; the activity should react
        // by finishing.
        a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(a.isFinishing());

        // A fresh activity built without the extra, so the default guide is expected.
        a = Robolectric.buildActivity(ReferendumActivity.class).setup().get();
        assertEquals(6, pager(shown(a)).getAdapter().getCount());
        assertNotNull(image(shown(a)));
    }

    @Test
    public void guideAndJuryTabsKeepTheirPagesWhenRecreated() {
        ActivityController<ReferendumActivity> c = Robolectric.buildActivity(ReferendumActivity.class).setup();
        c.get().getSupportFragmentManager().beginTransaction()
                .add(R.id.container, new JuryFragment(), "jury").commitNow();
        // recreate() destroys the activity and creates it again from its saved state. The
        // fragments must come back from the FragmentManager's state, not be added anew.
        c.recreate();
        FragmentManager fm = c.get().getSupportFragmentManager();
        // both are restored with their pages, and no guide is added again
        assertEquals(2, fm.getFragments().size());
        // Index 0 is the guide the activity added itself, since the jury fragment was added after
        // it.
        assertEquals(6, pager(fm.getFragments().get(0)).getAdapter().getCount());
        // The jury fragment is found again by the tag it was added with and must still have its
        // three tabs.
        assertEquals(3, pager(fm.findFragmentByTag("jury")).getAdapter().getCount());
    }

    @Test
    public void drawerProcedimientoShowsTheThreeJuryGuides() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.procedimiento, 0);
        // performIdentifierAction runs the drawer item's handler; idling the main looper lets the
        // queued fragment transaction finish before the container is read.
        shadowOf(Looper.getMainLooper()).idle();

        Fragment jury = shown(main);
        assertEquals(JuryFragment.class, jury.getClass());
        ViewPager pager = pager(jury);
        PagerAdapter tabs = pager.getAdapter();
        String[] titles = {"ANTES", "DURANTE", "DESPUES"};
        // The expected page count of each tab's guide, paired by index with titles.
        int[] pages = {8, 7, 10};
        assertEquals(3, tabs.getCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], tabs.getPageTitle(i));
            // Switching without smooth scrolling, then idling, makes the pager build that tab's
            // GuideFragment and its view before it is inspected.
            pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
            Fragment guide = page(pager, i);
            assertEquals(GuideFragment.class, guide.getClass());
            assertEquals(pages[i], pager(guide).getAdapter().getCount());
            assertNotNull(image(guide));
        }
    }
}
