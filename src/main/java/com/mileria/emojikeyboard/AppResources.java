package com.mileria.emojikeyboard;

/**
 * The app's resources that the view package reads.
 */
public final class AppResources {

    public static final class Styleables {
        public static final int[] TypefaceTextView = R.styleable.TypefaceTextView;
    }
}
