/*
 * Provides a template for ViewPager page transformers. Each transformPage call first resets the
 * page's rotation, scale, pivot, translation and alpha, then applies the subclass's content
 * transform, then an optional extra hook. Subclasses can turn fading off or disable the
 * counter-translation by overriding the two flag methods.
 */
package com.cyvozo.gift.view.viewpager.transforms;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

public abstract class BaseTransformer implements ViewPager.PageTransformer
{
	@Override
	public void transformPage(View page, float position)
	{
		resetPage(page, position);
		transformPageContent(page, position);
		applyExtraTransform(page, position);
	}

	protected boolean isFadeEnabled()
	{
		return true;
	}

	protected boolean isTranslationDisabled()
	{
		return false;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void resetPage(View page, float position)
	{
		float pageWidth = page.getWidth();

		page.setRotationX(0);
		page.setRotationY(0);
		page.setRotation(0);
		page.setScaleX(1);
		page.setScaleY(1);
		page.setPivotX(0);
		page.setPivotY(0);
		page.setTranslationY(0);
		// Offsetting by -width * position cancels the pager's own horizontal scroll, so the page
		// stays in place for subclasses to move; for example, width 1000 at position 0.5 gives
		// -500.
		page.setTranslationX(isTranslationDisabled() ? 0f : -pageWidth * position);

		// Pages at or beyond one full page away are hidden, and those in between stay fully
		// opaque.
		if (isFadeEnabled())
			page.setAlpha(position <= -1f || position >= 1f ? 0 : 1);
		else
			page.setAlpha(1);
	}

	protected abstract void transformPageContent(View page, float position);

	protected void applyExtraTransform(View page, float position)
	{
	}
}
