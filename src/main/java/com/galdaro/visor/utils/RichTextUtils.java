/*
 * Copies styled text and swaps each span of one style type for a converted span over the same
 * range and flags, leaving the original untouched.
 */
package com.galdaro.visor.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

public class RichTextUtils {
	public static <A extends CharacterStyle, B extends CharacterStyle> Spannable replaceAll(final Spanned original, final Class<A> sourceType, final SpanConverter<A, B> converter) {
		final SpannableString result = new SpannableString(original);

		final int length = result.length();
		// getSpans returns an array, so removing and adding spans inside the loop does not disturb
		// the iteration.
		for (final A span : result.getSpans(0, length, sourceType)) {
			final int start = result.getSpanStart(span);
			final int end = result.getSpanEnd(span);
			final int flags = result.getSpanFlags(span);

			result.removeSpan(span);
			result.setSpan(converter.convert(span), start, end, flags);
		}

		return result;
	}

	public static interface SpanConverter<A extends CharacterStyle, B extends CharacterStyle> {
		B convert(final A source);
	}
}
