/*
 * Renders each comment of a circle post as one row. The row's text is a spannable built from the
 * commenter's nick name, the replied-to nick name and the comment body. Taps on plain text and
 * taps on the whole row both go to the item click listener with the row position. Taps on a
 * clickable name open a profile screen, chosen by comparing the comment's user id with the
 * signed-in user read at construction. setOnItemClickListener must be called before rows are
 * built, because getView attaches the row click handler only when a listener is already set.
 */
package com.norviria.wlyxh100yjy.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.activity.InfoUserChangeActivity;
import com.norviria.wlyxh100yjy.subclass.LikeSpannableBuilder;
import com.norviria.wlyxh100yjy.subclass.MyNormalTextClickListener;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.util.ViewHolder;
import com.norviria.wlyxh100yjy.util.WindowsUtil;
import com.norviria.wlyxh100yjy.vo.CircleCommVo;
import com.norviria.wlyxh100yjy.vo.UserVO;

public class CircleSimpleCommAdapter extends AppAdapter<CircleCommVo> {
    private UserVO user;

    // 评论适配器
    public CircleSimpleCommAdapter(Activity mactivity) {
        super(mactivity);
        // The signed-in user is read once here and kept for every later id comparison in the click
        // handler.
        user = Setting.getInstance(mActivity).getUser();
    }

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup arg2) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(
                    R.layout.item_circlesimplecomm, null);
        }
        final CircleCommVo vo = mlist.get(position);
        final TextView content = (TextView) ViewHolder.get(convertView,
                R.id.content);
        try {
            // Without LinkMovementMethod the ClickableSpans inside the text would not receive
            // touch events, and name taps would do nothing.
            content.setMovementMethod(LinkMovementMethod.getInstance());
            content.setText(
                    LikeSpannableBuilder.addCommClickablePart(
                            mActivity,
                            vo.getNick_name(),
                            vo.getRcomment_nick_name(),
                            vo.getContent(), new MyNormalTextClickListener() {
                                @Override
                                public void onNormalTextClicked(View v,
                                                                int index) {
                                    if (mlistener != null) {
                                        // The list view stored by setOnItemClickListener is passed
                                        // as the parent AdapterView, and the id argument is always
                                        // 0.
                                        mlistener.onItemClick(superListview, v, position, 0);
                                    }
                                }

                                @Override
                                public void onClickableTextClicked(
                                        View widget, int index) {
                                    // The index of the tapped part is not used. The profile opened
                                    // is always that of the comment's author, fetched again from
                                    // the list by position at tap time.
                                    CircleCommVo tmpvo = mlist.get(position);
                                    // Equal ids mean the author is the signed-in user, so the
                                    // own-profile editing screen opens instead of the public
                                    // detail screen.
                                    if (user.getUser_id() == tmpvo
                                            .getUser_id()) {
                                        mActivity
                                                .startActivity(new Intent(
                                                        mActivity,
                                                        InfoUserChangeActivity.class)
                                                );
                                    } else {
                                        WindowsUtil.getInstance()
                                                .goInfoUserDetailActivity(
                                                        mActivity,
                                                        tmpvo.getNick_name(), tmpvo.getUser_id(), "");
                                    }
                                }
                            }),
                    TextView.BufferType.SPANNABLE);

        } catch (Exception e) {
            // An exception while building or setting the text is only printed. The row is still
            // returned, and its click handler is still attached below.
            e.printStackTrace();
        }
        if (mlistener != null) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mlistener.onItemClick(superListview, v, position, 0);
                }
            });
        }
        return convertView;
    }

    public AdapterView.OnItemClickListener mlistener;
    private ListView superListview;

    /**
     * Both values are needed: the listener receives every tap, and the list view is handed to it
     * as the parent in onItemClick.
     */
    public void setOnItemClickListener(ListView listview,
                                       AdapterView.OnItemClickListener mlistener) {
        superListview = listview;
        this.mlistener = mlistener;
    }
}
