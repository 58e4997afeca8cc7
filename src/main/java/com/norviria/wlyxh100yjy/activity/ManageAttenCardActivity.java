/*
 * Manages the custody entries on the selected child's attendance card. initData starts the
 * background task "init", which reads the chosen child and the user from Setting. runInUi then
 * fills in the header and calls getData, and its "get" reply fills list and the adapter. A delete
 * from the adapter posts "del", and on success delVo is handed to postDataUpdate. onDataUpdate
 * removes the entry with the same id. The add button is hidden at three or more entries and shown
 * again below three.
 */
package com.norviria.wlyxh100yjy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.NetAccess;
import com.norviria.mquery.UiThread;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.adapter.AttenCardAdapter;
import com.norviria.wlyxh100yjy.impl.BaseActivity;
import com.norviria.wlyxh100yjy.impl.OnAttentCardDelListener;
import com.norviria.wlyxh100yjy.util.RequestUtil;
import com.norviria.wlyxh100yjy.util.ResultUtil;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.util.WindowsUtil;
import com.norviria.wlyxh100yjy.vo.EditShuttleVO;
import com.norviria.wlyxh100yjy.vo.ShuttleVo;
import com.norviria.wlyxh100yjy.vo.UsedVo2;
import com.norviria.wlyxh100yjy.vo.UserVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ManageAttenCardActivity extends BaseActivity implements View.OnClickListener, UiThread.UIThreadEvent, OnAttentCardDelListener, NetAccess.NetAccessListener {
    private MQuery mq;

    /**
     * Set in runInThread; runInUi, getData and OnDelListener all read it, so they depend on the
     * "init" task having finished.
     */
    private UserVO uinfo;

    private UsedVo2 chooiceBaby;

    private AttenCardAdapter adapter;

    /**
     * Starts empty, so pressing add before the first reply passes a count of 0.
     */
    private List<ShuttleVo> list=new ArrayList<>();

    /**
     * Remembers the entry being deleted while the request is in flight. A second delete before the
     * reply overwrites it.
     */
    private ShuttleVo delVo;

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mangeattencard);
    }

    @Override
    public void initData() {
        mq =new MQuery(this);
        adapter=new AttenCardAdapter(this,this);
        mq.uithread().setFlag("init").start(this);
    }

    @Override
    public void initView() {

        mq.id(R.id.title_text).clicked(this);
        mq.id(R.id.btn_add).clicked(this);
        mq.id(R.id.attendence_layout).clicked(this);
        mq.id(R.id.title_text).text("考勤卡管理");

        // The tip is formatted with 3, the same limit used to hide and show the add button.
        String tip = getResources().getString(R.string.shuttle_count_tip, 3);
        mq.id(R.id.shuttle_count_tip).text(tip);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_text://导航栏返回按钮
                finish();
                break;
            case R.id.btn_add://添加考勤卡
                // The current number of entries is passed to the add screen.
                WindowsUtil.getInstance().goAddShuttle(this,list.size());
                break;
            case R.id.attendence_layout://删除界面
                startActivity(new Intent(this,DelAttenCardActivity .class));
                break;
            default:
                break;
        }
    }

    @Override
    public Object runInThread(String flag, Object data, UiThread.Publisher publisher) {
        // Only Setting reads happen off the UI thread; it returns null, and runInUi reads the
        // fields instead.
        if(flag.equals("init")){
            chooiceBaby= Setting.getInstance(this).getUsedChooice2();
            uinfo = Setting.getInstance(this).getUser();
        }
        return null;
    }

    @Override
    public void runInUi(String flag, Object result, boolean ispublish, float progress) {
        if(flag.equals("init")){
            mq.id(R.id.listview).adapter(adapter);
            // The header image address is made by joining the user's getTouxiang value and the
            // child's getTopImage value.
            mq.id(R.id.header).image(uinfo.getTouxiang() + chooiceBaby.getTopImage());
            mq.id(R.id.name).text(chooiceBaby.getName());
            mq.id(R.id.tv_class).text(chooiceBaby.getSchoolName()+" "+chooiceBaby.getClassName());
            mq.id(R.id.number).text(chooiceBaby.getCardNumber());
            // The list is fetched only here, after chooiceBaby has been loaded, because getData
            // reads its id and card number.
            getData();
        }
    }

    private void getData() {
        HashMap<String,String> params = new HashMap<>();
        params.put("baby", chooiceBaby.getId()+"");
        params.put("carid", chooiceBaby.getCardNumber());
        params= RequestUtil.parse(this,params);
        mq.request().setParams(params).showDialog("加载接送人中...",true).setFlag("get").byPost("http://api.example/custody/list",this);
    }

    @Override
    public void OnDelListener(ShuttleVo result) {
        delVo = result;
        HashMap<String,String> params = new HashMap<>();
        params.put("baby", chooiceBaby.getId()+"");
        params.put("cardId", chooiceBaby.getId()+"");
        params.put("custodyId", result.getId()+"");
        params= RequestUtil.parse(this,params);
        mq.request().setFlag("del").showDialog("删除中...",true).setParams(params).byPost("http://api.example/custody/delete/",this);
    }


    @Override
    public void onAccessComplete(boolean success, String result, VolleyError error, String flag) {
        if("get".equals(flag)){
            if (ResultUtil.getInstance().checkResult(result, this, false)){
                // The parsed array replaces the list reference. A null result becomes an empty
                // list, so later size checks and the loop in onDataUpdate do not throw.
                list=JSONObject.parseArray(JSONObject.parseObject(result).getString("data"),ShuttleVo.class);
                if(list==null){
                    list=new ArrayList<>();
                }
                adapter.setData(list);
                // Three-entry cap: with 3 or more entries the add button is hidden. This branch
                // never shows it again.
                if(list!=null&&list.size()>=3){
                    mq.id(R.id.btn_add).visibility(View.GONE);
                }
            }
        }else if("del".equals(flag)){
            if (ResultUtil.getInstance().checkResult(result, this)){
                postDataUpdate(delVo);
            }
        }
    }

    @Override
    public boolean onDataUpdate(Object data) {

        if(data instanceof  ShuttleVo) {//删除接送人
            ShuttleVo vo = (ShuttleVo) data;
            if (list != null) {
                // Ids are compared with ==. The loop breaks right after removing the first match,
                // so the list is not changed again while the for-each is still iterating.
                for (ShuttleVo svo : list) {
                    if (svo.getId() == vo.getId()) {
                        list.remove(svo);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
                // For example, deleting one of 3 entries leaves 2, so the add button reappears.
                if (list.size() < 3) {
                    mq.id(R.id.btn_add).visibility(View.VISIBLE);
                }
            }
        }else if (data instanceof EditShuttleVO){
            // An EditShuttleVO update triggers a full refetch, and a UsedVo2 update closes this
            // screen.
            getData();
        }else if (data instanceof UsedVo2){
            finish();
        }
        return super.onDataUpdate(data);
    }
}
