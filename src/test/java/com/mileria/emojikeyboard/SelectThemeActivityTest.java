/*
 * Tests the theme picker. It must show seven preview pages in the fixed order that
 * SoftKeyboard.THEMES repeats. A tap on either a page's Use button or its preview must store that
 * page's position under theme_index and finish the screen, also after recreation. page() is shared
 * with SoftKeyboardTest.
 */
package com.mileria.emojikeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectThemeActivityTest {

    private SelectThemeActivity activity;

    /** Shows the page at this position and returns its view. */
    static View page(SelectThemeActivity activity, int position) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position).getView();
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(SelectThemeActivity.class).setup().get();
    }

    @Test
    public void showsSevenPreviewsInPickerOrder() {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        assertEquals(7, pager.getAdapter().getCount());
        assertTrue(activity.findViewById(R.id.indicator) instanceof CirclePageIndicator);
        // This must match SoftKeyboard.THEMES entry for entry, because the stored position indexes
        // that array.
        int[] previews = { R.drawable.s3, R.drawable.s4, R.drawable.s5, R.drawable.s6,
                R.drawable.s1, R.drawable.s2, R.drawable.s7 };
        for (int i = 0; i < previews.length; i++) {
            ImageView image = (ImageView) page(activity, i).findViewById(R.id.imgView1);
            assertEquals(previews[i], shadowOf(image.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void useOrATapOnThePreviewStoresThePositionAndCloses() {
        // Page 3 shows the fourth preview, s6; its position, not its drawable, is what gets
        // stored.
        page(activity, 3).findViewById(R.id.btnUseTheme).performClick();
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(activity).getInt("theme_index", -1));
        assertTrue(activity.isFinishing());

        // Rotated: the pages come back from the saved state.
        SelectThemeActivity again = Robolectric.buildActivity(SelectThemeActivity.class).setup()
                .recreate().get();
        // The preview image itself acts like the Use button.
        page(again, 1).findViewById(R.id.imgView1).performClick();
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(again).getInt("theme_index", -1));
        assertTrue(again.isFinishing());
    }
}
