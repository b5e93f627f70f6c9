package com.ralvinex.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

public final class EmojiInputFilter implements InputFilter {
	// Matches characters outside the Basic Multilingual Plane (surrogate pairs such as emoji).
	Pattern pattern = Pattern.compile("[^\\u0000-\\uFFFF]");

	public final CharSequence filter(CharSequence charSequence, int start, int end,
			Spanned spanned, int dstart, int dend) {
		if (!pattern.matcher(charSequence).find()) {
			return null;
		}
		if (BaseAnchorImpl.sAppContext != null) {
			ToastUtils.showShortToast(BaseAnchorImpl.sAppContext, "非法字符");
		}
		return "";
	}
}
