/*
 * Robolectric tests for TypefaceTextView: labels on the main screen must carry a typeface made
 * from the named asset font and shared between views, while attributes that name no font must
 * leave the typeface a plain TextView gets.
 */
package com.mileria.emojikeyboard.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mileria.emojikeyboard.MainActivity;
import com.mileria.emojikeyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TypefaceTextViewTest {

    @Test
    public void stepLabelsShowTheNamedFontFromAssetsLoadedOnce() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Typeface font = ((TextView) activity.findViewById(R.id.btnEnableEmoji)).getTypeface();
        // Robolectric's shadow typeface keeps the asset path it was built from as its family name,
        // which tells the test which file was loaded.
        assertEquals("fonts/DejaVuSans.ttf", shadowOf(font).getFontDescription().getFamilyName());
        // assertSame demands the identical object, so the font must be created once and reused for
        // every label.
        assertSame(font, ((TextView) activity.findViewById(R.id.btnTryNow)).getTypeface());
    }

    @Test
    public void noFontNameKeepsTheDefaultTypeface() {
        Context context = RuntimeEnvironment.getApplication();
        AttributeSet attrs = Robolectric.buildAttributeSet().build();
        // Both views are built from the same empty attribute set.
        assertEquals(new TextView(context, attrs).getTypeface(),
                new TypefaceTextView(context, attrs).getTypeface());
    }
}
