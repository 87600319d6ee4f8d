/*
 * Shows a tappable floating image that opens a web page. setData first shows a bundled drawable,
 * swaps in a remote image when an image link is given, and stores the page URL. setFrom stores a
 * source tag that travels with that URL. A tap passes through VisitorAspect.aroundOnClick using
 * the static join point built at class load, and openLinkFromClick then opens the page in the
 * in-app web activity only when a URL is set.
 */
package com.quavatro.cyvozo.business.redpocket;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.user.visitor.annotation.LoginSource;
import com.quavatro.cyvozo.business.user.visitor.aspect.VisitorAspect;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class RedPocketFloatButton extends FrameLayout implements View.OnClickListener {

    private SimpleDraweeView imageView;
    /**
     * Page opened on tap; a null or empty value makes a tap do nothing.
     */
    private String linkUrl;
    /**
     * Stays null until setFrom is called, and is handed to WebKitParam.setFrom as is.
     */
    private String fromSource;

    public RedPocketFloatButton(@NonNull Context context) {
        this(context, null);
    }

    public RedPocketFloatButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // attachToRoot is true, so the layout's views become children of this FrameLayout, and
        // findViewById can find the image inside it.
        LayoutInflater.from(getContext()).inflate(R.layout.red_pocket_float_button, this, true);
        imageView = (SimpleDraweeView) findViewById(R.id.red_pocket_float_image);
        imageView.setOnClickListener(this);
    }

    public void setFrom(String from) {
        this.fromSource = from;
    }

    public void setData(String imgLink, String linkUrl) {
        // The default drawable is loaded first, so an empty imgLink still shows it and replaces
        // any earlier remote image.
        ImageLoader.loadResource(imageView, R.drawable.red_pocket_float_button, false);
        if (!TextUtils.isEmpty(imgLink)) {
            // Turns the possibly partial link into a full URL before loading.
            String completeURL = ImageUrlBuilder.resolveUrl(imgLink);
            ImageLoader.loadUrl(this.imageView, completeURL, ImageRequest.CacheChoice.DEFAULT);
        }
        // Stored even when null or empty, which clears an earlier link so later taps open nothing.
        this.linkUrl = linkUrl;
    }

    @Override
    @LoginSource(source = "HALL_RED_POCKET")
    public void onClick(View v) {
        // Woven by AspectJ: the visitor aspect decides whether the click body runs
        JoinPoint point = Factory.makeJP(onClickJoinPoint, this, this, v);
        VisitorAspect aspect = VisitorAspect.aspectOf();
        Object[] args = {this, v, point};
        // The visitor aspect's aroundOnClick decides whether openLinkFromClick runs. The args order
        // (this, v, point) matches that method's parameters.
        aspect.aroundOnClick(new RedPocketFloatButtonClosure(args).linkClosureAndJoinPoint(69648));
    }

    /**
     * Set by the static initializer before any instance exists, and describes the execution of
     * onClick(View) for the aspect.
     */
    private static JoinPoint.StaticPart onClickJoinPoint;

    private static void initJoinPoints() {
        Factory factory = new Factory("RedPocketFloatButton.java", RedPocketFloatButton.class);
        onClickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.redpocket.RedPocketFloatButton", "android.view.View", "v", "", "void"), 64);
    }

    static {
        initJoinPoints();
    }

    /**
     * Static, so it takes the button as a parameter; it reads the fields at tap time, so the
     * latest setData and setFrom values apply.
     */
    static final void openLinkFromClick(RedPocketFloatButton button, View v, JoinPoint point) {
        if (!TextUtils.isEmpty(button.linkUrl)) {
            WebKitParam webKitParam = new WebKitParam(button.linkUrl);
            webKitParam.setFrom(button.fromSource);
            InKeWebActivity.openLink(button.getContext(), webKitParam);
        }
    }
}
