/*
 * Shows one bound device's details from the UsedVO passed in the "data" extra: name, SIM number,
 * IMEI and head image, along with the logged-in user's own mobile. The title closes the screen,
 * and the menu button opens the edit screen with the same vo and then closes this one. Delete asks
 * for confirmation and then posts an unbind request keyed by the vo's IMEI. When the response
 * passes checkLoginResult, the screen closes.
 */
package com.norviria.wlyxh100yjy.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.android.volley.VolleyError;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.NetAccess;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.impl.BaseActivity;
import com.norviria.wlyxh100yjy.util.RequestUtil;
import com.norviria.wlyxh100yjy.util.ResultUtil;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.util.WindowsUtil;
import com.norviria.wlyxh100yjy.vo.UsedVO;

import java.util.HashMap;

public class PersonalInfoActivity extends BaseActivity  implements View.OnClickListener,NetAccess.NetAccessListener{
    private MQuery mq;
    private UsedVO vo;
    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.personal_info);
    }

    @Override
    public void initData() {
        mq=new MQuery(this,true);
        // initView reads this object's fields directly, so the launching intent must carry a
        // UsedVO under "data".
        vo=(UsedVO) getIntent().getSerializableExtra("data");
    }

    @Override
    public void initView() {
        mq.id(R.id.delete).clicked(this);
        mq.id(R.id.title_text).clicked(this);
        mq.id(R.id.btn_titlemenu).clicked(this);
        mq.id(R.id.btn_titlemenu).text("编辑");
        mq.id(R.id.name).text(vo.getName());
        mq.id(R.id.sim_num).text(vo.getMobile());
        // This number comes from the logged-in user, not from vo; the device's own number is shown
        // in sim_num.
        mq.id(R.id.mobile).text(Setting.getInstance(this).getUser().getMobile());
        mq.id(R.id.imei).text(vo.getImei());
        // The image URL is the user's touxiang value followed by the vo's topImg, joined with no
        // separator.
        String url=Setting.getInstance(this).getUser().getTouxiang()+vo.getTopImg();
        mq.id(R.id.img_head).image(url, R.drawable.header_baby, R.drawable.header_baby);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_love_num:
                WindowsUtil.getInstance().goSettingFamilyMobileActivity(this);
                break;
            case R.id.delete:
                // The request is sent only from the positive button. The negative button has a
                // null listener, so it just dismisses the dialog.
                new AlertDialog.Builder(this).setTitle("删除对象").setMessage("是否删除对象？").setNegativeButton("取消", null).
                        setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                HashMap<String, String> map = new HashMap<String, String>();
                                // The device to unbind is identified only by the vo's IMEI.
                                map.put("used_imei", vo.getImei());
                                map = RequestUtil.parse(PersonalInfoActivity.this, map);
                                mq.request().setFlag("unbindUsed").showDialog(false).setParams(map).byPost("http://api.example/app/unbindused", PersonalInfoActivity.this);
                            }
                        }).create().show();
                break;
            case R.id.setting_object_manager:
                WindowsUtil.getInstance().goObjectListActivity(this);
                break;
            case R.id.title_text:
                finish();
                break;
            case R.id.btn_titlemenu:
                //个人信息编辑页面
                WindowsUtil.getInstance().goPersonalInformationSettingActivity(this,vo);
                // This screen closes once the editor is started, so pressing back in the editor
                // does not return to this page with the old values.
                finish();
                break;
        }
    }
    @Override
    public void onAccessComplete(boolean success, String jsonStr,
                                 VolleyError error, String flag) {
       if(flag.equals("unbindUsed")){
                // The screen closes only when checkLoginResult accepts the response; otherwise it
                // stays open.
                if(ResultUtil.getInstance().checkLoginResult(jsonStr, this)){
                    finish();
                }
       }
    }
}
