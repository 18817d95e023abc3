/*
 * A plain Keyboard built from one XML layout resource; SoftKeyboard builds its letters, symbols
 * and emoji layouts through it.
 */
package com.mileria.emojikeyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;

/**
 * One of the keyboard's layouts, read from an XML keyboard in res/xml.
 */
public class ActionKeyboard extends Keyboard {

    public ActionKeyboard(Context context, int xmlLayoutResId) {
        super(context, xmlLayoutResId);
    }
}
