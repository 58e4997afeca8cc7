/*
 * Builds a contact list that starts with class address-book header rows, followed by one row per
 * friend. When class entries exist, each becomes a header that shows its name and opens that
 * class's address book. Otherwise a single generic header opens the address book with id 0. Header
 * rows always get a fresh item_classcontact view tagged 0, and friend rows reuse only untagged
 * views, which keeps the two layouts apart. Friend rows show avatar, nick name and mobile number,
 * and tapping one opens a chat keyed by that mobile number.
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
import com.norviria.wlyxh100yjy.vo.FriendInfoVo;
import com.norviria.wlyxh100yjy.vo.MClassVo;
import com.norviria.wlyxh100yjy.vo.UserVO;

import java.util.ArrayList;
import java.util.List;

public class FriendListAdapter extends BaseAdapter {
    private List<FriendInfoVo> list;
    private Activity mActivity;
    /**
     * Starts empty, so the size checks in getCount and getView work for the plain member
     * constructor.
     */
    private List<MClassVo> classVoList = new ArrayList<>();
    private UserVO user;
    /**
     * When true, headers are built from the classVoList entries instead of the single generic
     * header.
     */
    private boolean isTeacherVersion;

    // 普通成员
    public FriendListAdapter(Activity mactivity) {
        mActivity = mactivity;
        user = Setting.getInstance(mactivity).getUser();
        isTeacherVersion = false;
    }

    // 老师
    public FriendListAdapter(Activity mactivity, List<MClassVo> classVoList, boolean
            isTeacherVersion) {
        mActivity = mactivity;
        user = Setting.getInstance(mactivity).getUser();
        this.classVoList = classVoList;
        this.isTeacherVersion = isTeacherVersion;
    }

    public void setData(List<FriendInfoVo> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    public void setData(List<FriendInfoVo> list, List<MClassVo> classVoList) {
        // Teacher mode is derived from the class list here: a null or empty list falls back to the
        // one generic header.
        if (classVoList == null || classVoList.size() == 0) {
            isTeacherVersion = false;
            this.classVoList = new ArrayList<>();
        } else {
            isTeacherVersion = true;
            this.classVoList = classVoList;
        }
        this.list = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The row count is friends plus headers, where headers are the class count, or 1 when
        // there are no classes. A null friend list gives 0 rows, header included. For example, 3
        // friends and 2 classes give 5 rows, and 3 friends with no classes give 4.
        return list == null ? 0 : list.size() + (classVoList == null ? 1 : (classVoList.size() == 0 ? 1 : (classVoList.size())));
    }

    @Override
    public Object getItem(int arg0) {
        return list == null ? null : list.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int index, View convertView, ViewGroup arg2) {
        // Header rows are the first classVoList.size() positions, or only position 0 when there
        // are no classes.
        if (index < classVoList.size() || (classVoList.size() == 0 && index == 0)) {
            convertView = LayoutInflater.from(mActivity).inflate(
                    R.layout.item_classcontact, null);
            // With no classes the class entry is null, and only the generic address-book text is
            // used.
            final MClassVo mClassVo = classVoList.size() == 0 ? null : classVoList.get(index);
            TextView classcount = (TextView) ViewHolder.get(convertView, R.id.tv_class);
            if (isTeacherVersion) {
                classcount.setText(mClassVo.getName());
            } else {
                classcount.setText("班级通讯录");
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                //打开班级通讯录
                @Override
                public void onClick(View view) {
                    if (isTeacherVersion) {
                        WindowsUtil.getInstance().goAddressBookActivity2(
                                mActivity, mClassVo.getId());
                    } else {
                        WindowsUtil.getInstance().goAddressBookActivity2(
                                mActivity, 0);
                    }
                }
            });
            // The tag marks this view as a header, so the friend branch inflates a new view
            // instead of reusing this one.
            convertView.setTag(0);
        } else {
            if (convertView == null || convertView.getTag() != null) {
                convertView = LayoutInflater.from(mActivity).inflate(
                        R.layout.item_classlist, null);
            }
            // The friend index is shifted past the headers. With 2 classes, position 2 maps to
            // friend 0; with none, position 1 maps to friend 0.
            final FriendInfoVo friendInfoVo = (FriendInfoVo) list
                    .get(index - (classVoList.size() == 0 ? 1 : classVoList
                            .size()));
            // 加载头像
            ImageView image = (ImageView) ViewHolder.get(convertView, R.id.pic);
            String imgurl = user.getTouxiang() + friendInfoVo.getTopimg();
            NetAccess.image(image, imgurl, R.drawable.header_icon,
                    R.drawable.header_icon);
            TextView tv_name = (TextView) ViewHolder
                    .get(convertView, R.id.name);
            tv_name.setText(friendInfoVo.getNickName());
            TextView tv_content = (TextView) ViewHolder.get(convertView,
                    R.id.content);
            tv_content.setText(friendInfoVo.getMobile());

            convertView.setOnClickListener(new View.OnClickListener() {
                //和好友聊天
                @Override
                public void onClick(View arg0) {
                    // The chat is opened with the mobile number as its key, plus the friend's nick
                    // name and avatar path.
                    WindowsUtil.getInstance().goChatActivity(mActivity,
                            friendInfoVo.getMobile(), friendInfoVo.getNickName(),
                            friendInfoVo.getTopimg());
                }
            });

        }
        return convertView;
    }

}
