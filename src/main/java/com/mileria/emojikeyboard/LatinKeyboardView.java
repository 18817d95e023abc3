/*
 * Keyboard view that turns a long press on keys with code 10, -11, -12 or -10 into one key event
 * with code -100 sent to the action listener; any other long press gets the default KeyboardView
 * handling.
 */
package com.mileria.emojikeyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodSubtype;

public class LatinKeyboardView extends KeyboardView {

	public LatinKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LatinKeyboardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected boolean onLongPress(Keyboard.Key key) {
		// Each matched branch returns true, so the long press counts as handled.
		if (key.codes[0] == 10) {
			getOnKeyboardActionListener().onKey(-100, null);
			return true;
		} else if (key.codes[0] == -11) {
			getOnKeyboardActionListener().onKey(-100, null);
			return true;
		} else if (key.codes[0] == -12) {
			getOnKeyboardActionListener().onKey(-100, null);
			return true;
		} else if (key.codes[0] == -10) {
			getOnKeyboardActionListener().onKey(-100, null);
			return true;
		} else {
			return super.onLongPress(key);
		}
	}

	void setSubtypeOnSpaceKey(final InputMethodSubtype subtype) {
		invalidateAllKeys();
	}
}
