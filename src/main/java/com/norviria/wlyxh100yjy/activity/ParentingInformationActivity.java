/*
 * Shows a paged list of information entries with infoTypeId 1, fetched by POST five at a time and
 * displayed by an adapter inside a pull-to-refresh loading layout. initData wires the layout to
 * this activity as its list listener and starts the first refresh. A pull-down calls onRefresh,
 * which requests page 1 with flag "getInfo"; a pull-up calls onLoadMore, which requests the next
 * page with flag "add". onAccessComplete routes on that flag: a refresh replaces the shared item
 * list through dealDataFromNet, and a load-more appends to it. The page counter and
 * parentingInfoVOs are shared by all these methods, and a failed load-more rolls page back so the
 * next pull-up asks for the same page again.
 */
package com.norviria.wlyxh100yjy.activity;

import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.NetAccess;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.adapter.ParentingInformationAdapter;
import com.norviria.wlyxh100yjy.impl.BaseActivity;
import com.norviria.wlyxh100yjy.util.JsonUtils;
import com.norviria.wlyxh100yjy.util.RequestUtil;
import com.norviria.wlyxh100yjy.util.ResultUtil;
import com.norviria.wlyxh100yjy.view.XH100LoadingLayout;
import com.norviria.wlyxh100yjy.view.XListView;
import com.norviria.wlyxh100yjy.vo.ParentingInfoVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ParentingInformationActivity extends BaseActivity implements View.OnClickListener, NetAccess.NetAccessListener, XListView.IXListViewListener {
    private XH100LoadingLayout loadinglayout;
    private XListView listview;
    private MQuery mq;
    /**
     * Items from every loaded page, in load order. A refresh clears and refills it, a load-more
     * appends to it, and the whole list is passed to the adapter after each successful response.
     */
    private ArrayList<ParentingInfoVO> parentingInfoVOs = new ArrayList<ParentingInfoVO>();
    private ParentingInformationAdapter adapter;
    /**
     * Page number sent as currentPage, counted from 1. onRefresh resets it, onLoadMore increments
     * it before sending, and a failed load-more decrements it again.
     */
    private int page = 1;
    /**
     * Sent as pageSize and used as the threshold for deciding whether another page may exist.
     */
    private final int MAXPAGESIZE = 5;

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_parenting_information);
    }

    @Override
    public void initData() {
        mq = new MQuery(getActivity());
        loadinglayout = (XH100LoadingLayout) findViewById(R.id.loadingview);
        adapter = new ParentingInformationAdapter(getActivity());
        loadinglayout.setAdapter(adapter);
        loadinglayout.setPullRefreshEnable(true);
        // Pull-up stays off until the first refresh returns a full page, so page 2 cannot be
        // requested before page 1 has arrived.
        loadinglayout.setPullLoadEnable(false);
        loadinglayout.setXListViewListener(this);
        listview = (XListView) loadinglayout.getListView();

        onRefresh();//加载正常显示的数据
    }

    @Override
    public void initView() {
        mq.id(R.id.title_text).clicked(this);
        mq.id(R.id.quit).clicked(this);
        mq.id(R.id.title_text).text("育儿资讯");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_text:
                finish();
                break;
            default:
                break;
        }
    }


  /**
   * Overwrites the page counter directly, so the next onLoadMore requests type + 1 until onRefresh
   * sets it back to 1.
   */
  public void setType(int type){
        this.page = type;
  }

    //刷新用来重新加载数据
    @Override
    public void onRefresh() {
        // A refresh always starts again from the first page, however far the user had scrolled.
        page = 1;
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("pageSize", "" + MAXPAGESIZE);
        param.put("currentPage", "" + page);
        param.put("infoTypeId", "1");
        // The map returned by RequestUtil.parse is the one that is sent, so it replaces the local
        // map.
        param = RequestUtil.parse(getActivity(), param);
        mq.request().setParams(param).setFlag("getInfo").byPost("http://api.example/info/list", this);
    }

    @Override
    public void onLoadMore() {
        // The counter is raised before the request goes out. For example, after a refresh page is
        // 1, this call asks for page 2, and a failure sets it back to 1.
        page++;
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("pageSize", "" + MAXPAGESIZE);
        param.put("currentPage", "" + page);
        param.put("infoTypeId", "1");
        param = RequestUtil.parse(getActivity(), param);
        mq.request().setParams(param).setFlag("add").byPost("http://api.example/info/list", this);
    }

    @Override
    public void onAccessComplete(boolean success, String jsonStr, VolleyError error, String flag) {
        if (flag.equals("getInfo")) {//重置
            // The spinner is stopped before the result is checked, so it also stops on an error
            // response or an exception.
            loadinglayout.stopRefresh();
            try {
                // On a bad result the layout shows its network-error state. If parsing throws, the
                // exception is only logged and the adapter is not updated.
                if (ResultUtil.getInstance().checkResult(jsonStr, getActivity())) {
                    dealDataFromNet(jsonStr);
                    // For example, 5 items enables pull-up; 3 items disables it.
                    loadinglayout.setPullLoadEnable(parentingInfoVOs.size() >= MAXPAGESIZE);
                    adapter.setData(parentingInfoVOs);
                } else {
                    loadinglayout.setNeterrorStat();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (flag.equals("add")) {
            loadinglayout.stopLoadMore();
            try {
                if (ResultUtil.getInstance().checkResult(jsonStr, getActivity())) {
                    // Parses the data field the same way as dealDataFromNet, but into a separate
                    // list so the items already loaded are kept.
                    String temp = JSONObject.parseObject(jsonStr).getString("data");
                    org.json.JSONObject data = JsonUtils.getJSONObject(temp);
                    Iterator<String> iter = data.keys();
                    // Holds only this page's items, and its size decides whether pull-up stays
                    // enabled.
                    ArrayList<ParentingInfoVO> newListSize = new ArrayList<ParentingInfoVO>();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        String value = data.getString(key);
                        ParentingInfoVO parentingInfoVO = JSONObject.parseObject(value, ParentingInfoVO.class);
                        if (parentingInfoVO != null) {
                            newListSize.add(parentingInfoVO);
                        }
                    }
                    // A short page is taken as the last one: with 5 per page, 3 items switch
                    // pull-up off. If the last page has exactly 5 items, pull-up stays on, and the
                    // next pull returns 0 items and switches it off.
                    if (newListSize.size() < MAXPAGESIZE) {
                        loadinglayout.setPullLoadEnable(false);
                    }
                    parentingInfoVOs.addAll(newListSize);
                    adapter.setData(parentingInfoVOs);
                } else {
                    // Rolls the counter back so the next pull-up retries the page that failed.
                    page--;
                    loadinglayout.setNeterrorStat();
                }
            } catch (Exception e) {
                page--;
                e.printStackTrace();

            }
        }

    }

    /**
     * Takes the response's data field as a string and turns it into an org.json object whose
     * values are each one item's JSON. Each value is mapped to ParentingInfoVO, and values that
     * map to null are skipped. The list is cleared only after the data object has been built, so
     * if either parsing step throws, the previous items stay in place.
     */
    public void dealDataFromNet(String jsonStr) throws Exception {
        //解析data
        String temp = JSONObject.parseObject(jsonStr).getString("data");
        org.json.JSONObject data = JsonUtils.getJSONObject(temp);
        Iterator<String> iter = data.keys();
        parentingInfoVOs.clear();
        while (iter.hasNext()) {
            String key = iter.next();
            String value = data.getString(key);
            ParentingInfoVO parentingInfoVO = JSONObject.parseObject(value, ParentingInfoVO.class);
            if (parentingInfoVO != null) {
                parentingInfoVOs.add(parentingInfoVO);
            }
        }
    }
}
