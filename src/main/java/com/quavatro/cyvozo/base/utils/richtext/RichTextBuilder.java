package com.quavatro.cyvozo.base.utils.richtext;

/**
 * base.utils.text's RichTextBuilder under the name part of the callers import.
 */
public final class RichTextBuilder extends com.quavatro.cyvozo.base.utils.text.RichTextBuilder {

	private RichTextBuilder(CharSequence text) {
		super(text);
	}

	public static RichTextBuilder create(CharSequence text) {
		return new RichTextBuilder(text);
	}

	@Override
	public RichTextBuilder textSize(int sizePx) {
		super.textSize(sizePx);
		return this;
	}
}
