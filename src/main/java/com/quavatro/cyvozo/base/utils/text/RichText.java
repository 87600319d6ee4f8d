package com.quavatro.cyvozo.base.utils.text;

/**
 * RichTextBuilder under the name part of the callers import.
 */
public final class RichText extends RichTextBuilder {

	private RichText(CharSequence text) {
		super(text);
	}

	public static RichText of(CharSequence text) {
		return new RichText(text);
	}

	@Override
	public RichText textSize(int sizePx) {
		super.textSize(sizePx);
		return this;
	}
}
