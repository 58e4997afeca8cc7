/*
 * Shows the user's cameras in a list and lets the user open or close each one. At start it posts
 * to a teacher endpoint or a user endpoint, chosen by `isTeacherVersion()`, both under the
 * "getCamareConfig" flag, and loads the reply's data array into the adapter. The menu button opens
 * the add-camera screen. `setOpenState` sends one camera's open state under "setState".
 * `onDataUpdate` merges an updated `CameraVO`'s config into the held list and refreshes the
 * adapter.
 */
package com.norviria.wlyxh100yjy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.NetAccess;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.adapter.CameraAdapter;
import com.norviria.wlyxh100yjy.impl.BaseActivity;
import com.norviria.wlyxh100yjy.util.RequestUtil;
import com.norviria.wlyxh100yjy.util.ResultUtil;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.util.ToastUtil;
import com.norviria.wlyxh100yjy.vo.CameraVO;
import com.norviria.wlyxh100yjy.vo.UserVO;

import java.util.HashMap;
import java.util.List;

public class CameraActivity extends BaseActivity implements View.OnClickListener, NetAccess.NetAccessListener {
    private MQuery mq;
    private CameraAdapter adapter;
    private UserVO userVO;
    /**
     * Null until the list reply has been parsed; `onDataUpdate` walks this same list.
     */
    private List<CameraVO> cameraVOs;

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_camera);
    }

    @Override
    public void initData() {
        mq = new MQuery(this);
        adapter = new CameraAdapter(this);
        userVO = Setting.getInstance(this).getUser();
    }

    @Override
    public void initView() {
        mq.id(R.id.btn_titlemenu).clicked(this);
        mq.id(R.id.title_text).clicked(this);
        mq.id(R.id.quit).clicked(this);
        mq.id(R.id.title_text).text("我的摄像头");
        mq.id(R.id.btn_titlemenu).image(R.drawable.add1);
        mq.id(R.id.listview).adapter(adapter);

        HashMap<String, String> param = new HashMap<>();
        param = RequestUtil.parse(this, param);
        // Both branches send the same parameters and flag, so `onAccessComplete` handles either
        // reply the same way.
        if (userVO.isTeacherVersion()) {
            mq.request()
                    .setParams(param)
                    .setFlag("getCamareConfig")
                    .byPost("http://api.example/teacher/cameraconfig", this);
        } else {
            mq.request()
                    .setParams(param)
                    .setFlag("getCamareConfig")
                    .byPost("http://api.example/user/cameralist", this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_text:
                finish();
                break;
            case R.id.btn_titlemenu:
                startActivity(new Intent(this, CameraAddActivity.class));
                break;
        }
    }

    @Override
    public void onAccessComplete(boolean success, String object, VolleyError error, String flag) {
        if (flag.equals("getCamareConfig")) {
            if (ResultUtil.getInstance().checkResult(object, this)) {
                try {
                    // The data field is parsed as an array of `CameraVO`. An empty list leaves the
                    // adapter unchanged, and a parse error shows a load-failure toast.
                    cameraVOs = JSONObject.parseArray(JSONObject.parseObject(object).getString("data"), CameraVO.class);
                    if (!cameraVOs.isEmpty())
                        adapter.setData(cameraVOs);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showMessage(this, "摄像头列表加载失败");
                }
            }
        } else if (flag.equals("setState")) {
            // A successful save triggers no further UI change.
            if (ResultUtil.getInstance().checkResult(object, this)) {

            }
        }
    }

    /**
     * Numbers are sent as decimal strings and the state as "true" or "false", e.g. (true, 5, 2)
     * sends id=5, configId=2, isOpen=true, with a saving dialog shown.
     */
    public void setOpenState(boolean state, int id, int configId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", id + "");
        map.put("configId", configId + "");
        map.put("isOpen", String.valueOf(state));
        map = RequestUtil.parse(this, map);
        mq.request()
                .setFlag("setState")
                .showDialog("保存中...", true)
                .setParams(map)
                .byPost("http://api.example/camera/isopen", this);
    }

    @Override
    public boolean onDataUpdate(Object data) {
        boolean result;
        if (data instanceof CameraVO) {
            CameraVO vo = (CameraVO) data;
            // Every entry whose id equals the update's id gets its camera config, and the whole
            // list is then handed back to the adapter.
            for (CameraVO cameraVO : cameraVOs) {
                if (cameraVO.getId() == vo.getId())
                    cameraVO.setCameraConfig(vo.getCameraConfig());
            }
            adapter.setData(cameraVOs);
            // True marks the update as handled here; other data types go to the base class.
            result = true;
        } else {
            result = super.onDataUpdate(data);
        }
        return result;
    }
}
