/*
 * Builds styled text for chat-style TextViews: colored or resized ranges, links rerouted through
 * the app's link router, and prefix/suffix text with bitmaps inlined as image spans. Each public
 * method builds a spannable and hands it on to be shown. For a plain TextView it is set directly
 * with the chat maximum width. For a StaticLayoutView it is laid out by applyStaticLayout with a
 * shadowed, fake-bold paint of its own.
 */
package com.quavatro.cyvozo.common.audio;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.android.AndroidUnit;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.base.utils.collect.Tuple3;
import com.quavatro.cyvozo.business.app.LinkRouter;
import com.quavatro.cyvozo.business.room.ui.view.StaticLayoutView;
import com.quavatro.cyvozo.common.widget.VerticalImageSpan;
import com.quavatro.cyvozo.mechanism.bitmap.BitmapUtils;
import com.quavatro.cyvozo.mechanism.chatter.ChatterBitmapModel;
import com.quavatro.cyvozo.mechanism.chatter.ChatterWidth;

import java.util.List;

public class TextStyleHelper {

    private static class UrlClickSpan extends ClickableSpan {

        private String url;

        UrlClickSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            // Opens the URL through LinkRouter with the fixed tag "pub_msg" instead of the default
            // URLSpan behavior.
            LinkRouter.openLink(widget.getContext(), url, "pub_msg");
        }
    }

    /**
     * start and end must lie within text or setSpan throws; size is in sp and converted to pixels.
     */
    public static void setColoredText(TextView textView, String text, int start, int end, @ColorInt int color,
                                      boolean changeSize, int size) {
        SpannableString ss = new SpannableString(text);
        if (changeSize) {
            ss.setSpan(new AbsoluteSizeSpan((int) AndroidUnit.SP.toPx(size)),
                       start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ss.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        if (textView instanceof StaticLayoutView) {
            // The span must be added before the layout is built, because the StaticLayout is made
            // from this same text.
            applyForegroundSpan(ss, start, textView);
            applyStaticLayout((StaticLayoutView) textView, ss);
        } else {
            // The cast selects the CharSequence overload, which sets the max width and the text
            // directly.
            applyText(textView, (CharSequence) ss);
        }
    }

    public static void setLinkedText(Context context, TextView textView, String text, int start, int end,
                                     @ColorInt int color, boolean changeSize, int size) {
        // The text is set first so that any URL spans the TextView attaches to it can be read back
        // below.
        textView.setText(text);
        CharSequence sequence = textView.getText();
        SpannableStringBuilder builder = new SpannableStringBuilder(sequence);
        if (sequence instanceof Spannable) {
            int end2 = sequence.length();
            Spannable spannableText = (Spannable) textView.getText();
            URLSpan[] urlSpans = spannableText.getSpans(0, end2, URLSpan.class);
            // Every copied span is removed, so the result carries only the replacement link spans
            // plus the size and color spans added below; when the text is not spannable the
            // builder stays plain.
            builder.clearSpans();
            // Replace the URL spans so links open through the app's router
            for (URLSpan span : urlSpans) {
                UrlClickSpan myURLSpan = new UrlClickSpan(span.getURL());
                builder.setSpan(myURLSpan, spannableText.getSpanStart(span), spannableText.getSpanEnd(span),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        if (changeSize) {
            builder.setSpan(new AbsoluteSizeSpan(DensityUtils.spToPx(context, size)), start, end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        builder.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        if (textView instanceof StaticLayoutView) {
            applyForegroundSpan(builder, start, textView);
            applyStaticLayout((StaticLayoutView) textView, builder);
        } else {
            applyText(textView, builder);
        }
    }

    private static void applyText(TextView textView, CharSequence sequence) {
        // Caps the view at the chat maximum width so long text wraps instead of widening the view.
        final int width = ChatterWidth.getMaxWidth();
        textView.setMaxWidth(width);
        textView.setText(sequence);
    }

    private static void applyStaticLayout(StaticLayoutView textview, CharSequence sequence) {
        // The paint takes neither the view's color nor its text size; the size comes from
        // getDefaultTextSize.
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
        textPaint.density = AppContexts.getAppContext().getResources().getDisplayMetrics().density;
        textPaint.setTextSize(TextStyleHelper.getDefaultTextSize());
        // setLetterSpacing exists only from API 21, so older devices keep normal spacing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textPaint.setLetterSpacing(0.06f);
        }
        textPaint.setShadowLayer(3f, 0f, 3f,
                                 AppContexts.getAppContext().getResources().getColor(R.color.base_ft_color_5));

        int width = ChatterWidth.getMaxWidth();

        // Shrink the layout to the text's own width when it is narrower than the maximum
        int desirWidth = (int) Math.ceil(StaticLayout.getDesiredWidth(sequence, textPaint));
        // Example: with a 600 px maximum and a desired width of 240.3 px, ceil gives 241 and the
        // layout is 241 px wide; text wider than 600 px wraps at 600.
        if (desirWidth < width) {
            width = desirWidth;
        }
        StaticLayout layout = new StaticLayout(sequence, textPaint, width, Layout.Alignment.ALIGN_NORMAL,
                                               1.2f, 0, true);
        textview.setLayout(layout, StaticLayoutView.TextMode.TEXT_MODE_STATICLAYOUT);

    }

    /**
     * Paints [0, start) in the view's current text color, since the StaticLayout paint would
     * otherwise draw that part in its own default color.
     */
    private static void applyForegroundSpan(SpannableString s, int start, TextView textView) {
        s.setSpan(new ForegroundColorSpan(textView.getCurrentTextColor()),
                  0, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private static void applyForegroundSpan(SpannableStringBuilder builder, int start, TextView textView) {
        builder.setSpan(new ForegroundColorSpan(textView.getCurrentTextColor()),
                        0, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public static int getDefaultTextSize() {
        return AppContexts.getResources().getDimensionPixelSize(com.quavatro.cyvozo.common.R.dimen.dimens_dip_13);
    }

    public static void setTextWithBitmaps(TextView textView, String preStr, @ColorInt int preColor, String sufStr,
                                          @ColorInt int sufColor, List<ChatterBitmapModel> bitmaps) {
        // Any failure, such as a span range outside the string, is only printed and not rethrown.
        try {
            if (CollectionUtils.isEmpty(bitmaps)) {
                applyPrefixSuffixColors(textView, preStr, preColor, sufStr, sufColor);
            } else {
                // Example: prefix "Ann", suffix "hi", one prefix and one suffix bitmap give two
                // spaces, "Ann：hi", two spaces: length 10, with preSize 1 and sufSize 1.
                String s = preStr + "：" + sufStr;
                Tuple3<Integer, Integer, String> tuple3 = buildBitmapPadding(bitmaps, s);
                int preSize = tuple3.getFirst();
                int sufSize = tuple3.getSecond();
                s = tuple3.getThird();
                SpannableString ss = new SpannableString(s);
                addPrefixBitmapSpans(bitmaps, preSize, ss);
                // Each bitmap takes two padding characters, hence the shift by one; in the example
                // the prefix color covers 2 to 6, that is "Ann" plus the separator.
                ss.setSpan(new ForegroundColorSpan(preColor), (preSize << 1), (preSize << 1) + preStr.length() + 1,
                           Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                // In the example the suffix color covers 6 to 8, "hi", stopping before the
                // trailing padding.
                ss.setSpan(new ForegroundColorSpan(sufColor), (preSize << 1) + preStr.length() + 1,
                           ss.length() - (sufSize << 1), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                addSuffixBitmapSpans(bitmaps, preSize, sufSize, ss);
                applyText(textView, ss);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void applyPrefixSuffixColors(TextView textView, String preStr, @ColorInt int preColor, String sufStr,
                                                @ColorInt int sufColor) {
        setPrefixSuffix(textView, preStr, preColor, sufStr, sufColor, "：");
    }

    public static void setPrefixSuffix(TextView textView, String preStr, @ColorInt int preColor, String sufStr,
                                       @ColorInt int sufColor, String separator) {
        SpannableString ss = new SpannableString(preStr + separator + sufStr);
        // The prefix color reaches one character past the prefix, which covers the whole separator
        // only when it is one character long; the suffix color starts there.
        ss.setSpan(new ForegroundColorSpan(preColor), 0, preStr.length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(sufColor), preStr.length() + 1, ss.length(),
                   Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        applyText(textView, ss);
    }

    private static void applyText(TextView textView, SpannableString ss) {
        if (textView instanceof StaticLayoutView) {
            applyStaticLayout((StaticLayoutView) textView, ss);
        } else {
            // The cast is required: without it this call would resolve to this same overload and
            // recurse.
            applyText(textView, (CharSequence) ss);
        }
    }

    // Pads the text with two spaces per bitmap: in front for prefix bitmaps, at the end for the others
    private static Tuple3<Integer, Integer, String> buildBitmapPadding(List<ChatterBitmapModel> bitmaps, String s) {
        int preSize = 0;
        int sufSize = 0;
        for (int i = 0; i < bitmaps.size(); i++) {
            ChatterBitmapModel temp = bitmaps.get(i);
            // Bitmaps that are invalid or not marked isPre count as suffix items, so preSize plus
            // sufSize always equals the list size.
            if (BitmapUtils.isValid(temp.bitmap) && temp.isPre) {
                s = "  " + s;
                preSize++;
            } else {
                s = s + "  ";
                sufSize++;
            }
        }
        return new Tuple3<>(preSize, sufSize, s);
    }

    private static void addSuffixBitmapSpans(List<ChatterBitmapModel> bitmaps, int preSize, int size,
                                             SpannableString ss) {
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                // Suffix bitmaps are taken as the list entries after the first preSize ones. Each
                // image covers the second space of its pair, so the first space acts as a gap; in
                // the example 10 - 2 + 1 = 9 gives the range 9 to 10.
                ss.setSpan(
                        new VerticalImageSpan(new ChatterDrawable(AppContexts.getResources(),
                                                                  bitmaps.get(i + preSize).bitmap),
                                              2),
                        ss.length() - ((size - i) << 1) + 1, ss.length() - ((size - i) << 1) + 2,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
    }

    public static void addPrefixBitmapSpans(List<ChatterBitmapModel> bitmaps, int size, SpannableString ss) {
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                // Prefix image i covers the first space of its pair, at 2i to 2i+1, leaving the
                // second as a gap: with two prefix bitmaps the images sit at 0 and 2.
                ss.setSpan(
                        new VerticalImageSpan(new ChatterDrawable(AppContexts.getResources(), bitmaps.get(i).bitmap),
                                              2),
                        (i << 1),
                        (i << 1) + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
