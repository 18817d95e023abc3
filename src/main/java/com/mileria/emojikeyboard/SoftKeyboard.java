/*
 * An input method that turns key presses into text in the current field, keeping the letters of
 * the word in progress as composing text until a space, symbol, emoji or picked suggestion commits
 * them. onInitializeInterface builds the three layouts first, so the view factories can hand out
 * the letters layout. onStartInput reloads the stored keywords, and onStartInputView applies the
 * chosen theme to the keyboard view. Each change to the word calls updateCandidates, which fills
 * the CandidateView strip; a tap there comes back through pickSuggestion. The composing buffer and
 * keyword list are shared by all of these callbacks.
 */
package com.mileria.emojikeyboard;

import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import com.mileria.emojikeyboard.util.RemoteDataClient;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The input method: letters, symbols and emoji keyboards, with the stored action keywords offered
 * in the suggestion strip while a word is typed.
 */
public class SoftKeyboard extends InputMethodService
        implements KeyboardView.OnKeyboardActionListener {

    /** The previews of the theme picker's pages 0 to 6, in SelectThemeActivity's order. */
    static final int[] THEMES = { R.drawable.s3, R.drawable.s4, R.drawable.s5, R.drawable.s6,
            R.drawable.s1, R.drawable.s2, R.drawable.s7 };

    private LatinKeyboardView inputView;
    private CandidateView candidateView;
    private ActionKeyboard lettersKeyboard;
    private ActionKeyboard symbolsKeyboard;
    private ActionKeyboard emojiKeyboard;
    /**
     * The word in progress, shown in the field but not yet committed; empty between words. Apart
     * from onStartInput's reset, every change to it is followed by updateCandidates, so the strip
     * always matches it.
     */
    private final StringBuilder composing = new StringBuilder();
    /**
     * Reloaded at each onStartInput, so keywords fetched since the last field take effect at the
     * next one. Its order is the stored array's order, and that order carries over to the
     * suggestions.
     */
    private final List<String> keywords = new ArrayList<String>();

    @Override
    public void onInitializeInterface() {
        // Built once here, before any view exists, because onCreateInputView and
        // onCreateCandidatesView both start from lettersKeyboard.
        lettersKeyboard = new ActionKeyboard(this, R.xml.qwerty);
        symbolsKeyboard = new ActionKeyboard(this, R.xml.symbols);
        emojiKeyboard = new ActionKeyboard(this, R.xml.emoji);
    }

    @Override
    public View onCreateInputView() {
        inputView = (LatinKeyboardView) getLayoutInflater().inflate(R.layout.input, null);
        inputView.setOnKeyboardActionListener(this);
        inputView.setKeyboard(lettersKeyboard);
        return inputView;
    }

    @Override
    public View onCreateCandidatesView() {
        candidateView = new CandidateView(this);
        candidateView.setService(this);
        // The strip is told the current layout here and on every switchKeyboard call, so it stays
        // in step with the keyboard view.
        candidateView.setCurrentKeyboard(lettersKeyboard);
        return candidateView;
    }

    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);
        // A new field starts with no word in progress; otherwise the next symbol would commit
        // leftover letters into it.
        composing.setLength(0);
        keywords.clear();
        try {
            // The default "[]" makes a missing value parse to an empty list, so nothing beyond the
            // typed word is offered before the first fetch.
            JSONArray stored = new JSONArray(PreferenceManager.getDefaultSharedPreferences(this)
                    .getString(RemoteDataClient.ACTION_KEYWORDS, "[]"));
            for (int i = 0; i < stored.length(); i++) {
                keywords.add(stored.getString(i));
            }
        } catch (JSONException e) {
            // Keywords that can't be read offer no suggestions.
        }
    }

    @Override
    public void onStartInputView(EditorInfo attribute, boolean restarting) {
        super.onStartInputView(attribute, restarting);
        // The stored value is the theme picker's page position, which is why THEMES follows the
        // picker's order; until a theme is picked, index 0 (s3) applies. It is read on every
        // start, so a new choice shows at the next field without restarting the service.
        int theme = PreferenceManager.getDefaultSharedPreferences(this).getInt("theme_index", 0);
        inputView.setBackgroundResource(THEMES[theme]);
        inputView.setSubtypeOnSpaceKey(((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                .getCurrentInputMethodSubtype());
        // The strip is shown even before any suggestion exists.
        setCandidatesViewShown(true);
    }

    @Override
    public void onCurrentInputMethodSubtypeChanged(InputMethodSubtype subtype) {
        inputView.setSubtypeOnSpaceKey(subtype);
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        InputConnection ic = getCurrentInputConnection();
        switch (primaryCode) {
            case Keyboard.KEYCODE_DELETE:
                // Backspace first shortens the word in progress by one char and shows it again.
                // Only when no word is in progress does it send a real delete key, which removes
                // committed text before the cursor.
                if (composing.length() > 0) {
                    composing.setLength(composing.length() - 1);
                    ic.setComposingText(composing, 1);
                    updateCandidates();
                } else {
                    sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
                }
                break;
            case Keyboard.KEYCODE_SHIFT:
                // Shift lasts for one letter: the letter branch below turns it off after use.
                inputView.setShifted(!inputView.isShifted());
                break;
            // -10, -11 and -12 are the layouts' mode keys for emoji, symbols and letters; -100
            // opens the system's keyboard picker.
            case -10:
                switchKeyboard(emojiKeyboard);
                break;
            case -11:
                switchKeyboard(symbolsKeyboard);
                break;
            case -12:
                switchKeyboard(lettersKeyboard);
                break;
            case -100:
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showInputMethodPicker();
                break;
            default:
                // isLetter takes the whole code point, so any Unicode letter joins the word. With
                // shift on, 'h' is stored as 'H'.
                if (Character.isLetter(primaryCode)) {
                    composing.appendCodePoint(inputView.isShifted()
                            ? Character.toUpperCase(primaryCode) : primaryCode);
                    inputView.setShifted(false);
                    ic.setComposingText(composing, 1);
                    updateCandidates();
                } else {
                    // Space, Enter and symbols end the word being typed.
                    commitTyped(ic);
                    // This is sent after the commit, so with "hi" in progress a space yields "hi "
                    // and not " hi".
                    sendKeyChar((char) primaryCode);
                }
        }
    }

    @Override
    public void onText(CharSequence text) {
        InputConnection ic = getCurrentInputConnection();
        // commitText replaces any composing region, so without this step an emoji key would
        // overwrite the typed word instead of following it.
        commitTyped(ic);
        ic.commitText(text, 1);
    }

    /**
     * Writes the chosen suggestion in place of the word being typed.
     */
    public void pickSuggestion(int index, List<String> suggestions) {
        // Because commitText replaces the composing region, with "he" in progress and "hello"
        // picked the field ends with "hello", not "hehello". The index must fall within the list
        // the strip was given.
        getCurrentInputConnection().commitText(suggestions.get(index), 1);
        // The buffer is cleared after the commit, and updateCandidates then empties the strip.
        composing.setLength(0);
        updateCandidates();
    }

    private void commitTyped(InputConnection ic) {
        // With no word in progress there is nothing to commit, and the strip is left as it is.
        if (composing.length() > 0) {
            ic.commitText(composing, 1);
            composing.setLength(0);
            updateCandidates();
        }
    }

    /**
     * The typed word first, then each stored keyword that starts with it.
     */
    private void updateCandidates() {
        // With no word in progress, the strip is cleared rather than given an empty entry.
        if (composing.length() == 0) {
            candidateView.clearSuggestions();
            return;
        }
        String typed = composing.toString();
        List<String> suggestions = new ArrayList<String>();
        // Example with stored hello, help, helm and wow: "he" gives he, hello, help, helm; "hell"
        // gives hell, hello; "wow" gives wow alone. startsWith is case-sensitive, so "He" matches
        // no keyword.
        suggestions.add(typed);
        for (String keyword : keywords) {
            // Skipping an exact match keeps the typed word from appearing twice, since it is
            // already first.
            if (keyword.startsWith(typed) && !keyword.equals(typed)) {
                suggestions.add(keyword);
            }
        }
        // The last argument is true only when the typed word is itself a stored keyword, as for
        // "help".
        candidateView.setSuggestions(suggestions, true, keywords.contains(typed));
    }

    private void switchKeyboard(ActionKeyboard keyboard) {
        inputView.setKeyboard(keyboard);
        candidateView.setCurrentKeyboard(keyboard);
    }

    /**
     * Press, release and the four swipes are required by the listener interface and do nothing;
     * all input arrives through onKey and onText.
     */
    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }
}
