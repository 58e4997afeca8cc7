/*
 * Shows a list of class members. Each row has an avatar, a name coloured blue for teachers and
 * black for everyone else, and the member's relation text. setData replaces the whole list and
 * refreshes the view. Tapping a row opens that member's detail screen with the extra argument "1".
 */
package com.norviria.wlyxh100yjy.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norviria.mquery.NetAccess;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.util.ViewHolder;
import com.norviria.wlyxh100yjy.util.WindowsUtil;
import com.norviria.wlyxh100yjy.vo.ClassInfoVo;
import com.norviria.wlyxh100yjy.vo.UserVO;

import java.util.List;

public class ClassListAdapter extends BaseAdapter {
    private List<ClassInfoVo> list;
    private Activity mActivity;
    private UserVO user;

    public ClassListAdapter(Activity mactivity) {
        mActivity = mactivity;
        // The user is kept for its avatar URL prefix, which getView joins with each member's image
        // path.
        user = Setting.getInstance(mactivity).getUser();
    }

    public void setData(List<ClassInfoVo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is not asked for a row before setData supplies
        // data.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int arg0) {
        return list == null ? null : list.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The row id is just the position; no id from the member data is used.
        return arg0;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup arg2) {
        // A recycled row is reused as is, because every view in it, including the click handler,
        // is overwritten below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(
                    R.layout.item_classlist, null);
        }
        final ClassInfoVo classInfoVo = (ClassInfoVo) list.get(index);
        ImageView image = (ImageView) ViewHolder.get(convertView, R.id.pic);
        // The avatar URL is the signed-in user's avatar prefix followed by the member's image
        // path. header_icon is passed for both fallback images.
        String imgurl = user.getTouxiang() + classInfoVo.getTop_image();
        NetAccess.image(image, imgurl, R.drawable.header_icon,
                R.drawable.header_icon);

        TextView tv_name = (TextView) ViewHolder
                .get(convertView, R.id.name);
        TextView tv_content = (TextView) ViewHolder.get(convertView,
                R.id.content);
        // Both branches set the name and a colour. The colour has to be set in each branch,
        // because a recycled row would otherwise keep the previous member's colour.
        if (classInfoVo.isIsteacher()) {
            //老师
            tv_name.setText(classInfoVo.getName());
            tv_name.setTextColor(mActivity.getResources().getColor(R.color.blue));
        } else {
            tv_name.setText(classInfoVo.getName());
            tv_name.setTextColor(mActivity.getResources().getColor(R.color.black));

        }
        tv_content.setText(classInfoVo.getRelation());

        convertView.setOnClickListener(new View.OnClickListener() {
            //查看好友详情
            @Override
            public void onClick(View arg0) {
                WindowsUtil.getInstance()
                        .goInfoUserDetailActivity(mActivity, classInfoVo, "1");
            }
        });
        return convertView;
    }

}
