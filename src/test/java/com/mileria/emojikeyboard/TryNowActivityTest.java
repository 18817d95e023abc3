/*
 * Checks with Robolectric that the activity shows an up arrow in its support action bar, and that
 * choosing that home item finishes the activity.
 */
package com.mileria.emojikeyboard;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TryNowActivityTest {

    @Test
    public void upArrowGoesBack() {
        TryNowActivity activity = Robolectric.buildActivity(TryNowActivity.class).setup().get();
        assertTrue((activity.getSupportActionBar().getDisplayOptions()
                & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // The shadow hands the home item to the activity as a menu selection, so isFinishing turns
        // true only if the activity's handling of that item calls finish.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
