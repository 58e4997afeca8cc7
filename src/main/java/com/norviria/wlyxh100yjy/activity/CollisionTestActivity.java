/*
 * Reads and changes a collision-test setting, made of a level from 1 to 4 plus an on/off state,
 * for the device stored as the user's choice in Setting. initData posts getCollide for that
 * device's IMEI. The reply highlights one of four level images, fills in the tip text and sets the
 * toggle. Tapping an image changes the highlighted level locally and the toggle updates setState.
 * Only the title-bar menu button sends setCollide, carrying the current level and state. Both
 * values live in fields shared across these callbacks, so a save reflects the last reply or the
 * user's last change.
 */
package com.norviria.wlyxh100yjy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.NetAccess;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.impl.BaseActivity;
import com.norviria.wlyxh100yjy.util.RequestUtil;
import com.norviria.wlyxh100yjy.util.ResultUtil;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.util.ToastUtil;
import com.norviria.wlyxh100yjy.vo.UsedVO;

import java.util.HashMap;

/**
 *  碰撞测试
 * 
 */
public class CollisionTestActivity extends BaseActivity
        implements
            android.view.View.OnClickListener,
            NetAccess.NetAccessListener,
            CompoundButton.OnCheckedChangeListener
{
    private MQuery mq;
    /**
     * Resource id of the currently highlighted level image. It stays 0 until a reply or a tap sets
     * it.
     */
    private int chooiceImgId;
    private ToggleButton toggleBtn;
    /**
     * On/off state as read from the getCollide reply.
     */
    private boolean state;//当前状态
    /**
     * Value sent as "state": "kq" while the toggle is checked, "gb" while it is not.
     */
    private String setState;//要设置的状态
    /**
     * Level number from the reply. Only values 1 to 4 select an image.
     */
    private int getLevel;//当前等级
    private UsedVO chooiceVo;
    /**
     * Value sent as "level": "one" to "four" for images 1 to 4.
     */
    private String level;// 请求参数等级
    
    @Override
    public void createActivity(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_collision_test);
    }
    
    @Override
    public void initData()
    {
        mq = new MQuery(this, true);
        // The chosen device's IMEI identifies it in both the getCollide and the setCollide
        // requests.
        chooiceVo = Setting.getInstance(this).getUsedChooice();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("get_imei", chooiceVo.getImei());
        params = RequestUtil.parse(this, params);
        // The initial load runs without a progress dialog, while saving shows one.
        mq.request().showDialog(false).setFlag("getCollide").setParams(params)
                .byPost("http://api.schoolapp.example/app/getCollide", this);
    }
    
    @Override
    public void initView()
    {
        toggleBtn = (ToggleButton) findViewById(R.id.mTogBtn);
        toggleBtn.setOnCheckedChangeListener(this);
        mq.id(R.id.title_text).text(R.string.title_collsiontest);
        mq.id(R.id.title_text).clicked(this);
        mq.id(R.id.img_chooice_1).clicked(this);
        mq.id(R.id.img_chooice_2).clicked(this);
        mq.id(R.id.img_chooice_3).clicked(this);
        mq.id(R.id.img_chooice_4).clicked(this);
        mq.id(R.id.btn_titlemenu).clicked(this);
    }
    
    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        switch (id)
        {
            case R.id.title_text:
                finish();
                break;
            case R.id.img_chooice_1:
            case R.id.img_chooice_2:
            case R.id.img_chooice_3:
            case R.id.img_chooice_4:
                
                String tip = "";
                // The previous highlight is reset to the plain arc background before the tapped
                // image turns green, so at most one image is highlighted.
                mq.id(chooiceImgId).image(R.drawable.bg_locsetting_arc);
                
                mq.id(id).image(R.drawable.bg_locsetting_green);
                chooiceImgId = id;
                
                // Each image maps to a tip label and a level string. For example, img_chooice_3
                // fills the collision_tv_intervalset template with 中等 and sets level to "three".
                if (id == R.id.img_chooice_1)
                {
                    tip = String.format(
                            getString(R.string.collision_tv_intervalset, new Object[]
                            {
                                    "低"
                            }));
                    level = "one";
                }
                else if (id == R.id.img_chooice_2)
                {
                    tip = String.format(
                            getString(R.string.collision_tv_intervalset, new Object[]
                            {
                                    "一般"
                            }));
                    level = "two";
                }
                else if (id == R.id.img_chooice_3)
                {
                    tip = String.format(
                            getString(R.string.collision_tv_intervalset, new Object[]
                            {
                                    "中等"
                            }));
                    level = "three";
                }
                else if (id == R.id.img_chooice_4)
                {
                    tip = String.format(
                            getString(R.string.collision_tv_intervalset, new Object[]
                            {
                                    "高"
                            }));
                    level = "four";
                }
                mq.id(R.id.tv_tip).text(tip);
                
                break;
            case R.id.btn_titlemenu:
                // A save needs a chosen device with a non-zero id. Otherwise a toast asks the user
                // to pick one on the main page and nothing is sent.
                if (chooiceVo == null || chooiceVo.getId() == 0)
                {
                    ToastUtil.showMessage(this, "请先在主页选择要设置的设备！");
                    return;
                }
                
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("set_imei", chooiceVo.getImei());
                // level and setState are sent as they stand, so they hold the getCollide reply's
                // values unless the user changed them since.
                map.put("level", level);
                map.put("state", setState);
                map = RequestUtil.parse(CollisionTestActivity.this, map);
                mq.request().setFlag("setCollide").showDialog(true).setParams(map)
                        .byPost("http://api.schoolapp.example/app/setCollide", CollisionTestActivity.this);
                break;
        }
    }
    
    @Override
    public void onAccessComplete(boolean success, String object, VolleyError error, String flag)
    {
        // Any exception while handling a reply, such as a missing field, is caught and printed. UI
        // updates that already ran stay in place.
        try
        {
            if (flag.equals("getCollide"))
            {
                if (ResultUtil.getInstance().checkResult(object, this))
                {
                    JSONObject json = JSONObject.parseObject(object).getJSONObject("data");
                    // getInteger returns an Integer that is unboxed here. Values 1 to 4 select an
                    // image; any other value leaves no image highlighted and an empty tip.
                    getLevel = json.getInteger("level");
                    String tip = "";
                    
                    if(getLevel == 1)
                    {
                        tip = String.format(
                                getString(R.string.collision_tv_intervalset, new Object[]
                                {
                                 "低"
                                }));
                        mq.id(R.id.img_chooice_1).image(R.drawable.bg_locsetting_green);
                        chooiceImgId = R.id.img_chooice_1;
                        level = "one";
                    }
                    else if(getLevel == 2)
                    {
                        tip = String.format(
                                getString(R.string.collision_tv_intervalset, new Object[]
                                {
                                 "一般"
                                }));
                        mq.id(R.id.img_chooice_2).image(R.drawable.bg_locsetting_green);
                        chooiceImgId = R.id.img_chooice_2;
                        level = "two";
                    }
                    else if(getLevel == 3)
                    {
                        tip = String.format(
                                getString(R.string.collision_tv_intervalset, new Object[]
                                {
                                 "中等"
                                }));
                        mq.id(R.id.img_chooice_3).image(R.drawable.bg_locsetting_green);
                        chooiceImgId = R.id.img_chooice_3;
                        level = "three";
                    }
                    else if(getLevel == 4)
                    {
                        tip = String.format(
                                getString(R.string.collision_tv_intervalset, new Object[]
                                {
                                 "高"
                                }));
                        mq.id(R.id.img_chooice_4).image(R.drawable.bg_locsetting_green);
                        chooiceImgId = R.id.img_chooice_4;
                        level = "four";
                    }
                    
                    mq.id(R.id.tv_tip).text(tip);
                    //当前状态
                    state = json.getBoolean("state");
                    // setChecked calls onCheckedChanged only when the checked state actually
                    // changes. setState is therefore also set directly below, to cover a reply
                    // that matches the current toggle.
                    toggleBtn.setChecked(state);
                    if(state == true)
                    {
                        setState = "kq";
                    }else{
                        setState = "gb";
                    }
                }
            }
            if (flag.equals("setCollide"))
            {
                // The save reply is only passed to checkResult; no field or view changes after a
                // save.
                ResultUtil.getInstance().checkResult(object, this);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /** 开关状态切换*/
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Only setState changes here; nothing is sent until the menu button is tapped.
        if(isChecked)
        {
            setState = "kq";
        }else{
            setState = "gb";
        }
        
    }
}
