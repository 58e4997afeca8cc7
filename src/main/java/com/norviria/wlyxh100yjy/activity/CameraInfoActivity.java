/*
 * Edits one camera's name, address and list of daily open-time ranges, then saves them to the
 * server. The CameraVO arrives as the intent extra "cameraVo". The "init" background pass parses
 * its config's openTime, a comma-separated list of eight-digit ranges, into CameraTimeVO rows, and
 * the UI pass fills the fields and the list. Rows are added with the add button and removed by
 * long press. The title menu button turns the rows back into one string and posts it with the name
 * and address; only after the server accepts it are the values copied into the CameraVO, broadcast
 * with postDataUpdate, and the activity closed.
 */
package com.norviria.wlyxh100yjy.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import com.android.volley.VolleyError;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.NetAccess;
import com.norviria.mquery.UiThread;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.adapter.CameraInfoTimeAdapter;
import com.norviria.wlyxh100yjy.impl.BaseActivity;
import com.norviria.wlyxh100yjy.util.DialogUtil;
import com.norviria.wlyxh100yjy.util.RequestUtil;
import com.norviria.wlyxh100yjy.util.ResultUtil;
import com.norviria.wlyxh100yjy.util.ToastUtil;
import com.norviria.wlyxh100yjy.vo.CameraConfigVO;
import com.norviria.wlyxh100yjy.vo.CameraTimeVO;
import com.norviria.wlyxh100yjy.vo.CameraVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CameraInfoActivity extends BaseActivity implements UiThread.UIThreadEvent, View.OnClickListener, NetAccess.NetAccessListener {

    private MQuery mq;
    private ScrollView scrollview;
    private String[] opentime;
    /**
     * Rows shown by the adapter. This stays null when the camera has no open times, until the add
     * button creates it.
     */
    private List<CameraTimeVO> cameraTimeVOList;
    private CameraInfoTimeAdapter adapter;
    private CameraVO cameraVO;

    private CameraConfigVO cameraConfigVO;
    /**
     * Handler on the main looper, used to delay the scroll after a row is added.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Serialised open times from the last post(). They are kept with name and addr so that
     * onAccessComplete applies exactly the values that were sent.
     */
    private StringBuffer opentimeSB;

    private String name;
    private String addr;

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_camerainfo);
    }

    @Override
    public void initData() {
        mq=new MQuery(this);
        // Parsing runs in runInThread under the flag "init", and runInUi then fills the views
        // under the same flag, so both checks must match.
        mq.uithread().setFlag("init").start(this);
    }

    @Override
    public void initView() {
        mq.id(R.id.btn_titlemenu).clicked(this);
        mq.id(R.id.title_text).clicked(this);
        mq.id(R.id.add).clicked(this);
        scrollview=(ScrollView)findViewById(R.id.scrollview);
    }

    @Override
    public Object runInThread(String flag, Object obj, UiThread.Publisher publisher) {
        if(flag.equals("init")){
            cameraVO=(CameraVO)getIntent().getSerializableExtra("cameraVo");
            adapter=new CameraInfoTimeAdapter(this);
            if(cameraVO!=null){
                cameraConfigVO=cameraVO.getCameraConfig();
                String time=cameraConfigVO.getOpenTime();
                if(!TextUtils.isEmpty(time)){
                    // Each entry is one range such as "08001730"; see time2CameraTimeVO.
                    opentime=time.split(",");
                    cameraTimeVOList=new ArrayList<>();
                    for(int i=0;i<opentime.length;i++){
                        cameraTimeVOList.add(this.time2CameraTimeVO(opentime[i]));
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void runInUi(String flag, Object obj, boolean ispublish, float progress) {
        if(flag.equals("init")){
            mq.id(R.id.tv_camera_id).text("UUID:" + cameraConfigVO.getCamId());
            mq.id(R.id.et_camera_name).text(cameraConfigVO.getName());
            mq.id(R.id.et_camera_addr).text(cameraConfigVO.getAddr());
            mq.id(R.id.listview).adapter(adapter);
            adapter.setData(cameraTimeVOList);
            // Sized after setData so that the new row count is used.
            this.setListViewHeight((ListView) mq.id(R.id.listview).getView());

            ((ListView) mq.id(R.id.listview).getView()).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                    DialogUtil.showYNDialog(CameraInfoActivity.this, "提示", "是否要删除此时间段?", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // position is the row index captured when the long press happened.
                            // Removal shifts later rows up, and the height is recalculated for the
                            // shorter list.
                            cameraTimeVOList.remove(position);
                            adapter.setData(cameraTimeVOList);
                            CameraInfoActivity.this.setListViewHeight((ListView) mq.id(R.id.listview).getView());
                        }
                    }, null);
                    return false;
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.add:
                if (cameraTimeVOList==null){
                    cameraTimeVOList=new ArrayList<>();
                }
                // The blank row is appended at the end, so the height is recomputed and the view
                // is scrolled down to show it.
                cameraTimeVOList.add(new CameraTimeVO());
                adapter.setData(cameraTimeVOList);
                this.setListViewHeight((ListView) mq.id(R.id.listview).getView());
                //滑动到最底部
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The 100 ms delay lets the height set by setListViewHeight be laid out
                        // before scrolling to the bottom.
                        scrollview.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }, 100);
                break;
            case R.id.btn_titlemenu:
                this.post();
                break;
            case R.id.title_text:
                this.finish();
                break;
        }
    }

    @Override
    public void onAccessComplete(boolean success, String object, VolleyError error, String flag) {
        // This flag must match the one set in post().
        if(flag.equals("camareUpdaata")){
            boolean issuccess=ResultUtil.getInstance().checkResult(object,this);
            if(issuccess){
                // The local config changes only after a successful result, so a failed save leaves
                // the CameraVO as it was.
                cameraConfigVO.setOpenTime(opentimeSB+"");
                cameraConfigVO.setName(name);
                cameraConfigVO.setAddr(addr);
                cameraVO.setCameraConfig(cameraConfigVO);
                this.postDataUpdate(cameraVO);
                this.finish();
            }
        }
    }

    private void post(){
        name=mq.id(R.id.et_camera_name).getText().toString().trim();
        addr=mq.id(R.id.et_camera_addr).getText().toString().trim();
        // The name is checked before the address, so only the first missing field is reported and
        // nothing is sent.
        if(TextUtils.isEmpty(name)){
            ToastUtil.showMessage(this,"请填写摄像头名称！");
        }else if(TextUtils.isEmpty(addr)){
            ToastUtil.showMessage(this,"请填写摄像头地址！");
        }else{
            // Rows 8:00–12:00 and 14:00–18:00 give "08001200,14001800". A comma goes only between
            // entries, and no rows give an empty string.
            opentimeSB=new StringBuffer();
            if(cameraTimeVOList!=null) {
                for (int i = 0; i < cameraTimeVOList.size(); i++) {
                    CameraTimeVO vo = cameraTimeVOList.get(i);
                    opentimeSB.append(this.cameraTimeVO2Time(vo));
                    if(i<cameraTimeVOList.size()-1){
                        opentimeSB.append(",");
                    }
                }
            }
            HashMap<String,String> param=new HashMap<>();
            param.put("name",name);
            param.put("addr",addr);
            param.put("openTime",opentimeSB+"");
            param.put("configId",cameraConfigVO.getId()+"");
            param.put("id",cameraVO.getId()+"");
            // RequestUtil.parse returns the map that is actually sent, so its result replaces
            // param.
            param= RequestUtil.parse(this,param);
            mq.request().setParams(param).setFlag("camareUpdaata").byPost("http://api.service.example/camera/updata",this);
        }
    }


    /**
     * Turns a row back into its eight-digit form by zero-padding each colon-separated part: start
     * "8:5" and end "17:30" give "0805" + "1730" = "08051730". Parts already two characters long
     * are kept as they are. Any exception, such as a null start or end time, makes the whole entry
     * an empty string.
     */
    private String cameraTimeVO2Time(CameraTimeVO stvo){
        String stime="";
        String etime="";
        String s;
        try {
            for (String time : stvo.getStime().split(":")) {
                if(time.length()==1){
                    time="0"+time;
                }
                stime=stime+time;
            }
            for (String time : stvo.getEtime().split(":")) {
                if(time.length()==1){
                    time="0"+time;
                }
                etime=etime+time;
            }
            s=stime+etime;
        }catch (Exception e){
            e.printStackTrace();
            s="";
        }
        return s;
    }

    /**
     * Reverses cameraTimeVO2Time: "08001730" becomes start "08:00" and end "17:30". Only the first
     * eight characters are read. A shorter string throws inside substring, the exception is
     * caught, and the VO is returned with whatever was set before the throw; a six-character
     * string, for example, gets only the start.
     */
    private CameraTimeVO time2CameraTimeVO(String interval){
        CameraTimeVO v=new CameraTimeVO();
        try {
            String shour=interval.substring(0,2);
            String sminuter=interval.substring(2,4);
            v.setStime(shour+":"+sminuter);
            String ehour=interval.substring(4,6);
            String eminuter=interval.substring(6,8);
            v.setEtime(ehour+":"+eminuter);
        }catch (Exception e){
            e.printStackTrace();
        }
        return v;
    }

    /**
     * 重新计算ListView的高度
     */
    public void setListViewHeight(ListView listView) {

        // Adds up every row's measured height so the ListView gets a fixed height that shows all
        // rows at full length.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { //listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView); //获取子项View
            // measure(0, 0) passes unspecified size specs, so each row reports its natural height.
            listItem.measure(0, 0); //计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers fall only between rows: three 50 px rows with 2 px dividers give 150 + 2×2 =
        // 154. An empty adapter gives 0.
        params.height = totalHeight+ listView.getDividerHeight()*Math.max(listAdapter.getCount()-1, 0);//listView.getDividerHeight()获取子项间分隔符占用的高度
        //params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }
}
