/*
 * Lists start/end time pairs for a camera. Tapping either time opens a 24-hour TimePickerDialog
 * preset to the current time. The chosen time is written as HH:mm into that item's stime or etime,
 * and the list is redrawn to show it.
 */
package com.norviria.wlyxh100yjy.adapter;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.util.LogUtil;
import com.norviria.wlyxh100yjy.util.ViewHolder;
import com.norviria.wlyxh100yjy.vo.CameraTimeVO;

import java.util.Calendar;

public class CameraInfoTimeAdapter extends AppAdapter<CameraTimeVO> {

    public CameraInfoTimeAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.activity_camerainfo_time_item, null);
        }

        // Declared final so the click listeners below can capture the row's item.
        final CameraTimeVO cameraTimeVO = mlist.get(position);

        final TextView stime = (TextView) ViewHolder.get(convertView,R.id.stime);
        final TextView etime = (TextView) ViewHolder.get(convertView,R.id.etime);

        stime.setText(cameraTimeVO.getStime());
        etime.setText(cameraTimeVO.getEtime());

        stime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(cameraTimeVO,true);
            }
        });
        etime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(cameraTimeVO,false);
            }
        });

        return convertView;
    }
    /**
     * isStime chooses whether the picked time goes to stime or etime. The dialog opens at the
     * current clock time, not at the item's stored value.
     */
    public void showTimePickerDialog(final CameraTimeVO v, final boolean isStime) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        TimePickerDialog dialog = new TimePickerDialog(mActivity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                try {
                    String h = "";
                    String m = "";
                    // Pads single digits with a leading zero, so 9 and 5 become "09:05", while 14
                    // and 30 stay "14:30".
                    if (hourOfDay < 10 && hourOfDay >= 0) {
                        h = "0" + String.valueOf(hourOfDay);
                    } else {
                        h = String.valueOf(hourOfDay);
                    }
                    if (minute < 10 && minute >= 0) {
                        m = "0" + String.valueOf(minute);
                    } else {
                        m = String.valueOf(minute);
                    }
                    if(isStime){
                        v.setStime(h + ":" + m);
                    }else{
                        v.setEtime(h + ":" + m);
                    }

                    LogUtil.showlog(h+":"+m+"vo.stime"+v.getStime());

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sits outside the try, so the list redraws whether or not the update succeeded.
                notifyDataSetChanged();
            }
        }, hour, minute, true);
        dialog.show();
    }
}
