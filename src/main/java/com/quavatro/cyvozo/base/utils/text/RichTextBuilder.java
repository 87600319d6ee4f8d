package com.quavatro.cyvozo.base.utils.text;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import java.util.Arrays;
import java.util.List;

/**
 * Builds a text with a size in pixels and a colour over its whole length; concat joins built
 * texts keeping
 * each one's spans.
 */
public class RichTextBuilder {

	private final CharSequence text;
	private int textSizePx = -1;
	private Integer color;

	protected RichTextBuilder(CharSequence text) {
		this.text = text == null ? "" : text;
	}

	public static RichTextBuilder of(CharSequence text) {
		return new RichTextBuilder(text);
	}

	public static RichTextBuilder from(CharSequence text) {
		return of(text);
	}

	public static RichTextBuilder create(CharSequence text) {
		return of(text);
	}

	/**
	 * The size in pixels; a negative size keeps the view's own size.
	 */
	public RichTextBuilder textSize(int sizePx) {
		this.textSizePx = sizePx;
		return this;
	}

	public RichTextBuilder setTextSize(int sizePx) {
		return textSize(sizePx);
	}

	public RichTextBuilder size(int sizePx) {
		return textSize(sizePx);
	}

	/**
	 * The text colour, as an ARGB int.
	 */
	public RichTextBuilder setColor(int color) {
		this.color = color;
		return this;
	}

	public SpannableString build() {
		SpannableString result = new SpannableString(text);
		if (text.length() > 0) {
			if (textSizePx >= 0) {
				result.setSpan(new AbsoluteSizeSpan(textSizePx), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			if (color != null) {
				result.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return result;
	}

	public SpannableString toSpannable() {
		return build();
	}

	public static CharSequence concat(CharSequence... parts) {
		return concat(Arrays.asList(parts));
	}

	/**
	 * The parts one after the other; null parts are left out.
	 */
	public static CharSequence concat(List<? extends CharSequence> parts) {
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

	public static CharSequence join(CharSequence... parts) {
		return concat(parts);
	}
}
