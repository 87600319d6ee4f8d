/*
 * Builds coloured, sized, linked or icon-bearing spanned text and sends it down one of two display
 * paths. A StaticLayoutView gets a prebuilt StaticLayout from setStaticLayoutText, with the text
 * before the highlight coloured in the view's current text colour. Any other TextView gets the
 * text through setTextLimited, with its max width capped at the chat bubble size. URL links become
 * UrlClickSpan, whose clicks pass through the visitor aspect's around advice before UrlRouter
 * opens the link.
 */
package com.quavatro.cyvozo.common.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.android.AndroidUnit;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.business.link.UrlRouter;
import com.quavatro.cyvozo.business.room.ui.view.StaticLayoutView;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.widget.DrawableSpan;
import com.quavatro.cyvozo.mechanism.bitmap.BitmapUtils;
import com.quavatro.cyvozo.mechanism.chatter.ChatBubbleSizer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class SpanUtils {

    private static void setStaticLayoutText(StaticLayoutView textView, final CharSequence str) {
        TextPaint tp = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
        tp.density = ResourceUtils.getAppContext().getResources().getDisplayMetrics().density;
        tp.setTextSize(getDefaultTextSize());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tp.setLetterSpacing(0.06f);
        }
        tp.setShadowLayer(3, 0, 3, ResourceUtils.getAppContext().getResources().getColor(R.color.base_ft_color_5));
        int chatBubbleSize = ChatBubbleSizer.getBubbleSize();
        // Layout width is the text's natural width rounded up and capped at the bubble size, so
        // short text is not padded and long text wraps. For example, a desired width of 180.3 px
        // gives 181, and with a 240 px bubble the layout is 181 wide.
        int textSize = (int) Math.ceil(StaticLayout.getDesiredWidth(str, tp));
        int maxWidth = textSize < chatBubbleSize ? textSize : chatBubbleSize;
        StaticLayout staticLayout = new StaticLayout(str, tp, maxWidth, Layout.Alignment.ALIGN_NORMAL, 1.2f, 0.0f, true);
        textView.setLayout(staticLayout, StaticLayoutView.TextMode.TEXT_MODE_STATICLAYOUT);
    }

    /**
     * The TextPaint built in setStaticLayoutText sets no colour, so this span gives the text
     * before the highlight the view's colour. Callers pass the highlight start as end.
     */
    private static void applyColorSpan(SpannableString spannableString, int end, TextView textView) {
        spannableString.setSpan(new ForegroundColorSpan(textView.getCurrentTextColor()), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private static void applyColorSpanBuilder(SpannableStringBuilder builder, int end, TextView textView) {
        builder.setSpan(new ForegroundColorSpan(textView.getCurrentTextColor()), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * start and end must be valid indexes into original with start <= end, or setSpan throws
     * IndexOutOfBoundsException.
     */
    public static void setSpanText(TextView textView, String original, int start, int end, @ColorInt int color, boolean isSetSize, int size) {
        SpannableString spannableString = new SpannableString(original);
        if (isSetSize) {
            spannableString.setSpan(new AbsoluteSizeSpan((int) AndroidUnit.SP.toPx(size)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // EXCLUSIVE_INCLUSIVE lets text inserted at end take the highlight colour.
        spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        if (textView instanceof StaticLayoutView) {
            // Only the part before start gets the view colour; text after end gets no colour span.
            applyColorSpan(spannableString, start, textView);
            setStaticLayoutText((StaticLayoutView) textView, spannableString);
        } else {
            setTextLimited(textView, spannableString);
        }

    }

    public static void setSpanTextWithUrl(Context context, TextView textView, String original, int start, int end, @ColorInt int color, boolean isSetSize, int size) {
        // The string is set first and then read back, because the view may return a Spannable
        // carrying URLSpan links that it added. Those links are what get converted below.
        textView.setText(original);
        CharSequence text = textView.getText();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        if (text instanceof Spannable) {
            int length = text.length();
            Spannable span = (Spannable) textView.getText();
            URLSpan[] urlSpans = span.getSpans(0, length, URLSpan.class);
            // clearSpans drops every span copied from the view text, so only the rebuilt
            // UrlClickSpans and the size and colour spans added below remain.
            spannableStringBuilder.clearSpans();
            for (URLSpan urlSpan : urlSpans) {
                // Each link keeps its URL and range, but its click now goes through UrlClickSpan
                // instead of URLSpan.
                UrlClickSpan myURLSpan = new UrlClickSpan(urlSpan.getURL());
                spannableStringBuilder.setSpan(myURLSpan, span.getSpanStart(urlSpan), span.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if (isSetSize) {
            spannableStringBuilder.setSpan(new AbsoluteSizeSpan(DensityUtils.spToPx(context, size)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        spannableStringBuilder.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        if (textView instanceof StaticLayoutView) {
            applyColorSpanBuilder(spannableStringBuilder, start, textView);
            setStaticLayoutText((StaticLayoutView) textView, spannableStringBuilder);
        } else {
            setTextLimited(textView, spannableStringBuilder);
        }

    }

    static class UrlClickSpan extends ClickableSpan {
        /**
         * Static join-point description shared by all instances; it is created once in the static
         * initializer, before any click.
         */
        private static JoinPoint.StaticPart onClickStaticPart;
        private String url;

        static {
            initJoinPoints();
        }

        private static void initJoinPoints() {
            Factory factory = new Factory("StringUtil.java", UrlClickSpan.class);
            onClickStaticPart = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.common.util.StringUtil$MyURLSpan",
                    "android.view.View", "widget", "", "void"), 116);
        }

        /**
         * Called from ClickClosure.run, so the link opens only when the around advice runs the
         * closure. The join point argument is not read here.
         */
        static final void handleClick(UrlClickSpan span, View widget, JoinPoint joinPoint) {
            UrlRouter.openLink(widget.getContext(), span.url, "pub_msg");
        }

        UrlClickSpan(String url) {
            super();
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            // The click body runs through the visitor aspect's around advice.
            JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, widget);
            RoomVisitorAspect aspectInstance = RoomVisitorAspect.getInstance();
            Object[] state = { this, widget, joinPoint };
            aspectInstance.aroundOnClick(new ClickClosure(state).linkClosureAndJoinPoint(69648));
        }
    }

    public static void setTextWithGiftIcon(Context context, TextView textView, String text, int start, int end, @ColorInt int color, Bitmap bitmap) {
        try {
            if (BitmapUtils.isValid(bitmap)) {
                // Two trailing spaces reserve room for the icon. For example, "Ann sent" (8 chars)
                // becomes 10 chars, and the icon span covers indexes 8 to 10.
                text = text + "  ";
            }
            SpannableString ss = new SpannableString(text);
            // start and end index the original text; the appended spaces come after it and do not
            // shift them.
            ss.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            if (textView instanceof StaticLayoutView) {
                applyColorSpan(ss, start, textView);
            }
            int length = ss.length();
            if (BitmapUtils.isValid(bitmap)) {
                // The bitmap is scaled to the view's line height so the icon fits one text line.
                ss.setSpan(new DrawableSpan(new ScaledBitmapDrawable(context.getResources(), bitmap, textView.getLineHeight()), 0), length - 2, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (textView instanceof StaticLayoutView) {
                setStaticLayoutText((StaticLayoutView) textView, ss);
            } else {
                setTextLimited(textView, ss);
            }
        } catch (Exception e) {
            // Any failure, such as indexes out of range, is printed, and the view's text is left
            // unchanged.
            ThrowableExtension.printStackTrace(e);
        }
    }

    private static void setTextLimited(TextView textView, CharSequence str) {
        // Only the width is capped; line wrapping is left to the TextView.
        int maxWidth = ChatBubbleSizer.getBubbleSize();
        textView.setMaxWidth(maxWidth);
        textView.setText(str);
    }

    public static void setNumberColor(TextView view, int strId, int number, @ColorInt int color) {
        String text = ResourceUtils.getString(strId, number);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        String rexg = String.valueOf(number);
        // The number's decimal digits are used as a regex, so every occurrence is coloured,
        // including digits inside other numbers. With 5 and the text "5 of 15", both 5s are
        // coloured.
        Pattern pattern = Pattern.compile(rexg);
        Matcher m = pattern.matcher(text);
        while (m.find()) {
            builder.setSpan(new ForegroundColorSpan(color), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (view instanceof StaticLayoutView) {
            setStaticLayoutText((StaticLayoutView) view, builder);
        } else {
            setTextLimited(view, builder);
        }
    }

    /**
     * Pixel size of the default dimension resource, rounded by getDimensionPixelSize; it is used
     * as the StaticLayout text size.
     */
    public static int getDefaultTextSize() {
        return ResourceUtils.getResources().getDimensionPixelSize(com.quavatro.cyvozo.common.R.dimen.dimens_dip_13);
    }
}
