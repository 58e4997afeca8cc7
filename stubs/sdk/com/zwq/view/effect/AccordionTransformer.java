// Stand-in for the page effect library's AccordionTransformer: a page folds like an accordion,
// scaled horizontally about the edge it shares with the centre page (1 at the centre, 0 one page
// away).
package com.zwq.view.effect;

import android.support.v4.view.ViewPager;
import android.view.View;

public class AccordionTransformer implements ViewPager.PageTransformer {

	@Override
	public void transformPage(View page, float position) {
		page.setPivotX(position < 0 ? page.getWidth() : 0);
		page.setScaleX(Math.max(0f, 1f - Math.abs(position)));
	}
}
