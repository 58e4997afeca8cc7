/*
 * Builds tappable text for a like list and for a comment line. Name parts get ClickableSpans that
 * keep ClickableSpan's default link color without the underline and report onClickableTextClicked.
 * The trailing text gets a black span that reports onNormalTextClicked with index 0. Span offsets
 * are computed from the same strings that were appended, so text building and span placement must
 * stay in step.
 */
package com.norviria.wlyxh100yjy.subclass;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

/***
 * 点赞 文本builder
 * 赞，赞，赞，
 * *等20人赞了您，觉得赞
 * */
public class LikeSpannableBuilder {
    /**
     * With max5, only names at indexes 0 to 3 are joined. Example: {"A","Bo"} without max5 gives
     * "A,Bo觉得赞", with name spans [0,1) and [2,4) and the trailing span [4,7).
     */
    public static SpannableStringBuilder addLikeClickablePart(final Activity activity, String[] likeNames, final boolean max5, final MyNormalTextClickListener listener) {
        if (likeNames == null)
            likeNames = new String[0];
        int startindex = 0;
        StringBuffer nameStr = new StringBuffer();
        for (int i = 0; i < likeNames.length; i++) {
            if (max5 && i > 3)
                break;
            nameStr.append(likeNames[i] + ",");
        }
        if (nameStr.length() > 0)
            nameStr.deleteCharAt(nameStr.length() - 1);
        // With max5 and more than three names, the count suffix is used instead, so exactly four
        // names show all four plus the count. An empty list gives only 觉得赞.
        if (!max5 || likeNames.length <= 3)
            nameStr.append("觉得赞");
        else
            nameStr.append("等"+likeNames.length+"人赞了您");
        SpannableStringBuilder ssb = new SpannableStringBuilder(nameStr);
        for (int i = 0; i < likeNames.length; i++) {
            // This loop must break at the same index as the joining loop, so the offsets match the
            // names that are shown.
            if (max5 && i > 3)
                break;
            final String name = likeNames[i];
            final int index = i;
            ssb.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    if (listener != null)
                        listener.onClickableTextClicked(widget, index);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            }, startindex, startindex + name.length(), 0);
            // Advances past the name and its comma.
            startindex = startindex + name.length() + 1;
        }
        // startindex - 1 is the end of the last name, which is where the suffix starts because the
        // final comma was removed. With no names, the span covers the whole text.
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onNormalTextClicked(view, 0);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.BLACK);
                ds.setUnderlineText(false);
            }
        }, startindex > 0 ? startindex - 1 : startindex, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /**
     * Only the username and the content are clickable. Example: "A", "B", "ok" gives "A 回复 B:ok",
     * with the content span starting at 7 and the username span [0,1).
     */
    public static SpannableStringBuilder addCommClickablePart(final Activity activity, String username, String touserName, String content, final MyNormalTextClickListener listener) {
        StringBuffer spanStr;
        if (TextUtils.isEmpty(touserName))
            spanStr = new StringBuffer(username + ":");
        else
            spanStr = new StringBuffer(username + " 回复 " + touserName + ":");
        int contentStartindex = spanStr.length();
        spanStr.append(content);
        SpannableStringBuilder ssb = new SpannableStringBuilder(spanStr);
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onNormalTextClicked(view, 0);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.BLACK);
                ds.setUnderlineText(false);
            }
        }, contentStartindex, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                if (listener != null)
                    listener.onClickableTextClicked(widget, 0);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, 0, username.length(), 0);
        return ssb;
    }
}
