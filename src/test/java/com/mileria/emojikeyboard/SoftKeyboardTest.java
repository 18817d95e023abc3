/*
 * Drives SoftKeyboard inside Robolectric against a real EditText in TryNowActivity. setUp stores
 * four keywords, starts input on the field's connection and creates both views; the tests then
 * press keys by label, tap the suggestion strip and check the field's text. They cover typing with
 * shift and backspace, layout switching, the picker on long press, keyword suggestions and the
 * picked theme. recordInputMethodService is shared with MainActivityTest to observe calls to the
 * system's input-method service.
 */
package com.mileria.emojikeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Paint;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.mileria.emojikeyboard.util.RemoteDataClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SoftKeyboardTest {

    private EditText field;
    private SoftKeyboard keyboard;
    private LatinKeyboardView view;
    private CandidateView strip;

    /** Records the calls that reach the system's input-method service, the picker among them. */
    static List<String> recordInputMethodService() throws Exception {
        // Every method of the hidden service interface is recorded by name and answered with its
        // return type's default, such as null, 0 or false. The proxy goes into the static cache
        // the framework reads the service from, so later InputMethodManager calls in this process
        // reach it. The returned list is live.
        final List<String> calls = new ArrayList<String>();
        Class<?> service = Class.forName("com.android.internal.view.IInputMethodManager");
        Object proxy = Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[] { service },
                (p, method, args) -> {
                    calls.add(method.getName());
                    return ReflectionHelpers.defaultValueForType(method.getReturnType().getName());
                });
        ReflectionHelpers.setStaticField(
                Class.forName("android.view.inputmethod.IInputMethodManagerGlobalInvoker"),
                "sServiceCache", proxy);
        return calls;
    }

    @Before
    public void setUp() throws Exception {
        // Stored before the service starts, since onStartInput reads keywords only then; commit
        // writes synchronously.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(RemoteDataClient.ACTION_KEYWORDS, "[\"hello\", \"help\", \"helm\", \"wow\"]")
                .commit();
        // Window focus plus requestFocus make this field the one that takes input.
        field = (EditText) Robolectric.buildActivity(TryNowActivity.class).setup()
                .windowFocusChanged(true).get().findViewById(R.id.tryText);
        field.requestFocus();
        keyboard = Robolectric.buildService(SoftKeyboard.class).create().get();
        // As when a text field asks for the keyboard to be shown.
        ReflectionHelpers.setField(keyboard, "mShowInputRequested", true);
        EditorInfo info = new EditorInfo();
        InputConnection connection = field.onCreateInputConnection(info);
        // doStartInput is the framework's private entry that binds this connection and calls
        // onStartInput, so getCurrentInputConnection returns the field's connection.
        Method start = InputMethodService.class.getDeclaredMethod("doStartInput",
                InputConnection.class, EditorInfo.class, boolean.class);
        start.setAccessible(true);
        start.invoke(keyboard, connection, info, false);
        // The strip is created before the keyboard view; onStartInputView then needs the keyboard
        // view to set the theme background.
        strip = (CandidateView) keyboard.onCreateCandidatesView();
        view = (LatinKeyboardView) keyboard.onCreateInputView();
        keyboard.onStartInputView(info, false);
    }

    /** Does what KeyboardView does when the key with this label is tapped. */
    private void press(String label) {
        // The first key whose label is exactly this text is used; keys with text, like the emoji,
        // go to onText and the others to onKey with their primary code.
        for (Keyboard.Key key : view.getKeyboard().getKeys()) {
            if (label.equals(String.valueOf(key.label))) {
                if (key.text != null) {
                    keyboard.onText(key.text);
                } else {
                    keyboard.onKey(key.codes[0], key.codes);
                }
                // Key events reach the field through the main looper.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // A missing label fails the test instead of quietly skipping the press.
        throw new AssertionError("no key " + label);
    }

    private String text() {
        return field.getText().toString();
    }

    @Test
    public void keysWriteIntoTheField() {
        // Shift then h gives 'H' and ends the shift, so i stays lower case; space commits "Hi" and
        // adds the space.
        press("⇧");
        press("h");
        press("i");
        press("space");
        assertEquals("Hi ", text());
        // ☺ opens the emoji layout, 😀 is committed as text and ABC returns to letters. "ok" is
        // composed, and the first ⌫ takes the k out of the word in progress.
        press("☺");
        press("😀");
        press("ABC");
        press("o");
        press("k");
        press("⌫");
        assertEquals("Hi 😀o", text());
        // The first ⌫ empties the word; the second, with nothing composing, sends a real delete
        // that removes the whole emoji.
        press("⌫");
        press("⌫");
        assertEquals("Hi ", text());
        // Digits and Enter aren't letters, so each is sent as a key character: '1', then a
        // newline.
        press("123");
        press("1");
        press("⏎");
        assertEquals("Hi 1\n", text());
    }

    @Test
    public void modeKeysSwitchLayoutsAndLongPressOpensThePicker() throws Exception {
        press("123");
        // Each layout is told apart by its first key: 1 for symbols, 😀 for emoji, q for letters.
        assertEquals("1", String.valueOf(view.getKeyboard().getKeys().get(0).label));
        press("☺");
        assertEquals("😀", String.valueOf(view.getKeyboard().getKeys().get(0).label));
        press("ABC");
        assertEquals("q", String.valueOf(view.getKeyboard().getKeys().get(0).label));

        List<String> calls = recordInputMethodService();
        // The last key of the letters layout is long-pressed; the picker call must reach the
        // service, and no text may be written.
        Keyboard.Key enter = view.getKeyboard().getKeys().get(view.getKeyboard().getKeys().size() - 1);
        assertTrue(view.onLongPress(enter));
        assertTrue(calls.contains("showInputMethodPickerFromClient"));
        assertEquals("", text());
    }

    @Test
    public void tappingAStoredKeywordInTheStripWritesIt() {
        press("h");
        press("e");
        assertEquals("he", text());
        // The strip holds "he", "hello", "help", "helm": a tap just past the first cell picks
        // "hello".
        Paint paint = new Paint();
        // The test places the first cell's end at the width of "he" at key_height text size plus
        // 80; 5 more lands in the second cell, "hello".
        paint.setTextSize(field.getResources().getDimensionPixelSize(R.dimen.key_height));
        tapStrip((int) paint.measureText("he") + 80 + 5);
        // pickSuggestion replaces the composing "he", so the field shows hello once, not hehello.
        assertEquals("hello", text());
    }

    private void tapStrip(int x) {
        // A down and an up at the same point, 10 ms apart and 10 px from the top, make one tap.
        long now = SystemClock.uptimeMillis();
        strip.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        strip.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, 10, 0));
    }

    @Test
    public void tapsBesideTheSuggestionsPickNothing() {
        // Shown but still empty, before any typing.
        tapStrip(10);
        // An empty strip has nothing to pick, so the field stays empty.
        assertEquals("", text());
        // "hel" offers four items, "hell" two: a tap right of these two must not reach the others.
        press("h");
        press("e");
        press("l");
        press("l");
        // The tap lands 5 px past the total width of the two current cells, where the wider "hel"
        // list had more cells; the field must still read hell.
        tapStrip(strip.computeHorizontalScrollRange() + 5);
        assertEquals("hell", text());
    }

    @Test
    public void thePickedThemeColoursTheKeyboard() {
        SelectThemeActivity picker = Robolectric.buildActivity(SelectThemeActivity.class).setup().get();
        // Page 2 stores index 2, which SoftKeyboard maps to THEMES[2], s5; onStartInputView reads
        // it again on restart.
        SelectThemeActivityTest.page(picker, 2).findViewById(R.id.btnUseTheme).performClick();
        keyboard.onStartInputView(new EditorInfo(), true);
        assertEquals(R.drawable.s5, shadowOf(view.getBackground()).getCreatedFromResId());
    }
}
