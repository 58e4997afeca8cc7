/*
 * Lets the user pick a school in a city handed in by the caller, and returns the pick as the
 * activity result. Setup runs under the "init" flag: runInThread reads the city extra and builds
 * the adapter and loading layout, then runInUi wires up the list and starts the first load.
 * Schools are fetched by POST in pages of 12. The first page replaces the list, and later pages
 * are appended while pull-to-load stays enabled. Tapping a row puts that SchoolVo under "school"
 * in the result intent and finishes.
 */
package com.norviria.wlyxh100yjy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.NetAccess;
import com.norviria.mquery.UiThread;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.adapter.SchoolChooiceAdapter;
import com.norviria.wlyxh100yjy.impl.BaseActivity;
import com.norviria.wlyxh100yjy.util.RequestUtil;
import com.norviria.wlyxh100yjy.util.ResultUtil;
import com.norviria.wlyxh100yjy.util.ToastUtil;
import com.norviria.wlyxh100yjy.view.XH100LoadingLayout;
import com.norviria.wlyxh100yjy.view.XListView;
import com.norviria.wlyxh100yjy.vo.SchoolVo;
import com.norviria.wlyxh100yjy.vo.T_City;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 学校选择
 *
 */
public class ChooiceSchoolActivity extends BaseActivity implements
        UiThread.UIThreadEvent, View.OnClickListener, NetAccess.NetAccessListener, XListView.IXListViewListener
{
    private MQuery mq;
    private XH100LoadingLayout loadingview;
    private SchoolChooiceAdapter adapter;
    /**
     * City supplied by the caller. Its name drives both the request filter and the cache key, so
     * it must be non-null before any load.
     */
    private T_City city;
    /**
     * Backing list for the adapter. The first page replaces it; later pages are appended in place
     * and the adapter is then notified.
     */
    private List<SchoolVo> list;
    /**
     * One-based page number. onRefresh resets it to 1 and onLoadMore advances it. A failed later
     * page steps it back, so the next pull asks for the same page again.
     */
    private int page;
    private final static String cachekey = "ChooiceSchoolActivity";
    
    @Override
    public void createActivity(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_reflistview);
    }
    
    @Override
    public void initData()
    {
        mq = new MQuery(this);
        // initView uses mq, so mq has to be created here first.
        mq.uithread().setFlag("init").start(this);
    }
    
    @Override
    public void initView()
    {
        mq.id(R.id.title_text).clicked(this);
        mq.id(R.id.title_text).text("学校选择");
    }
    
    @Override
    public Object runInThread(String flag, Object obj, UiThread.Publisher publisher)
    {
        if (flag.equals("init"))
        {
            // This is null when the caller passed no "city" extra; runInUi handles that case.
            city = (T_City) getIntent().getSerializableExtra("city");
            adapter = new SchoolChooiceAdapter(this);
            loadingview = (XH100LoadingLayout) findViewById(R.id.loadingview);
        }
        return null;
    }
    
    @Override
    public void runInUi(String flag, Object obj, boolean ispublish, float progress)
    {
        if (flag.equals("init"))
        {
            // No request can be built without a city, so the screen closes before onRefresh would
            // dereference it.
            if (city == null)
            {
                ToastUtil.showMessage(this, "错误!");
                finish();
                return;
            }
            loadingview.setAdapter(adapter);
            loadingview.setPullRefreshEnable(true);
            // Load-more stays off until a first page comes back full.
            loadingview.setPullLoadEnable(false);
            loadingview.setXListViewListener(this);
            
            loadingview.getListView().setOnItemClickListener(
                    new AdapterView.OnItemClickListener()
                    {
                        
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int index,
                                long id)
                        {
                            // Row positions are offset by one from list. Position 0 does not map
                            // to an entry and is ignored; position 3 selects list.get(2).
                            if (index < 1)
                            {
                                return;
                            }
                            Intent in = new Intent();
                            in.putExtra("school", (Serializable) list.get(index - 1));
                            setResult(Activity.RESULT_OK, in);
                            finish();
                        }
                    });
            // Loads the first page as soon as the list is wired up.
            onRefresh();
        }
    }
    
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.title_text:// 返回
                finish();
                break;
        }
    }
    
    @Override
    public void onAccessComplete(boolean success, String object, VolleyError error, String flag)
    {
        if (flag.equals("get"))// 第一页
        {
            loadingview.stopRefresh();
            // The body is parsed only when the check passes; otherwise the layout shows its
            // network-error state.
            if (ResultUtil.getInstance().checkResult(object, this, false))
            {
                JSONObject json = JSONObject.parseObject(object);
                String data = json.getString("data");
                list = JSONObject.parseArray(data, SchoolVo.class);
                if (list != null && list.size() != 0)
                {
                    // Sorting uses SchoolVo's natural ordering, so SchoolVo must be Comparable.
                    // Only this first page is sorted; later pages are appended in the order
                    // received.
                    Collections.sort(list);
                    // A full page suggests more may follow. For example, 12 results enable
                    // pull-to-load, while 7 leave it off.
                    if (list.size() >= 12)
                    {
                        loadingview.setPullLoadEnable(true);
                    }
                }
                else
                {
                    loadingview.setNodataStat();
                    
                }
                // The adapter receives the list even when it is null or empty, so the old rows are
                // always replaced.
                adapter.setData(list);
            }
            else
            {
                loadingview.setNeterrorStat();
            }
            
        }
        else if (flag.equals("add"))
        {
            loadingview.stopLoadMore();
            if (ResultUtil.getInstance().checkResult(object, this))
            {
                JSONObject json = JSONObject.parseObject(object);
                String data = json.getString("data");
                List<SchoolVo> newlist = JSONObject.parseArray(data, SchoolVo.class);
                // An empty page ends paging by turning pull-to-load off; page keeps its advanced
                // value.
                if (newlist == null || newlist.size() == 0)
                {
                    loadingview.setPullLoadEnable(false);
                }
                else
                {
                    list.addAll(newlist);
                    adapter.notifyDataSetChanged();
                }
                
            }
            else
            {
                // Undoes the increment from onLoadMore so a retry requests the failed page. For
                // example, if page 3 fails, page returns to 2 and the next pull asks for 3 again.
                page--;
            }
        }
    }
    
    @Override
    public void onRefresh()
    {
        page = 1;
        
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page_number", "" + page);
        params.put("page_size", "12");
        // replace removes every occurrence of 市 from the name, not only a trailing one.
        params.put("city", city.getCityName().replace("市", ""));
        
        params = RequestUtil.parse(this, params);
        // Only the first-page request carries a cache key. The key is built per city from the
        // unstripped name, so each city's first page is cached separately.
        mq.request().setFlag("get").setCachekey(cachekey + city.getCityName()).setParams(params)
                .byCachePost("http://api.schoolapp.example/app/school", this);
    }
    
    @Override
    public void onLoadMore()
    {
        // page is advanced before the request is sent; onAccessComplete rolls it back on failure.
        page++;
        
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page_number", "" + page);
        params.put("page_size", "12");
        params.put("city", city.getCityName().replace("市", ""));
        params = RequestUtil.parse(this, params);
        mq.request().setFlag("add").setParams(params).byPost("http://api.schoolapp.example/app/school", this);
    }
    
}
