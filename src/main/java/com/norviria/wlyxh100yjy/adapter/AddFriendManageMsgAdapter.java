/*
 * Supplies list rows for incoming friend requests, each showing the requester's avatar, nickname,
 * remark and source, plus either an agree button or an agreed/refused label. The caller pushes
 * data through setDataChange and registers an AgressFriendReqListener. Tapping a row's agree
 * button hands that row's AddFriendManageVO to the listener. Avatar URLs join a prefix from the
 * signed-in user, read from Setting at construction, with the item's image path, so getView needs
 * that user to be present.
 */
package com.norviria.wlyxh100yjy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norviria.mquery.MQuery;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.util.LogUtil;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.vo.AddFriendManageVO;
import com.norviria.wlyxh100yjy.vo.UserVO;

import java.util.List;

public class AddFriendManageMsgAdapter extends BaseAdapter {
    private List<AddFriendManageVO> list;
    private UserVO user;
    /**
     * holder and mq are reassigned on every getView call, so they only refer to the row currently
     * being bound.
     */
    private ViewHolder holder = null;
    private MQuery mq;
    private Context context;
    private AgressFriendReqListener listener;


    public AddFriendManageMsgAdapter(Context ctx) {
        this.context = ctx;
        // The user is read once here, and getView then uses its getTouxiang value as the prefix
        // for every avatar URL.
        user = Setting.getInstance(context).getUser();
    }

    public void setAgressFriendReqListener(AgressFriendReqListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the caller's list reference itself and then asks the list view to redraw.
     */
    public void setDataChange(List<AddFriendManageVO> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public AddFriendManageVO getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A fresh row inflates the layout and stores its ViewHolder as the tag, while a recycled
        // row takes its holder back from that tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_addfriend_manage_msg_item, null);
            convertView.setDrawingCacheEnabled(false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final AddFriendManageVO vo = getItem(position);
        mq = new MQuery(convertView, true);


        LogUtil.showlog("stat：" + vo.getState());
        // State "0" is pending, so the label is hidden and the button shown. "1" and "2" reverse
        // that. Any other state leaves visibility as the recycled view last had it.
        if (vo.getState().equals("0")) {
            holder.state.setVisibility(View.GONE);
            holder.button.setVisibility(View.VISIBLE);
        } else if (vo.getState().equals("1")) {
            LogUtil.showlog("holder.button：" + holder.button.getVisibility());
            LogUtil.showlog("holder.state：" + holder.state.getVisibility());
            holder.button.setVisibility(View.GONE);
            holder.state.setVisibility(View.VISIBLE);
            // In state "1" the label gets the yes drawable and text meaning agreed. In state "2"
            // it gets the no drawable and text meaning refused.
            mq.id(R.id.state).CompoundDrawables(context.getResources().getDrawable(R.drawable.yes), null, null, null);
            mq.id(R.id.state).text("已同意");
        } else if (vo.getState().equals("2")) {
            holder.button.setVisibility(View.GONE);
            holder.state.setVisibility(View.VISIBLE);
            mq.id(R.id.state).CompoundDrawables(context.getResources().getDrawable(R.drawable.no), null, null, null);
            mq.id(R.id.state).text("已拒绝");
        }

        // No separator is inserted: a prefix P and image path Q give the URL PQ.
        String url = user.getTouxiang() + vo.getTopimg();
        mq.id(R.id.img_head).image(url, R.drawable.header_icon, R.drawable.header_icon);
        mq.id(R.id.name).text(vo.getNickName());
        mq.id(R.id.remark).text(vo.getRemark());
        // Only source "1" reads as account search. Every other value, such as "2", reads as QR
        // code scan.
        if (vo.getSource().equals("1")) {
            mq.id(R.id.source).text("来源：帐号查找");
        } else {
            mq.id(R.id.source).text("来源：二维码扫描");
        }


        // A new listener is attached on each bind, so a recycled button always reports the vo of
        // the row it currently shows.
        mq.id(R.id.agress_btn).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAgress(vo);
            }
        });

        return convertView;
    }

    /**
     * Item 复用 ViewHolder
     */
    private static class ViewHolder {
        private ImageView heard;
        private TextView name;
        private TextView remark;
        private TextView state;
        private Button button;
        private TextView source;

        /**
         * Looks up each child view once per inflated row so that recycled rows can skip the
         * lookups.
         */
        ViewHolder(View view) {
            heard = (ImageView) view.findViewById(R.id.img_head);
            name = (TextView) view.findViewById(R.id.name);
            remark = (TextView) view.findViewById(R.id.remark);
            source = (TextView) view.findViewById(R.id.source);
            state = (TextView) view.findViewById(R.id.state);
            button = (Button) view.findViewById(R.id.agress_btn);
        }
    }

    /**
     * Implemented by the screen that acts on an accepted request, and receives the tapped row's
     * item.
     */
    public interface AgressFriendReqListener {
        void onAgress(AddFriendManageVO vo);
    }
}
