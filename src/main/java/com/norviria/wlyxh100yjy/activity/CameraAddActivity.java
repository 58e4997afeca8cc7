/*
 * Form for requesting a new camera: the user enters a UUID and a name and picks a type from a
 * spinner. The title closes the screen. The menu button checks both fields and posts them with the
 * chosen type under the "addCamare" flag. A reply that passes `ResultUtil`'s check closes the
 * screen; otherwise the form stays open.
 */
package com.norviria.wlyxh100yjy.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.android.volley.VolleyError;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.NetAccess;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.impl.BaseActivity;
import com.norviria.wlyxh100yjy.util.RequestUtil;
import com.norviria.wlyxh100yjy.util.ResultUtil;
import com.norviria.wlyxh100yjy.util.ToastUtil;

import java.util.HashMap;

public class CameraAddActivity extends BaseActivity implements View.OnClickListener, NetAccess.NetAccessListener {
    private MQuery mq;
    private Spinner spinner;
    private String[] items;
    /**
     * Holds the last spinner selection; stays null until `onItemSelected` fires, and the submit
     * path covers that case.
     */
    private String type;
    private ArrayAdapter<String> adapter;

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_camera_add);
    }

    @Override
    public void initData() {
        mq = new MQuery(this);
        // Spinner entries in display order, with the last one as the catch-all choice.
        items = new String[]{"IPC", "DVR", "DVS", "NVR", "DEC", "其他"};
    }

    @Override
    public void initView() {
        mq.id(R.id.btn_titlemenu).clicked(this);
        mq.id(R.id.title_text).clicked(this);
        mq.id(R.id.quit).clicked(this);
        mq.id(R.id.title_text).text("新增摄像头");
        spinner = (Spinner) findViewById(R.id.spinner);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(R.layout.spinner_text_item);
        spinner.setAdapter(adapter);
        // Each selection stores the item's text in `type`, so the submitted value is the label
        // itself.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                type = adapterView.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_text:
                finish();
                break;
            case R.id.btn_titlemenu:
                // Input is trimmed, so entries of only spaces count as empty and are rejected.
                String uuid = mq.id(R.id.et_camera_uuid).getText().toString().trim();
                String name = mq.id(R.id.et_camera_name).getText().toString().trim();
                if (TextUtils.isEmpty(uuid)) {
                    ToastUtil.showMessage(this, "请输入UUID!");
                } else if (TextUtils.isEmpty(name)) {
                    ToastUtil.showMessage(this, "请输入名称!");
                } else {
                    // If no selection was ever reported, "IPC", the first entry, is sent.
                    if (TextUtils.isEmpty(type)) type = "IPC";
                    HashMap<String, String> param = new HashMap<>();
                    param.put("uuid", uuid);
                    param.put("type", type);
                    param.put("name", name);
                    // The map returned by `RequestUtil.parse` is the one sent.
                    param = RequestUtil.parse(this, param);
                    mq.request()
                            .setParams(param)
                            .setFlag("addCamare")
                            .byPost("http://api.example/camera/apply", this);
                }
                break;
        }
    }

    @Override
    public void onAccessComplete(boolean success, String object, VolleyError error, String flag) {
        if (flag.equals("addCamare")) {
            // Only a passing result closes the screen; otherwise the user stays on the form with
            // the entered values.
            if (ResultUtil.getInstance().checkResult(object, this)) {
                finish();
            }
        }
    }
}
