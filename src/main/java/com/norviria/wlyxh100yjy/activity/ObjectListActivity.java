/*
 * Shows the bound objects fetched under flag "list" on every resume and opens the detail screen
 * for a tapped row. The title menu opens the binding screen in "add" mode. A successful
 * "unbindUsed" reply removes the row at location, posts vo as a data update and refreshes the
 * adapter.
 */
package com.norviria.wlyxh100yjy.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.NetAccess;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.adapter.ObjectListAdapter;
import com.norviria.wlyxh100yjy.impl.BaseActivity;
import com.norviria.wlyxh100yjy.impl.ClassObserver;
import com.norviria.wlyxh100yjy.util.RequestUtil;
import com.norviria.wlyxh100yjy.util.ResultUtil;
import com.norviria.wlyxh100yjy.util.ToastUtil;
import com.norviria.wlyxh100yjy.util.WindowsUtil;
import com.norviria.wlyxh100yjy.vo.UsedVO;

import java.util.HashMap;
import java.util.List;

public class ObjectListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ClassObserver, NetAccess.NetAccessListener {

    private MQuery mq;

    /**
     * Null until the first "list" reply; onItemClick indexes into it by row position.
     */
    private List<UsedVO> data;

    private ObjectListAdapter adapter;

    /**
     * Row index removed from data when an "unbindUsed" reply succeeds.
     */
    private int location;

    private AlertDialog.Builder chooiceDialog;

    final String[] items=new String []{"查看资料","编辑对象","删除对象"};

    /**
     * The row last tapped, later passed to postDataUpdate after an unbind.
     */
    UsedVO vo;

    @Override
    public void createActivity(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_object_list_view);
    }

    @Override
    public void initData() {
        mq =new MQuery(this,true);
    }

    @Override
    public void initView() {
        mq.id(R.id.title_text).clicked(this);
        mq.id(R.id.title_text).text(R.string.title_objectlist);
        mq.id(R.id.btn_titlemenu).clicked(this);
        mq.id(R.id.btn_titlemenu).text(R.string.title_add);
        adapter=new ObjectListAdapter(this);
        mq.id(R.id.listview).adapter(adapter);
        mq.id(R.id.listview).itemClicked(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_text://导航栏返回按钮
                this.finish();
                break;
            case R.id.btn_titlemenu://新增
                WindowsUtil.getInstance().goBindingActivity(this,"add");
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped position indexes data directly, so the adapter must show rows in the same
        // order as data.
        vo= data.get(position);
        WindowsUtil. getInstance().goPersonalInformationActivity(this,vo);
    }

    @Override
    public void postDataUpdate(Object data) {
        super.postDataUpdate(data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        HashMap<String,String> params=new HashMap<>();
        params=RequestUtil.parse(this,params);
        mq.request().setFlag("list").showDialog(false).setParams(params).byPost("http://api.example/app/usedlist",this);
    }

    @Override
    public void onAccessComplete(boolean success, String result, VolleyError error, String flag) {

        if(flag.equals("list")){
            try {
                if(ResultUtil.getInstance().checkResult(result,this)){

                    // Replaces data with the parsed list. Any exception here is only printed, and
                    // the adapter keeps its previous rows.
                    data= JSONObject.parseArray(JSONObject.parseObject(result).getString("data"),UsedVO.class);
                    adapter.setData(data);

                    // An empty reply still updates the adapter and then shows a toast.
                    if(data.size()==0){
                        ToastUtil.showMessage(this,"没有绑定设备");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(flag.equals("unbindUsed")){
            if(ResultUtil.getInstance().checkResult(result,this)){
                try {
                    // Removes the row first, then posts the update and refreshes the adapter; any
                    // exception, such as an index out of range, is only printed.
                    data.remove(location);
                    postDataUpdate(vo);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
