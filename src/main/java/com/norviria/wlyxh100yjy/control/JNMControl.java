/*
 * Receives event callbacks from the native JNMLib library as JSON strings and updates the shared
 * device state in Global.JNM. A login call hands the library this object and the method name
 * callbackLonginEvent, and the library later calls that method by name. Each event is parsed into
 * a JNMDataVo and handled in place by dealData. It is then posted through a Handler, which
 * forwards it to ClassConcrete.postDataUpdate. One instance is kept in a static field.
 */
package com.norviria.wlyxh100yjy.control;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.JNMLib.JNMLib_JNI;
import com.alibaba.fastjson.JSONObject;
import com.norviria.wlyxh100yjy.Global;
import com.norviria.wlyxh100yjy.impl.ClassConcrete;
import com.norviria.wlyxh100yjy.util.LogUtil;
import com.norviria.wlyxh100yjy.util.PullParseXML;
import com.norviria.wlyxh100yjy.vo.DeviceInfo;
import com.norviria.wlyxh100yjy.vo.JNMDataVo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 数据回调处理类
 */
public class JNMControl {
    private static JNMControl control;

    public JNMControl(Activity activity) {

    }

    /**
     * Creates the shared instance on the first call; later calls ignore their activity argument,
     * and the constructor does not use it either.
     */
    public static synchronized JNMControl getInstance(Activity activity) {
        if (control == null) {
            control = new JNMControl(activity);
        }
        return control;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                // this.getClass() here is the anonymous Handler subclass, so that class is what is
                // passed as the update's source.
                ClassConcrete.getInstance().postDataUpdate(this.getClass(), msg.obj);
            }
        }
    };

    /**
     * 注意：此方法由底层库按名称回调，不要进行任何的代码混淆
     */
    public int callbackLonginEvent(long iUserParam, String strEvent) {
        LogUtil.showlog("json:" + strEvent);
        try {
            // 数据引擎返回的json数据转换成对象
            JNMDataVo vo = JSONObject.parseObject(strEvent, JNMDataVo.class);
            // dealData runs on the calling thread before the message is sent, so device state has
            // already changed when the update is delivered.
            dealData(vo);
            Message msg = handler.obtainMessage();
            msg.obj = vo;
            msg.sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns 0 even when parsing fails; the exception is only printed.
        return 0;
    }

    private void dealData(JNMDataVo vo) {
        switch (vo.getEventType()) {
            case 201:// 报警响应
                // Alarm type 400 sets a matching device's login state to 1 and 401 sets it to 0,
                // each only when the state differs.
                for (DeviceInfo devInfo : Global.JNM.DEV_INFOS) {
                    if (vo.getDevID().equals(devInfo.getId())) {
                        if (400 == vo.getAlarmType() && 1 != devInfo.getIsLogin()) {
                            LogUtil.showlog("设备上线:" + vo.getDevID());
                            devInfo.setIsLogin(1);
                        }
                        if (401 == vo.getAlarmType() && devInfo.getIsLogin() != 0) {
                            LogUtil.showlog("设备下线:" + vo.getDevID());
                            devInfo.setIsLogin(0);
                        }
                    }
                }
                break;
            case 301: // 设备列表
                File myFile = new File(Global.JNM.DEVICELIST_PASTH);
                try {
                    InputStream in = new FileInputStream(myFile);
                    // The device list is reread from the XML file and replaces DEV_INFOS before
                    // the alarm and device connection starts are requested.
                    Global.JNM.DEV_INFOS = PullParseXML.getServerDevices(in);
                    JNMLib_JNI.NML_N_GetAlarmStart("");
                    JNMLib_JNI.NML_N_DevConnStart("");

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }


    public void userTextPswLogin(String ipAdress, int server_port, String u, String p, boolean is_switchUser) {
        JNMLib_JNI.NML_N_Login(ipAdress,
                server_port, u, p, 0, 10, this,
                "callbackLonginEvent", 0);
    }

    public void localDeviceLogin() {
        JNMLib_JNI.NML_N_LoginLocal(this, "callbackLonginEvent", 0);
    }


    public static int devCtrlPtz(DeviceInfo vo, int eNMLPTZCmd) {
        JSONObject type=new JSONObject();
        type.put("type", "devCtrlPtz");
        JSONObject param=new JSONObject();
        param.put("eNMLPTZCmd", eNMLPTZCmd);
        return JNMLib_JNI.NML_N_SetParam(vo.getId(), type.toJSONString(), param.toJSONString(), vo.getChnIndex());

    }

}
