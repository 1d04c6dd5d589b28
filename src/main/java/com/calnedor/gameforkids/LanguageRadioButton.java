/*
 * A radio button that reads a two-letter language code from its XML attributes when it is inflated
 * and falls back to English when the attribute is absent.
 */
package com.calnedor.gameforkids;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RadioButton;

import java.util.Locale;

import locale.StyleableIds;

public class LanguageRadioButton extends RadioButton {

	private final String twoLetterCode;

	public LanguageRadioButton(Context context, AttributeSet attr) {
		super(context, attr);
		// The TypedArray is resolved against the single attribute id in
		// StyleableIds.languageRadioButtonAttrs.
		final TypedArray a = context.obtainStyledAttributes(attr, StyleableIds.languageRadioButtonAttrs);
		// Index 0 matches the single id in languageRadioButtonAttrs.
		CharSequence code = a.getString(0);
		if(code != null) {
			twoLetterCode = code.toString();
		} else {
			System.err.println("LanguageRadioButton: Can't set two letter code from attribute " +code);
			// Locale.ENGLISH.getLanguage() gives "en", so the field is never null.
			twoLetterCode = Locale.ENGLISH.getLanguage();
		}
		// The TypedArray is released only after the code has been copied into a String.
		a.recycle();
	}
	
	public String getTwoLetterLangCode() {
		return twoLetterCode;
	}
	
	
}
