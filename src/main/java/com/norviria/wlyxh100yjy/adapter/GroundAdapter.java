/*
 * Shows a personal timeline. Position 0 is a fixed header whose button opens the screen for
 * posting a new dynamic, and every later position shows one CircleVo post read at index - 1. Each
 * post row shows its text, its creation date split into year, month/day and time, and up to five
 * thumbnails. The thumbnails sit in a grid of six square image views sized from the screen width.
 * Thumbnail URLs use the user's small-image prefix. A parallel list of large-image URLs is
 * attached to the image views, so the adapter's own onClick can open the picture viewer at the
 * tapped image.
 */
package com.norviria.wlyxh100yjy.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norviria.mquery.MQuery;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.activity.AddGroupMsgActivity;
import com.norviria.wlyxh100yjy.util.DateUtil;
import com.norviria.wlyxh100yjy.util.DensityUtil;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.util.WindowsUtil;
import com.norviria.wlyxh100yjy.view.AppImageView;
import com.norviria.wlyxh100yjy.vo.CircleVo;
import com.norviria.wlyxh100yjy.vo.UserVO;

import java.util.ArrayList;
import java.util.List;

public class GroundAdapter extends BaseAdapter implements View.OnClickListener {
    private List<CircleVo> list;
    private Activity mactivity;
    /**
     * The user supplies the small-image and large-image URL prefixes that are joined with each
     * post's image paths.
     */
    private UserVO user;

    public GroundAdapter(Activity mactivity) {
        this.mactivity = mactivity;
        user = Setting.getInstance(this.mactivity).getUser();
    }

    public void setData(List<CircleVo> data) {
        this.list = data;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The count is always one more than the number of posts, for the header. A null list still
        // shows the header alone.
        return list == null ? 1 : list.size() + 1;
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
    public int getItemViewType(int position) {
        // Two view types stop the list from handing a header view to a post row or the reverse.
        // Both branches read the tag as a ViewHolder, but each inflates a different layout.
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Holds the views looked up once per inflated row. An id missing from a layout leaves its
     * field null, and the header branch only uses btn.
     */
    private static class ViewHolder {
        ImageView btn;
        TextView time, year, content, month;
        ImageView[] images;

        public ViewHolder(View view) {
            btn = (ImageView) view.findViewById(R.id.imageview);
            time = (TextView) view.findViewById(R.id.time);
            year = (TextView) view.findViewById(R.id.year);
            content = (TextView) view.findViewById(R.id.content);
            month = (TextView) view.findViewById(R.id.month);

            // There are six slots, but only img1 to img5 can fill them. images[5] is only ever set
            // to invisible or gone.
            images = new ImageView[6];
            images[0] = (ImageView) view.findViewById(R.id.image1);
            images[1] = (ImageView) view.findViewById(R.id.image2);
            images[2] = (ImageView) view.findViewById(R.id.image3);
            images[3] = (ImageView) view.findViewById(R.id.image4);
            images[4] = (ImageView) view.findViewById(R.id.image5);
            images[5] = (ImageView) view.findViewById(R.id.image6);
        }
    }

    @Override
    public View getView(final int index, View convertView, ViewGroup arg2) {
        if (getItemViewType(index) == 0) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mactivity).inflate(
                        R.layout.item_grounddym0, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.btn.setOnClickListener(new View.OnClickListener() {
                //动态
                @Override
                public void onClick(View arg0) {
                    mactivity.startActivity(new Intent(mactivity,
                            AddGroupMsgActivity.class));
                }
            });
        } else {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mactivity).inflate(
                        R.layout.item_grounddym, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);

                // Sizing runs only when a view is inflated, and recycled views keep it. Each side
                // is (screen width − 85dp) / 3 − 4dp. For example, at 1080 px and density 3: (1080
                // − 255) / 3 − 12 = 263 px square. The cast requires each image's parent to be a
                // LinearLayout.
                for (int i = 0; i < holder.images.length; i++) {//按屏幕宽度设置图片尺寸
                    if (holder.images[i] != null) {
                        int myweidth = DensityUtil.getScreenSize(mactivity).widthPixels
                                - DensityUtil.dip2px(mactivity, 85);
                        myweidth = myweidth / 3 - DensityUtil.dip2px(mactivity, 4);
                        LinearLayout.LayoutParams newParams = (LinearLayout.LayoutParams) holder.images[i]
                                .getLayoutParams();
                        newParams.width = myweidth;
                        newParams.height = myweidth;
                        holder.images[i].setLayoutParams(newParams);
                    }
                }
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Post rows are shifted by one because position 0 is the header.
            CircleVo vo = list.get(index - 1);

            // The image views used further down in this branch are all taken from the holder.
            MQuery mq = new MQuery(convertView);
            mq.id(holder.content).text(vo.getContent());
            mq.id(holder.year).text(
                    DateUtil.getdatebyformat(vo.getCreateDate(), null, "yyyy年"));
            mq.id(holder.month).text(
                    DateUtil.getdatebyformat(vo.getCreateDate(), null, "MM/dd"));
            mq.id(holder.time).text(
                    DateUtil.getdatebyformat(vo.getCreateDate(), null, "HH:mm"));
            // 加载图片
            for (int i = 0; i < holder.images.length; i++) {// 先隐藏，在加载
                holder.images[i].setVisibility(View.INVISIBLE);
            }
            // An empty img1 collapses the whole first grid row, slots 0 to 2. A set img1 keeps the
            // row, with empty slots left invisible.
            if (!TextUtils.isEmpty(vo.getImg1())) {
                String url = user.getXiaotu() + vo.getImg1();
                holder.images[0].setVisibility(View.VISIBLE);
                mq.id(holder.images[0]).image(url);
            } else {
                holder.images[0].setVisibility(View.GONE);
                holder.images[1].setVisibility(View.GONE);
                holder.images[2].setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(vo.getImg2())) {
                String url = user.getXiaotu() + vo.getImg2();
                holder.images[1].setVisibility(View.VISIBLE);
                mq.id(holder.images[1]).image(url);
            }
            if (!TextUtils.isEmpty(vo.getImg3())) {
                String url = user.getXiaotu() + vo.getImg3();
                holder.images[2].setVisibility(View.VISIBLE);
                mq.id(holder.images[2]).image(url);
            }
            // Slot 4 is filled only inside this branch, so img5 is displayed only when img4 is
            // also set. Without img4, the whole second row, slots 3 to 5, is collapsed.
            if (!TextUtils.isEmpty(vo.getImg4())) {
                String url = user.getXiaotu() + vo.getImg4();
                holder.images[3].setVisibility(View.VISIBLE);
                mq.id(holder.images[3]).image(url);
                if (!TextUtils.isEmpty(vo.getImg5())) {
                    String url5 = user.getXiaotu() + vo.getImg5();
                    holder.images[4].setVisibility(View.VISIBLE);
                    mq.id(holder.images[4]).image(url5);
                }
            } else {
                holder.images[3].setVisibility(View.GONE);
                holder.images[4].setVisibility(View.GONE);
                holder.images[5].setVisibility(View.GONE);
            }

            // Large-image URLs are collected in order of the non-empty fields. Each filled slot is
            // tagged with its index in this list. Because empty fields are skipped, the index can
            // differ from the slot: with img1 empty and img2 set, slot 1 gets index 0.
            final ArrayList<String> list_big = new ArrayList<>();
            if (!TextUtils.isEmpty(vo.getImg1())) {
                String url = user.getDatu() + vo.getImg1();
                list_big.add(url);
                holder.images[0].setTag(R.id.image1, list_big.size() - 1);
            }
            if (!TextUtils.isEmpty(vo.getImg2())) {
                String url = user.getDatu() + vo.getImg2();
                list_big.add(url);
                holder.images[1].setTag(R.id.image1, list_big.size() - 1);
            }
            if (!TextUtils.isEmpty(vo.getImg3())) {
                String url = user.getDatu() + vo.getImg3();
                list_big.add(url);
                holder.images[2].setTag(R.id.image1, list_big.size() - 1);
            }
            if (!TextUtils.isEmpty(vo.getImg4())) {
                String url = user.getDatu() + vo.getImg4();
                list_big.add(url);
                holder.images[3].setTag(R.id.image1, list_big.size() - 1);
            }
            if (!TextUtils.isEmpty(vo.getImg5())) {
                String url = user.getDatu() + vo.getImg5();
                list_big.add(url);
                holder.images[4].setTag(R.id.image1, list_big.size() - 1);
            }
            // The adapter itself handles image taps. Each of the first five slots gets the same
            // URL list, and the cast requires those views to be AppImageView instances.
            holder.images[0].setOnClickListener(this);
            ((AppImageView) holder.images[0]).setMytag(list_big);
            holder.images[1].setOnClickListener(this);
            ((AppImageView) holder.images[1]).setMytag(list_big);
            holder.images[2].setOnClickListener(this);
            ((AppImageView) holder.images[2]).setMytag(list_big);
            holder.images[3].setOnClickListener(this);
            ((AppImageView) holder.images[3]).setMytag(list_big);
            holder.images[4].setOnClickListener(this);
            ((AppImageView) holder.images[4]).setMytag(list_big);

            convertView.findViewById(R.id.layout_center).setOnClickListener(
                    new View.OnClickListener() {
                        //动态详情

                        @Override
                        public void onClick(View arg0) {
                            // The post is read again from the current list at tap time, not
                            // captured when the row was bound.
                            CircleVo vo = list.get(index - 1);
                            WindowsUtil.getInstance().goDynamicInfoActivity(
                                    mactivity, vo);
                        }
                    });

        }
        return convertView;
    }

    @Override
    public void onClick(View view) {//查看大图
        // The index from the view id is only a default. An Integer tag set in getView overrides it
        // with the image's index in the large-image list.
        int i = 0;
        switch (view.getId()) {
            case R.id.image1:
                i = 0;
                break;
            case R.id.image2:
                i = 1;
                break;
            case R.id.image3:
                i = 2;
                break;
            case R.id.image4:
                i = 3;
                break;
            case R.id.image5:
                i = 4;
                break;
        }
        Object pos = view.getTag(R.id.image1);
        if (pos instanceof Integer) {
            i = (Integer) pos;
        }
        AppImageView img = (AppImageView) view;
        // This is the large-image list attached in getView. Together with i, it tells the picture
        // viewer which full-size image to show first.
        ArrayList<String> urls = (ArrayList<String>) img.getMytag();
        WindowsUtil.getInstance().goPicShowActivity(mactivity, urls, i);
    }

}
