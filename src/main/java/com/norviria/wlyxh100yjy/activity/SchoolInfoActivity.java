/*
 * Shows the school-info entries for the logged-in user's school in a pull-to-refresh list.
 * initData reads the user and creates the adapter, and initView wires the loading layout and
 * immediately calls onRefresh. onRefresh posts the user's schoolId under the flag "getSchoolInfo".
 * onAccessComplete acts only on that flag, filling the adapter or setting a no-data or
 * network-error state. Loading more is disabled, and onLoadMore does nothing. setOpenState
 * separately posts an id and an open flag under "setState" while a progress dialog shows.
 */
package com.norviria.wlyxh100yjy.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.NetAccess;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.adapter.SchoolInfoAdapter;
import com.norviria.wlyxh100yjy.impl.BaseActivity;
import com.norviria.wlyxh100yjy.util.LogUtil;
import com.norviria.wlyxh100yjy.util.RequestUtil;
import com.norviria.wlyxh100yjy.util.ResultUtil;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.view.XH100LoadingLayout;
import com.norviria.wlyxh100yjy.view.XListView;
import com.norviria.wlyxh100yjy.vo.SchoolInfoVO;
import com.norviria.wlyxh100yjy.vo.UserVO;

import java.util.HashMap;
import java.util.List;

public class SchoolInfoActivity extends BaseActivity implements View.OnClickListener, NetAccess.NetAccessListener,
        XListView.IXListViewListener {
    private MQuery mq;
    private XListView listview;
    private SchoolInfoAdapter adapter;
    private List<SchoolInfoVO>  schoolInfoVOList;
    private XH100LoadingLayout loadinglayout;
    /**
     * Read once in initData; every refresh sends its schoolId.
     */
    private UserVO userVO;

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_school_info);
    }

    @Override
    public void initData() {
        mq = new MQuery(this);
        // onRefresh reads the schoolId from this user, so it has to be set before the first
        // refresh in initView.
        userVO = Setting.getInstance(this).getUser();
        adapter = new SchoolInfoAdapter(this);
    }

    @Override
    public void initView() {
        mq.id(R.id.btn_titlemenu).clicked(this);
        mq.id(R.id.title_text).clicked(this);
        mq.id(R.id.quit).clicked(this);
        mq.id(R.id.title_text).text("校园风采");
        loadinglayout = (XH100LoadingLayout) findViewById(R.id.loadingview);
        loadinglayout.setPullRefreshEnable(true);
        // Load-more is never re-enabled anywhere, so the whole list arrives in one response.
        loadinglayout.setPullLoadEnable(false);
        loadinglayout.setXListViewListener(this);
        listview = (XListView) loadinglayout.getListView();
        loadinglayout.setAdapter(adapter);

        // The first load goes through the same method as pull-to-refresh.
        onRefresh();
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_text:
                finish();
                break;
        }
    }

    @Override
    public void onAccessComplete(boolean b, String object, VolleyError volleyError, String flag) {

        if (flag.equals("getSchoolInfo")) {

            // The refresh indicator is stopped before the result is checked, so it stops on
            // success and on failure alike.
            loadinglayout.stopRefresh();
            if (ResultUtil.getInstance().checkResult(object, this)) {
                try {
                    schoolInfoVOList = JSONObject.parseArray(JSONObject.parseObject(object).getString("data"), SchoolInfoVO.class);
                    LogUtil.showlog("list=" + JSONObject.toJSONString(this.schoolInfoVOList));
                    // A null list and an empty list both show the no-message text; only a
                    // non-empty list reaches the adapter.
                    if (schoolInfoVOList !=null) {
                        if (schoolInfoVOList.size()==0){
                            loadinglayout.setNodataStat(getString(R.string.loading_nomessage));
                        }else {
                            adapter.setData(this.schoolInfoVOList);

                        }
                    }
                    else {
                        loadinglayout.setNodataStat(getString(R.string.loading_nomessage));
                    }




                } catch (Exception e) {
                    // Parse errors are caught and printed. After stopRefresh, no layout state
                    // method is called in that case.
                    e.printStackTrace();
                }




            } else {

                // A failed check with a body shows the server's message in the no-data state, or
                // the default text if no message is found. A null or empty body instead shows the
                // network-error state.
                if (!TextUtils.isEmpty(object)){
                    String msg = ResultUtil.getInstance().getMessage(object);
                    if (TextUtils.isEmpty(msg)) {
                        msg = getString(R.string.loading_nomessage);
                    }
                    loadinglayout.setNodataStat(msg);
                }else {
                    loadinglayout.setNeterrorStat();
                }

            }

        }
    }

    /**
     * Sends isOpen as "true" or "false" together with the id. The response arrives under the flag
     * "setState", which onAccessComplete does not branch on.
     */
    public void setOpenState(boolean isOpen, int id){
        HashMap<String,String> map = new HashMap<>();
        map.put("id",""+id);
        map.put("isOpen",String.valueOf(isOpen));
        map = RequestUtil.parse(this,map);
        mq.request().setFlag("setState").showDialog("保存中...",true)
          .setParams(map).byPost("http://api.server.example/camera/isopen",this);
    }


    @Override
    public void onRefresh() {
        /**
         * 获取校园风采接口
         * params:schoolId
         */
        HashMap<String, String> param = new HashMap<>();
        param.put("schoolId", "" + userVO.getSchoolId());

        param = RequestUtil.parse(this, param);
        mq.request().setParams(param).setFlag("getSchoolInfo").byPost("http://api.server.example/app/schoolinfo", this);
    }

    /**
     * Left empty because load-more is disabled in initView.
     */
    @Override
    public void onLoadMore() {

    }
}
