/*
 * Builds a page with an ad banner above a list of three placeholder shop rows. In runInThread the
 * "init" task reads the chosen baby and the user from Setting, finds the pager and list, and sends
 * the ad request keyed by baby id. runInUi then attaches the placeholders and a page listener.
 * When the ad response arrives, onAccessComplete builds one indicator dot per ad and loads the
 * image URLs into the pager, restarting it. From then on the listener keeps the banner title and
 * the focused dot in step with the page.
 */
package com.norviria.wlyxh100yjy.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.NetAccess;
import com.norviria.mquery.UiThread;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.adapter.groundShopOneAdapter;
import com.norviria.wlyxh100yjy.impl.BaseFrament;
import com.norviria.wlyxh100yjy.util.DensityUtil;
import com.norviria.wlyxh100yjy.util.RequestUtil;
import com.norviria.wlyxh100yjy.util.ResultUtil;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.view.ADViewPager;
import com.norviria.wlyxh100yjy.view.XListView;
import com.norviria.wlyxh100yjy.vo.GroundShopVo;
import com.norviria.wlyxh100yjy.vo.HomeAdVO;
import com.norviria.wlyxh100yjy.vo.UsedVo2;
import com.norviria.wlyxh100yjy.vo.UserVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroundOneFragment extends BaseFrament implements UiThread.UIThreadEvent,
        NetAccess.NetAccessListener {

    private View view;
    private ADViewPager viewpager;
    private MQuery mq;
    private XListView listView;
    private groundShopOneAdapter listAdapter;

    private UsedVo2 baby;
    /**
     * Ads from the last successful response, null until one arrives.
     */
    private List<HomeAdVO> ads;
    /**
     * One indicator dot per ad, in ad order, null until the first ads arrive.
     */
    private ImageView[] rbtns;
    private List<GroundShopVo> data;
    private UserVO user;


    @Override
    public void initData() {
        mq = new MQuery(view);
        mq.uithread().setFlag("init").start(this);
    }

    @Override
    public void initView() {
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_groundone, container, false);
        return view;
    }

    @Override
    public Object runInThread(String flag, Object obj, UiThread.Publisher publisher) {
        // The flag is not checked, so this work runs for any flag. Lookups and the ad request
        // happen here, and the list's pull settings, adapter and page listener are set in runInUi.
        baby = Setting.getInstance(getActivity()).getUsedChooice2();
        viewpager = (ADViewPager) mq.id(R.id.viewpager).getView();
        listView = (XListView) view.findViewById(R.id.listview);
        user = Setting.getInstance(getActivity()).getUser();
        data = new ArrayList<>();
        // Three empty rows give the list content without any shop request.
        for (int i = 0; i < 3; i++) {
            GroundShopVo vo = new GroundShopVo();
            data.add(vo);
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("baby_id", baby.getId() + "");
        params.put("classId", "0");
        params = RequestUtil.parse(getActivity(), params);
        mq.request().setParams(params).setFlag("get").
                byCachePost("http://api.example/app/loadAd", this);
        return null;
    }

    @Override
    public void runInUi(String flag, Object obj, boolean ispublish, float progress) {
        // Both pull gestures are off, so the list never refreshes or pages by itself.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listAdapter = new groundShopOneAdapter(getActivity());
        listView.setAdapter(listAdapter);
        listAdapter.setData(data);
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int index) {
                // A page can be selected before any ads have loaded, which is why the null checks
                // are needed. The bound check keeps the title lookup inside ads. With 3 ads and
                // index 1, dot 1 gets the focused drawable and dots 0 and 2 get the unfocused one.
                if (rbtns != null && ads != null && index < ads.size()) {
                    mq.id(R.id.tv_bannercontent).text(ads.get(index).getTitle());
                    for (int i = 0; i < rbtns.length; i++) {
                        if (index == i) {
                            rbtns[i].setBackgroundResource(R.drawable.page_indicator_focused);
                        } else {
                            rbtns[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onAccessComplete(boolean success, String object, VolleyError error, String flag) {
        if (flag.equals("get") && ResultUtil.getInstance().checkResult(object, getActivity())) {
            try {
                ads = JSONArray.parseArray(
                        JSONObject.parseObject(object).getString("data"),
                        HomeAdVO.class);
                if (ads != null && ads.size() != 0) {
                    List<String> urls = new ArrayList<>();
                    rbtns = new ImageView[ads.size()];
                    // 8dp converted to pixels. It sets both the dot size and its left margin, and
                    // one LayoutParams instance is shared by every dot.
                    int px = DensityUtil.dip2px(getActivity(), 8.0F);
                    LinearLayout.LayoutParams pl = new LinearLayout.LayoutParams(
                            px, px);
                    pl.leftMargin = px;
                    LinearLayout LL = (LinearLayout) view.findViewById(R.id.layout);
                    // Old dots are removed first, so a later response does not add a second row of
                    // them.
                    LL.removeAllViews();
                    for (int i = 0; i < ads.size(); i++) {
                        // Each image URL is the user's getGuanggao() value followed by the ad's
                        // view_img path.
                        urls.add(user.getGuanggao() + ads.get(i).getView_img());
                        ImageView img = new ImageView(getActivity());
                        img.setLayoutParams(pl);
                        if (i == 0) {
                            img.setBackgroundResource(R.drawable.page_indicator_focused);
                        } else {
                            img.setBackgroundResource(R.drawable.page_indicator_unfocused);
                        }
                        LL.addView(img);
                        rbtns[i] = img;
                    }
                    // The pager is stopped before its images are replaced, then started again at
                    // page 0, which matches the first dot being focused.
                    viewpager.stop();
                    viewpager.setImages(urls, 0);
                    viewpager.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
