package com.norviria.wlyxh100yjy.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.NetAccess;
import com.norviria.mquery.UiThread;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.activity.AddfriendManageMsgActivity;
import com.norviria.wlyxh100yjy.activity.AddressBookActivity2;
import com.norviria.wlyxh100yjy.activity.AttendanceActivity;
import com.norviria.wlyxh100yjy.activity.SafetyLocationActivity;
import com.norviria.wlyxh100yjy.activity.SchoolNoticeActivity;
import com.norviria.wlyxh100yjy.activity.TabHomeActivity;
import com.norviria.wlyxh100yjy.activity.WeekFooListActivity;
import com.norviria.wlyxh100yjy.adapter.MessageListAdapter;
import com.norviria.wlyxh100yjy.impl.BaseFrament;
import com.norviria.wlyxh100yjy.util.DateUtil;
import com.norviria.wlyxh100yjy.util.JsonUtils;
import com.norviria.wlyxh100yjy.util.LogUtil;
import com.norviria.wlyxh100yjy.util.RequestUtil;
import com.norviria.wlyxh100yjy.util.ResultUtil;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.util.ToastUtil;
import com.norviria.wlyxh100yjy.util.WindowsUtil;
import com.norviria.wlyxh100yjy.view.XH100LoadingLayout;
import com.norviria.wlyxh100yjy.view.XListView;
import com.norviria.wlyxh100yjy.vo.ChatReceiveVO;
import com.norviria.wlyxh100yjy.vo.FragmentMsgVO;
import com.norviria.wlyxh100yjy.vo.PublicNotiVo;
import com.norviria.wlyxh100yjy.vo.UsedVo2;
import com.norviria.wlyxh100yjy.vo.UserVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageFragment extends BaseFrament implements NetAccess.NetAccessListener,
        UiThread.UIThreadEvent, View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {

    private UserVO user;
    private XListView listview;
    private List<FragmentMsgVO> dataFromNet = new ArrayList<FragmentMsgVO>();
    private List<FragmentMsgVO> localdata = new ArrayList<FragmentMsgVO>();
    private MessageListAdapter adapter;
    private XH100LoadingLayout loadinglayout;
    private MQuery mq;
    private UsedVo2 choose;
    private int msgNum;
    private TextView msgNumTv;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_message, container, false);
        return view;
    }


    @Override
    public void initData() {
        mq = new MQuery(view);
        user = Setting.getInstance(getActivity()).getUser();
        choose = Setting.getInstance(getActivity()).getUsedChooice2();
        mq.uithread().setFlag("get").start(this);
    }

    @Override
    public void initView() {
        mq.id(R.id.tv_title).text("消息");
        mq.id(R.id.btn_left).clicked(this);
        mq.id(R.id.btn_right).clicked(this);
    }

    @Override
    public void onStop() {
        try {
            if (adapter != null)
                adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    @Override
    public void onAccessComplete(boolean success, String object,
                                 VolleyError error, String flag) {
        if (flag.equals("msglist")) {
            loadinglayout.stopRefresh();
            try {
                if (ResultUtil.getInstance().checkResult(object, getActivity())) {
                    String msgjson = JSONObject.parseObject(object).getString("data");

                    dataFromNet = JSONArray.parseArray(msgjson, FragmentMsgVO.class);

                    mq.uithread().setFlag("init").start(this);
                } else {
                    if (!TextUtils.isEmpty(object)) {
                        if (localdata == null || localdata.size() == 0) {
                            String msg = ResultUtil.getInstance().getMessage(
                                    object);
                            if (TextUtils.isEmpty(msg))
                                msg = getString(R.string.loading_nomessage);
                            loadinglayout.setNodataStat(msg);
                        }
                    } else {
                        loadinglayout.setNeterrorStat();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public Object runInThread(String flag, Object obj, UiThread.Publisher publisher) {
        try {
            if (flag.equals("init")) {
                localdata = mq.db().findAllbyWhere(FragmentMsgVO.class, "uid=" + user.getUser_id());
                if (localdata.size() == 0 && dataFromNet.size() == 0) {
                    //本地数据和网络数据都为空
                } else {
                    if (dataFromNet != null && dataFromNet.size() > 0 && localdata.size() == 0) {
                        //网络数据有数据，本地没有，直接插入
                        LogUtil.showlog("dataFromNet ！= null && localdata == null");
                        for (FragmentMsgVO vo : dataFromNet) {
                            vo.setUid(user.getUser_id());
                            mq.db().insert(vo);
                        }
                    } else {
                        if (dataFromNet.size() == 0 && localdata != null && localdata.size() > 0) {
                            //网络数据没有数据，而本地有数据，不做处理
                        } else {
                            //网络和本地都有有数据的情况。
                            LogUtil.showlog("dataFromNet != null && localdata != null");
                            for (FragmentMsgVO newVo : dataFromNet) {
                                //区别处理各类消息类型
                                boolean hasChatItem = false;
                                boolean hasItem = false;

                                //由于聊天消息的特殊性，需要单独区分
                                for (FragmentMsgVO localVo : localdata) {
                                    if (newVo.getMsgType() == 2 && newVo.getFromMobile().equals(localVo.getFromMobile())) {
                                        if (DateUtil.after(newVo.getCreateDate(), localVo.getCreateDate())) {
                                            localVo.setCreateDate(newVo.getCreateDate());
                                            localVo.setContant(newVo.getContant());
                                            localVo.setMsgCount(newVo.getMsgCount());
                                            localVo.setTopImage(newVo.getTopImage());
                                            mq.db().updata(localVo);
                                            LogUtil.showlog("chat updata");
                                        }
                                        //如果头像不同，就更新头像
                                        if (localVo.getTopImage() != null && !localVo.getTopImage().equals(newVo.getTopImage())) {
                                            localVo.setTopImage(newVo.getTopImage());
                                            mq.db().updata(localVo);
                                        }
                                        if (newVo.getTitle() != null && !TextUtils.isEmpty(newVo.getTitle())) {
                                            LogUtil.showlog("netVo.getTitle()=" + newVo.getTitle());
                                            if (localVo.getTitle() == null) {
                                                localVo.setTitle("");
                                            }
                                            if (!localVo.getTitle().equals(newVo.getTitle())) {
                                                localVo.setTitle(newVo.getTitle());
                                                localVo.setFromUser(newVo.getTitle());
                                                mq.db().updata(localVo);
                                            }
                                        } else if (newVo.getFromUser() != null && !TextUtils.isEmpty(newVo.getFromUser())) {
                                            LogUtil.showlog("netVo.getFromUser()=" + newVo.getFromUser());
                                            if (localVo.getTitle() == null || !localVo.getTitle().equals(newVo.getFromUser())) {
                                                localVo.setTitle(newVo.getFromUser());
                                                localVo.setFromUser(newVo.getFromUser());
                                                mq.db().updata(localVo);
                                            }
                                        }
                                        hasChatItem = true;
                                        break;
                                    }
                                }
                                if (hasChatItem == false && newVo.getMsgType() == 2) {
                                    newVo.setUid(user.getUser_id());
                                    mq.db().insert(newVo);
                                    LogUtil.showlog("chat insert");
                                }

                                for (FragmentMsgVO localVo : localdata) {
                                    if (newVo.getMsgType() != 2) {
                                        if (newVo.getMsgType() == 7 && localVo.getMsgType() == 7) {
                                            LogUtil.showlog("newVo=" + newVo.getCreateDate() + "---localVo=" + localVo.getCreateDate());
                                            LogUtil.showlog("localvo id=" + localVo.getId());
                                            if (DateUtil.after(newVo.getCreateDate(), localVo.getCreateDate())) {
                                                localVo.setMsgCount(newVo.getMsgCount());
                                            }
                                            localVo.setCreateDate(newVo.getCreateDate());
                                            localVo.setContant(newVo.getContant());
                                            localVo.setUid(user.getUser_id());
                                            mq.db().updata(localVo);
                                            LogUtil.showlog("newFriend updata");
                                            hasItem = true;
                                            break;
                                        } else if (newVo.getMsgType() == 1 && localVo.getMsgType() == 1) {
                                            if (DateUtil.after(newVo.getCreateDate(), localVo.getCreateDate())) {
                                                localVo.setMsgCount(newVo.getMsgCount());
                                            }
                                            localVo.setCreateDate(newVo.getCreateDate());
                                            localVo.setContant(newVo.getContant());
                                            localVo.setUid(user.getUser_id());
                                            mq.db().updata(localVo);
                                            LogUtil.showlog("msg_notice updata");
                                            hasItem = true;
                                            break;
                                        } else if (newVo.getMsgType() == 5 && localVo.getMsgType() == 5) {
                                            if (DateUtil.after(newVo.getCreateDate(), localVo.getCreateDate())) {
                                                localVo.setMsgCount(newVo.getMsgCount());
                                            }
                                            localVo.setCreateDate(newVo.getCreateDate());
                                            localVo.setContant(newVo.getContant());
                                            localVo.setUid(user.getUser_id());
                                            mq.db().updata(localVo);
                                            LogUtil.showlog("MSG_WARNING updata");
                                            hasItem = true;
                                            break;
                                        } else if (newVo.getMsgType() == 4 && localVo.getMsgType() == 4) {
                                            if (DateUtil.after(newVo.getCreateDate(), localVo.getCreateDate())) {
                                                localVo.setMsgCount(newVo.getMsgCount());
                                            }
                                            localVo.setCreateDate(newVo.getCreateDate());
                                            localVo.setContant(newVo.getContant());
                                            localVo.setUid(user.getUser_id());
                                            mq.db().updata(localVo);
                                            hasItem = true;
                                            break;
                                        } else if (newVo.getMsgType() == 6 && localVo.getMsgType() == 6) {
                                            if (DateUtil.after(newVo.getCreateDate(), localVo.getCreateDate())) {
                                                localVo.setMsgCount(newVo.getMsgCount());
                                            }
                                            localVo.setCreateDate(newVo.getCreateDate());
                                            localVo.setContant(newVo.getContant());
                                            localVo.setUid(user.getUser_id());
                                            mq.db().updata(localVo);
                                            hasItem = true;
                                            break;
                                        }
                                    }
                                }
                                if (hasItem == false) {
                                    if (newVo.getMsgType() != 2) {
                                        newVo.setUid(user.getUser_id());
                                        mq.db().insert(newVo);
                                        LogUtil.showlog("other insert");
                                    }
                                }
                            }
                        }
                    }
                }
                //根据权限删除部分消息
                deleteTheMsg();
                //查找本地消息
                localdata = mq.db().findAllbyWhere(FragmentMsgVO.class, "uid=" + user.getUser_id());

                //对聊天消息进行过滤
                List<FragmentMsgVO> removelist = new ArrayList<FragmentMsgVO>();
                Map<String, FragmentMsgVO> map = new HashMap<String, FragmentMsgVO>();
                for (FragmentMsgVO vo : localdata) {
                    if (vo.getMsgType() == 2) {
                        String titile = vo.getFromMobile();
                        if (map.get(titile) == null) {
                            map.put(titile, vo);
                        } else {
                            removelist.add(vo);
                        }
                    }
                }
                localdata.removeAll(removelist);

                //统计本地消息的未读数量
                msgNum = 0;
                for (FragmentMsgVO vo : localdata) {
                    msgNum = msgNum + vo.getMsgCount();
                    LogUtil.showlog("msgNum=" + msgNum + "vo.getMsgCount()=" + vo.getMsgCount());
                }
                if (localdata != null) {
                    LogUtil.showlog("Collections.sort");
                    Collections.sort(localdata);
                } else {
                    LogUtil.showlog("localdata==null");
                }
            } else if (flag.equals("get")) {
                msgNumTv = (TextView) getActivity().findViewById(R.id.msgnum_tip);
                adapter = new MessageListAdapter(getActivity());
                loadinglayout = (XH100LoadingLayout) view.findViewById(R.id.loadingview);

                LogUtil.showlog(String.valueOf(new Date().getTime()));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void runInUi(String flag, Object obj, boolean ispublish, float progress) {
        if (flag.equals("init")) {
            showMsgCount();

            if (localdata == null || localdata.size() == 0)
            {
                LogUtil.showlog("没有数据");
                loadinglayout.setNodataStat();
            }

            adapter.setData(localdata);

        } else if (flag.equals("get")) {
            loadinglayout.setAdapter(adapter);

            loadinglayout.setPullRefreshEnable(true);
            loadinglayout.setPullLoadEnable(false);
            loadinglayout.setXListViewListener(this);
            listview = (XListView) loadinglayout.getListView();
            listview.setOnItemClickListener(this);
            onRefresh();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 102://设备绑定
                //扫描二维码的返回处理
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        String result = data.getExtras().getString("result");
                        if (TextUtils.isEmpty(result)) {
                            ToastUtil.showMessage(getActivity(), "无法识别内容");
                            return;
                        } else {
                            //校验格式
                            if (JsonUtils.checkHas("device_version", result) && JsonUtils.checkHas("device_imei", result)) {
                                mq.id(R.id.device_imei_edit).text(JsonUtils.getString("device_imei", result));
                            } else {
                                mq.id(R.id.device_imei_edit).text(result);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if(isHidden())
            return;

        switch (v.getId()) {
            case R.id.btn_left:
                // 跳转通讯录列表页
                Intent intent3 = new Intent(getActivity(), AddressBookActivity2.class);
                startActivity(intent3);
                break;
            case R.id.btn_right:
                //跳转添加好友来源页
                WindowsUtil.getInstance().goAddFriendSource(getActivity(), "1");
                break;
            default:
                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //列表点击,位置0是头部，所以数据从位置1开始
        if (position == 0)
            return;

        FragmentMsgVO vo = localdata.get(position - 1);
        LogUtil.showlog("FragementmsgVO=" + JSONObject.toJSONString(vo));
        vo.setMsgCount(0);
        mq.db().updata(vo);
        msgNum = 0;
        if (localdata != null && localdata.size() != 0) {
            for (FragmentMsgVO fragmentMsgVO : localdata) {
                msgNum = msgNum + fragmentMsgVO.getMsgCount();
            }
        }
        showMsgCount();
        if (vo.getMsgType() == 1) {
            Intent in = new Intent(getActivity(), SchoolNoticeActivity.class);
            in.putExtra("showSysNoti", true);
            startActivity(in);
        } else if (vo.getMsgType() == 5) {
            startActivity(new Intent(getActivity(), SafetyLocationActivity.class));
        } else if (vo.getMsgType() == 4) {
            startActivity(new Intent(getActivity(), WeekFooListActivity.class));
        } else if (vo.getMsgType() == 6) {
            startActivity(new Intent(getActivity(), AttendanceActivity.class));
        } else if (vo.getMsgType() == 2) {
            WindowsUtil.getInstance().goChatActivity(getActivity(), vo.getFromMobile(), vo.getFromUser(), vo.getTopImage());
        } else if (vo.getMsgType() == 7) {
            startActivity(new Intent(getActivity(), AddfriendManageMsgActivity.class));
        }

    }

    public void showMsgCount() {
        if (msgNum == 0) {
            msgNumTv.setVisibility(View.GONE);
        } else if (msgNum >= 99) {
            msgNumTv.setVisibility(View.VISIBLE);
            msgNumTv.setText("99");
        } else {
            msgNumTv.setVisibility(View.VISIBLE);
            msgNumTv.setText(String.valueOf(msgNum));
        }
    }

    @Override
    public void onRefresh() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("babyid", String.valueOf(Setting.getInstance(getActivity()).getUsedChooice2().getId()));
        if (Setting.getInstance(getActivity()).getUser().isTeacherVersion()) {
            params.put("classId", String.valueOf(Setting.getInstance(getActivity()).getChooiceClass().getId()));
        } else {
            params.put("classId", "0");
        }

        params = RequestUtil.parse(getActivity(), params);

        mq.request().setFlag("msglist").setParams(params)
                .byCachePost("http://msgapi.example/app/msglist",
                        MessageFragment.this);
    }

    @Override
    public void onLoadMore() {
        listview.stopLoadMore();
    }

    public void deleteTheMsg() {
        if (!user.isTeacherVersion()) {
            if (choose.getClassName() == null || TextUtils.isEmpty(choose.getClassName())) {
                String where = "msgType=4 and uid=" + user.getUser_id();
                mq.db().delete(FragmentMsgVO.class, where);
            }
        }

    }

    @Override
    public boolean onDataUpdate(Object data) {

        LogUtil.showlog("收到更新:" + data);
        if (data instanceof UsedVo2) {
            // 切换宝贝时无需处理
        } else if (data instanceof TabHomeActivity) {
            onRefresh();
            return true;
        } else if (data instanceof ChatReceiveVO) {
            ChatReceiveVO chatReceiveVo = (ChatReceiveVO) data;
            try {
                boolean listHasObject = false;
                for (FragmentMsgVO vo : localdata) {
                    //私信消息：区分自己发送和收到的情况
                    if (vo.getMsgType() == 2) {
                        if (chatReceiveVo.isIssend()) {
                            if (vo.getFromMobile().equals(chatReceiveVo.getToMobile())) {
                                vo.setMsgCount(0);
                                vo.setContant(chatReceiveVo.getChatContent());
                                vo.setCreateDate(chatReceiveVo.getCreateDate());
                                vo.setUid(user.getUser_id());
                                if (TextUtils.isEmpty(vo.getTitle()) || !vo.getTitle().equals(chatReceiveVo.getNickName()))
                                    vo.setTitle(chatReceiveVo.getNickName());
                                Collections.sort(localdata);
                                mq.db().updata(vo);
                                adapter.setData(localdata);
                                listHasObject = true;
                                break;
                            }
                        } else {
                            if (vo.getFromMobile().equals(chatReceiveVo.getFromMobile())) {
                                if (chatReceiveVo.isRead()) {
                                    vo.setMsgCount(0);
                                } else {
                                    vo.setMsgCount(vo.getMsgCount() + 1);
                                }
                                vo.setContant(chatReceiveVo.getChatContent());
                                vo.setCreateDate(chatReceiveVo.getCreateDate());
                                vo.setUid(chatReceiveVo.getUid());
                                mq.db().updata(vo);
                                Collections.sort(localdata);
                                adapter.setData(localdata);
                                listHasObject = true;
                                break;
                            }
                        }
                    }
                }
                if (listHasObject == false) {
                    if (localdata == null || localdata.size() == 0)
                        loadinglayout.setNoStat();

                    FragmentMsgVO vo = new FragmentMsgVO();
                    vo.setFromUser(chatReceiveVo.getNickName());
                    vo.setContant(chatReceiveVo.getChatContent());
                    vo.setMsgType(2);
                    vo.setCreateDate(chatReceiveVo.getCreateDate());
                    vo.setTopImage(chatReceiveVo.getTopImg());
                    vo.setTitle(chatReceiveVo.getNickName());
                    vo.setUid(user.getUser_id());
                    if (chatReceiveVo.isIssend()) {
                        vo.setFromMobile(chatReceiveVo.getToMobile());
                        vo.setMsgCount(0);
                    } else {
                        vo.setMsgCount(1);
                        vo.setFromMobile(chatReceiveVo.getFromMobile());
                    }
                    mq.db().insert(vo);
                    localdata.add(vo);
                    Collections.sort(localdata);
                    adapter.setData(localdata);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (data instanceof FragmentMsgVO) {
            FragmentMsgVO fragmentMsgVO = (FragmentMsgVO) data;
            boolean listHasFragmentVo = false;
            for (FragmentMsgVO vo : localdata) {
                if (vo.getMsgType() == fragmentMsgVO.getMsgType()) {
                    if (DateUtil.after(fragmentMsgVO.getCreateDate(), vo.getCreateDate())) {
                        if (vo.getContant().equals(fragmentMsgVO.getContant())) {
                            vo.setMsgCount(1);
                        } else {
                            vo.setMsgCount(vo.getMsgCount() + 1);
                        }
                    }
                    vo.setContant(fragmentMsgVO.getContant());
                    vo.setCreateDate(fragmentMsgVO.getCreateDate());
                    vo.setFromMobile(fragmentMsgVO.getFromMobile());
                    vo.setFromUser(fragmentMsgVO.getFromUser());
                    vo.setTitle(fragmentMsgVO.getTitle());
                    vo.setUid(Setting.getInstance(getActivity()).getUser().getUser_id());
                    mq.db().updata(vo);
                    listHasFragmentVo = true;
                }
            }
            if (listHasFragmentVo) {
                Collections.sort(localdata);
                adapter.notifyDataSetChanged();
            }
            if (listHasFragmentVo == false) {
                fragmentMsgVO.setUid(user.getUser_id());
                mq.db().insert(fragmentMsgVO);
                localdata.add(fragmentMsgVO);
                Collections.sort(localdata);
                adapter.setData(localdata);
            }
        } else if (data instanceof PublicNotiVo) {
            onRefresh();
        }
        return super.onDataUpdate(data);
    }
}
