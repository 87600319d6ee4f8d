package com.quavatro.cyvozo.base.utils;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Text helpers: coloured text built as spans.
 */
public final class StringUtils {

	private StringUtils() {
	}

	/**
	 * Builds a SpannableString of one text, coloured as a whole.
	 */
	public static final class SpanBuilder {
		private final String text;
		private Integer color;

		private SpanBuilder(String text) {
			this.text = text == null ? "" : text;
		}

		public static SpanBuilder of(String text) {
			return new SpanBuilder(text);
		}

		public SpanBuilder setColor(int color) {
			this.color = color;
			return this;
		}

		public SpannableString build() {
			SpannableString spannable = new SpannableString(text);
			if (color != null && text.length() > 0) {
				spannable.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			return spannable;
		}

		/**
		 * The parts one after another, keeping their spans; null parts are skipped.
		 */
		public static CharSequence join(Iterable<? extends CharSequence> parts) {
			SpannableStringBuilder builder = new SpannableStringBuilder();
			if (parts != null) {
				for (CharSequence part : parts) {
					if (part != null) {
						builder.append(part);
					}
				}
			}
			return builder;
		}
	}
}
