/*
 * Shows and saves the eight family phone numbers of the device currently chosen in Setting. Each
 * time the screen resumes it posts that device's IMEI to the list endpoint under tag
 * "familyMobile", and onAccessComplete fills the eight fields from the returned FamilyMobileVO.
 * The title-menu button posts the eight field texts back under tag "save", and clean only empties
 * the fields on screen. Separately, initView starts a delayed "family" task: runInThread loads the
 * AppStat into a field, and runInUi uses that field to show a one-time guide.
 */
package com.norviria.wlyxh100yjy.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.NetAccess;
import com.norviria.mquery.UiThread;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.impl.BaseActivity;
import com.norviria.wlyxh100yjy.util.LogUtil;
import com.norviria.wlyxh100yjy.util.RequestUtil;
import com.norviria.wlyxh100yjy.util.ResultUtil;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.view.GuideView3;
import com.norviria.wlyxh100yjy.vo.AppStatVO;
import com.norviria.wlyxh100yjy.vo.FamilyMobileVO;

import java.util.HashMap;

public class SettingFamilyMobileActivity extends BaseActivity implements View.OnClickListener, NetAccess.NetAccessListener, UiThread.UIThreadEvent {
    /**
     * Created in initData; initView and onResume both rely on it already existing.
     */
    private MQuery mq;
    /**
     * Written by runInThread and read by runInUi under the same "family" flag, so the UI step sees
     * the value the background step just loaded.
     */
    private AppStatVO appstat;

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_family_mobile);
    }

    @Override
    public void initData() {
        mq = new MQuery(this, true);
    }

    @Override
    public void initView() {
        mq.id(R.id.title_text).text(R.string.title_familymobile);
        mq.id(R.id.title_text).clicked(this);
        mq.id(R.id.clean).clicked(this);
        mq.id(R.id.btn_titlemenu).clicked(this);
        // After a 1000 ms delay, the "family" flag routes control first to runInThread and then to
        // runInUi.
        mq.uithread().setRunDelay(1000L).setFlag("family").start(this);
    }

    @Override
    public Object runInThread(String flag, Object obj, UiThread.Publisher publisher) {
        // The flag check keeps this loader tied to the "family" task; the method returns null
        // because the result is passed through the appstat field instead.
        if (flag.equals("family")) {
            appstat = Setting.getInstance(SettingFamilyMobileActivity.this).getAppStat();
        }
        return null;
    }

    @Override
    public void runInUi(String flag, Object obj, boolean ispublish, float progress) {
        if (flag.equals("family")) {
            // The guide is shown only while the stored AppStat says the family-number help has not
            // been read.
            if (!appstat.isHasReadFamilyNumber()) {
                // The ids and contents arrays pair by position: the first hint points at main_num,
                // the second at minor_num and the third at the save button.
                int ids[] = {R.id.main_num, R.id.minor_num, R.id.btn_titlemenu};
                String contents[] = {"呼出的主亲情号码", "可呼入的副亲情号码", "设置完之后点击这里保存亲情号码"};
                GuideView3 guiview = new GuideView3(SettingFamilyMobileActivity.this);
                guiview.showInActivity(SettingFamilyMobileActivity.this, ids, contents, new GuideView3.GuideEvent() {
                    @Override
                    public void onGuideFinish(View view) {
                        LogUtil.showlog("view:" + view);
                        // Hides the guide, then marks it read and stores the AppStat again, so
                        // later visits skip the guide.
                        view.setVisibility(View.GONE);
                        appstat.setHasReadFamilyNumber(true);
                        Setting.getInstance(SettingFamilyMobileActivity.this).setAppStat(appstat);
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clean:
                // Clearing only changes the screen; the server keeps the old numbers until the
                // save button posts the empty fields.
                mq.id(R.id.family_number1).text("");
                mq.id(R.id.family_number2).text("");
                mq.id(R.id.family_number3).text("");
                mq.id(R.id.family_number4).text("");
                mq.id(R.id.family_number5).text("");
                mq.id(R.id.family_number6).text("");
                mq.id(R.id.family_number7).text("");
                mq.id(R.id.family_number8).text("");
                break;
            case R.id.title_text:
                finish();
                break;
            case R.id.btn_titlemenu:
                HashMap<String, String> params = new HashMap<>();
                // Keys fml_mob1 to fml_mob8 map in order to fields family_number1 to
                // family_number8, and each sends whatever text the field currently holds.
                params.put("fml_imei", Setting.getInstance(this).getUsedChooice().getImei());
                params.put("fml_mob1", mq.id(R.id.family_number1).getText());
                params.put("fml_mob2", mq.id(R.id.family_number2).getText());
                params.put("fml_mob3", mq.id(R.id.family_number3).getText());
                params.put("fml_mob4", mq.id(R.id.family_number4).getText());
                params.put("fml_mob5", mq.id(R.id.family_number5).getText());
                params.put("fml_mob6", mq.id(R.id.family_number6).getText());
                params.put("fml_mob7", mq.id(R.id.family_number7).getText());
                params.put("fml_mob8", mq.id(R.id.family_number8).getText());
                // RequestUtil.parse returns the map that is actually posted, so the reassignment
                // is needed.
                params = RequestUtil.parse(this, params);
                // The reply comes back to onAccessComplete under the "save" tag.
                mq.request().setFlag("save").showDialog(false).setParams(params).byPost("http://api.example/app/setFmlMobile", this);
                break;

            default:
                break;
        }
    }

    /**
     * Returns the given number unchanged, or a fixed default number when it is null or empty.
     */
    public String isEmpty(String mobile) {
        return TextUtils.isEmpty(mobile) ? "13312345678" : mobile;
    }

    @Override
    public void onAccessComplete(boolean success, String object, VolleyError error, String tag) {
        // The two tag checks are independent; a reply with any other tag is ignored.
        if (tag.equals("familyMobile")) {
            if (ResultUtil.getInstance().checkResult(object, this)) {
                // The "data" member of the reply is parsed as FamilyMobileVO; if it yields null,
                // the fields keep their current text.
                FamilyMobileVO vo = JSONObject.parseObject(JSONObject.parseObject(object).getString("data"), FamilyMobileVO.class);
                if (vo == null) {
                    return;
                }
                mq.id(R.id.family_number1).text(vo.getFamilyNumber1());
                mq.id(R.id.family_number2).text(vo.getFamilyNumber2());
                mq.id(R.id.family_number3).text(vo.getFamilyNumber3());
                mq.id(R.id.family_number4).text(vo.getFamilyNumber4());
                mq.id(R.id.family_number5).text(vo.getFamilyNumber5());
                mq.id(R.id.family_number6).text(vo.getFamilyNumber6());
                mq.id(R.id.family_number7).text(vo.getFamilyNumber7());
                mq.id(R.id.family_number8).text(vo.getFamilyNumber8());
            }
        }
        if (tag.equals("save")) {
            // A save reply is only passed to checkResult, and the fields are not reloaded.
            ResultUtil.getInstance().checkResult(object, this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because this runs on every resume, returning to the screen replaces any unsaved edits
        // with the server's numbers.
        HashMap<String, String> params = new HashMap<>();
        params.put("fml_imei", Setting.getInstance(this).getUsedChooice().getImei());
        params = RequestUtil.parse(this, params);
        mq.request().setFlag("familyMobile").showDialog("正在获取情亲号码...", false).setParams(params).byPost("http://api.example/app/familyMobileList", this);
    }
}
