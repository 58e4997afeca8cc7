/*
 * Shows each camera's name with an on/off toggle. Flipping the toggle writes the new state into
 * the camera's config and reports it to CameraActivity.setOpenState together with the camera id
 * and config id. Tapping the row opens the camera info screen.
 */
package com.norviria.wlyxh100yjy.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.activity.CameraActivity;
import com.norviria.wlyxh100yjy.util.ViewHolder;
import com.norviria.wlyxh100yjy.util.WindowsUtil;
import com.norviria.wlyxh100yjy.vo.CameraVO;

public class CameraAdapter extends AppAdapter<CameraVO> {
    private CameraActivity cameraActivity;

    public CameraAdapter(Activity activity) {
        super(activity);
        // The cast means the adapter can only be built from a CameraActivity; any other Activity
        // throws ClassCastException.
        cameraActivity = (CameraActivity) activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // mlist and mActivity are inherited from AppAdapter.
        final CameraVO cameraVO = mlist.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.activity_camera_item, null);
        }
        final TextView cameraNameTv = (TextView) ViewHolder.get(convertView,R.id.tv_camera_name);
        final ToggleButton cameraStateBtn = (ToggleButton) ViewHolder.get(convertView,R.id.mTogBtn_state);

        // With a null config, the name and toggle keep whatever a recycled view last showed.
        if (cameraVO.getCameraConfig() != null) {
            cameraNameTv.setText(cameraVO.getCameraConfig().getName());//设置 摄像头名字
            cameraStateBtn.setChecked(cameraVO.getCameraConfig().isOpen());//设置 摄像头状态
        }
        //点击摄像头 开关 设置摄像头状态
        cameraStateBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                    // The button has already flipped its checked state by the time onClick runs.
                    // With no config, that visual flip is neither stored nor reported.
                    if (cameraVO.getCameraConfig() == null) {
                        return;
                    }
                    // The item's config is updated first so that a later rebind of this row shows
                    // the same state as the toggle.
                    cameraVO.getCameraConfig().setIsOpen(cameraStateBtn.isChecked());
                    cameraActivity.setOpenState(cameraStateBtn.isChecked(),cameraVO.getId(),cameraVO.getCameraConfig().getId());
            }
        });

        //摄像头  整行点击
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowsUtil.getInstance().goCameraInfoActivity(mActivity,cameraVO);
            }
        });

        return convertView;
    }
}
