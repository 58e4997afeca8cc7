/*
 * Holds four notification toggles. On every resume the "message" request fetches the current
 * settings and sets the toggles. A toggle click posts its new state under "settips", and if the
 * server rejects it, the last toggle clicked is flipped back.
 */
package com.norviria.wlyxh100yjy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.NetAccess;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.impl.BaseActivity;
import com.norviria.wlyxh100yjy.util.LogUtil;
import com.norviria.wlyxh100yjy.util.RequestUtil;
import com.norviria.wlyxh100yjy.util.ResultUtil;
import com.norviria.wlyxh100yjy.vo.MessSetVO;

import java.util.HashMap;

public class MessSetActivity extends BaseActivity implements NetAccess.NetAccessListener, View.OnClickListener {
    private MQuery mq;
    private ToggleButton lowPowerTogBtn,geofenceTogBtn,collisionTogBtn,watchDropTogBtn;
    private MessSetVO vo;
    /**
     * The toggle from the latest click, used to undo its change when "settips" fails. Only the
     * most recent one is kept.
     */
    private ToggleButton pendingTogBtn;
    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_message_setting);
    }

    @Override
    public void initData() {
        mq = new MQuery(this,true);

        // The toggles are looked up in initData, so they exist before onResume's reply sets them.
        lowPowerTogBtn = (ToggleButton) findViewById(R.id.mTogBtn_low_power);
        geofenceTogBtn = (ToggleButton) findViewById(R.id.mTogBtn_geofence);
        collisionTogBtn = (ToggleButton) findViewById(R.id.mTogBtn_collision);
        watchDropTogBtn = (ToggleButton) findViewById(R.id.mTogBtn_watch_drop);
        lowPowerTogBtn.setOnClickListener(this);
        geofenceTogBtn.setOnClickListener(this);
        collisionTogBtn.setOnClickListener(this);
        watchDropTogBtn.setOnClickListener(this);
        mq.id(R.id.title_text).clicked(this);
        mq.id(R.id.title_text).text(R.string.title_mess_set);
    }

    @Override
    public void initView() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        HashMap<String,String> params=new HashMap<>();
        params=RequestUtil.parse(this,params);
        // Runs on every resume, so the toggles are refreshed from the server each time the screen
        // returns.
        mq.request().setFlag("message").showDialog(false).setParams(params).byPost("http://api.example/app/msgtips",this);
    }

    @Override
    public void onAccessComplete(boolean success, String result, VolleyError error, String flag) {
        if(flag.equals("message")){
            if(ResultUtil.getInstance().checkResult(result,this)){
                try {
                    // Parses the reply's "data" member. A parse exception is only printed, and the
                    // toggles keep their previous state.
                    vo= JSONObject.parseObject(JSONObject.parseObject(result).getString("data"),MessSetVO.class);

                    LogUtil.showlog("message vo="+JSONObject.toJSONString(vo));

                    // Each toggle mirrors one flag: dlbz for low power, lkzl for geofence, pzbj
                    // for collision, tlbj for watch drop.
                    lowPowerTogBtn.setChecked(vo.isDlbz());
                    geofenceTogBtn.setChecked(vo.isLkzl());
                    collisionTogBtn.setChecked(vo.isPzbj());
                    watchDropTogBtn.setChecked(vo.isTlbj());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }else if(flag.equals("settips")){
            // Reverts on failure only. For example, the user switches geofence on, checkResult
            // fails, and the toggle goes back to off.
            if(!ResultUtil.getInstance().checkResult(result,this) && pendingTogBtn!=null){
                pendingTogBtn.setChecked(!pendingTogBtn.isChecked());
            }
        }
    }

    public void requestNetwork(String type, Boolean state){
        HashMap<String, String> params = new HashMap<>();

        params.put("type", type);
        // The state is sent as the text "true" or "false".
        params.put("open", String.valueOf(state));
        params = RequestUtil.parse(this, params);
        mq.request().setFlag("settips").showDialog(false).setParams(params).byPost("http://api.example/app/settips", this);
    }

    @Override
    public void onClick(View v) {
        // The title view is not a ToggleButton, so a title click leaves pendingTogBtn as it was.
        if(v instanceof ToggleButton){
            pendingTogBtn=(ToggleButton) v;
        }
        switch (v.getId()){
            case R.id.mTogBtn_low_power:
                // ToggleButton switches itself before its click listener runs, so isChecked here
                // is already the new state being requested.
                requestNetwork("dlbz", lowPowerTogBtn.isChecked());
                break;
            case R.id.mTogBtn_geofence:
                requestNetwork("lkzl", geofenceTogBtn.isChecked());
                break;
            case R.id.mTogBtn_collision:
                requestNetwork("pzbj", collisionTogBtn.isChecked());
                break;
            case R.id.mTogBtn_watch_drop:
                requestNetwork("tlbj", watchDropTogBtn.isChecked());
                break;
            case R.id.title_text:
                finish();
                break;
            default:
                break;
        }
    }
}
