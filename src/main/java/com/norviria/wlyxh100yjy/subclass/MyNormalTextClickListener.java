/*
 * Callback for span taps, separating name parts from plain text, each with an index.
 */
package com.norviria.wlyxh100yjy.subclass;

import android.view.View;

public interface MyNormalTextClickListener {
    void onClickableTextClicked(View widget, int index);

    void onNormalTextClicked(View widget, int index);
}
