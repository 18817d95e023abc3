/*
 * Gives a TextView a font loaded from the app's assets, picked by the styled attribute textStyle.
 * Constructors that receive XML attributes resolve that name to fonts/<name>.ttf and apply it.
 * Loaded typefaces sit in a static cache shared by every instance, so repeated names load once per
 * process.
 */
package com.mileria.emojikeyboard.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mileria.emojikeyboard.R;

public class TypefaceTextView extends TextView {

	/**
	 * Cache of typefaces loaded from assets, keyed by font name
	 */
	private static LruCache<String, Typeface> fontCache = new LruCache<>(12);
	
	// Kept so the custom font can be applied from the styled attributes
	private AttributeSet attrs;
	private Context context;
	
	/**
	 * Without attributes no font is applied here, so callers must use setAssetFromString.
	 */
	public TypefaceTextView(Context context) {
		super(context);
		this.context = context;
	}
	
	public TypefaceTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.attrs = attrs;

		applyCustomFont();
	}

	public TypefaceTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.attrs = attrs;
		applyCustomFont();
	}

	private void applyCustomFont() {
		// For textStyle "Bold", the cache key is "Bold" and the asset path is fonts/Bold.ttf.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TypefaceTextView, 0, 0);
		try {
			String textStyle = a.getString(R.styleable.TypefaceTextView_textStyle);
			// The layout editor preview skips asset loading and keeps the default typeface.
			if(!isInEditMode() && ! TextUtils.isEmpty(textStyle)) {
				Typeface typeface = fontCache.get(textStyle);
				if(typeface == null) {
					typeface = Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s.ttf", textStyle));
					fontCache.put(textStyle, typeface);
				}
				setTypeface(typeface);

			}
		} finally {
			// Runs in finally so the TypedArray is released even if asset loading throws.
			a.recycle();
		}
	}
	
	public void setAssetFromString(String assetVal){
		// Skips the cache, so each call loads the asset again.
		Typeface tf = Typeface.createFromAsset(context.getAssets(),	String.format("fonts/%s.ttf", assetVal));
		setTypeface(tf);
	}
	
	

}
