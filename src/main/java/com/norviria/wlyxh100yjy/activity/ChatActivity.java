/*
 * Shows and sends a one-to-one chat with the contact whose number arrives as "toMobile". The
 * "init" background pass loads recent local messages in both directions and asks the server for
 * new ones. A background loop repeats that request every five seconds; onPause stops it and
 * onResume starts it again. Replies reach onAccessComplete under "chat" or "sendmsg": fetched
 * messages are merged, sorted and stored, while a send result is posted as a SendResuluVo to
 * onDataUpdate, which records the message and updates the conversation summary. The data list is
 * what the adapter shows and is re-sorted after each change.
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
import com.norviria.wlyxh100yjy.adapter.ChatAdapter;
import com.norviria.wlyxh100yjy.fragment.MessageFragment;
import com.norviria.wlyxh100yjy.impl.BaseActivity;
import com.norviria.wlyxh100yjy.impl.ClassConcrete;
import com.norviria.wlyxh100yjy.util.DateUtil;
import com.norviria.wlyxh100yjy.util.LogUtil;
import com.norviria.wlyxh100yjy.util.RequestUtil;
import com.norviria.wlyxh100yjy.util.ResultUtil;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.util.ToastUtil;
import com.norviria.wlyxh100yjy.util.WindowsUtil;
import com.norviria.wlyxh100yjy.view.AppEditText;
import com.norviria.wlyxh100yjy.view.XListView;
import com.norviria.wlyxh100yjy.vo.ChatReceiveVO;
import com.norviria.wlyxh100yjy.vo.FragmentMsgVO;
import com.norviria.wlyxh100yjy.vo.SendResuluVo;
import com.norviria.wlyxh100yjy.vo.UserVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ChatActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, UiThread.UIThreadEvent, NetAccess.NetAccessListener {
    private MQuery mq;
    private String fromUser;
    private String toMobile;
    private String topImg;
    private UserVO user;
    private XListView listView;
    private ChatAdapter adapter;
    private AppEditText edtContent;
    /**
     * Messages on screen in both directions. The list is replaced on init, then only appended to
     * and re-sorted.
     */
    private List<ChatReceiveVO> data = new ArrayList<ChatReceiveVO>();
    /**
     * Newest fetched message seen so far. It is kept across polls and posted as read after each
     * non-empty fetch.
     */
    private ChatReceiveVO lastReceiveVO;
    /**
     * Message currently being sent. onDataUpdate reads it when the result arrives, which is why
     * isSending allows only one send at a time.
     */
    private ChatReceiveVO cacheVo;
    private List<ChatReceiveVO> fromdata = new ArrayList<ChatReceiveVO>();

    /**
     * Local page number shared by both queries; each pull-down moves it one page further back.
     */
    private int page = 1;
    /**
     * Set to true by the first successful "chat" reply, which also supplies UserId. The profile
     * button waits for it.
     */
    private Boolean isNetSuccess = false;
    private int UserId;
    private Boolean isFriend;
    /**
     * Polling loop: sleep five seconds, then fetch unless a pause happened meanwhile. The flag is
     * checked before and after the sleep, so after onPause the loop ends within one sleep and
     * sends no further request.
     */
    private final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            while (true) {
                if (isInterrrupt) {
                    break;
                }
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (!isInterrrupt) {
                    requestChatMsg();
                }
            }
        }
    };
    /**
     * Started once in initView. A finished Thread cannot be started again, so onResume replaces it
     * with a new one.
     */
    Thread thread = new Thread(pollTask);
    /**
     * volatile because it is written on the UI thread in onPause and onResume and read by the
     * polling thread.
     */
    private volatile boolean isInterrrupt = false;
    private boolean isSending = false;
    /**
     * Time of the last send request, used for the two-second gap between sends.
     */
    private long lastCallTime = 0;

    @Override
    public void initData() {
        mq = new MQuery(this);
        fromUser = getIntent().getStringExtra("fromUser");
        topImg = getIntent().getStringExtra("topImg");
        edtContent = findViewById(R.id.chatcontent);
        adapter = new ChatAdapter(this);
        listView = (XListView) mq.id(R.id.char_listview).getView();
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setAdapter(adapter);
    }

    @Override
    public void initView() {
        mq.id(R.id.title_text).text("");
        mq.uithread().setFlag("init").start(this);
        // The init pass already requests once, so the first polled request follows about five
        // seconds later.
        thread.start();
        mq.id(R.id.btn_left).clicked(this);
        mq.id(R.id.btn_right).clicked(this);
        mq.id(R.id.send_btn).clicked(this);
        mq.id(R.id.btn_left).image(R.drawable.top_icon_back);
        mq.id(R.id.btn_right).image(R.drawable.icon_body);
        mq.id(R.id.title_text).text(fromUser);

    }

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_chat);
    }

    @Override
    public Object runInThread(String flag, Object obj, UiThread.Publisher publisher) {
        List mlist = null;
        if (flag.equals("init")) {
            toMobile = getIntent().getStringExtra("toMobile");
            user = Setting.getInstance(this).getUser();
            if (TextUtils.isEmpty(toMobile)) {
                ToastUtil.showMessage(getActivity(), "错误!");
                ChatActivity.this.finish();
            }
            // Sent and received messages share one table and are told apart by toMobile and
            // fromMobile. Both queries are limited to the logged-in uid.
            String where = "uid=" + user.getUser_id() + " and toMobile=" + sqlLiteral(toMobile);

            String where1 = "uid=" + user.getUser_id() + " and fromMobile=" + sqlLiteral(toMobile);

            // Each query asks for page 1 with size 10, so init can merge up to 20 rows; runInUi
            // sorts them.
            data = mq.db().findAllbyWherePageDesc(ChatReceiveVO.class, where, page, 10);
            fromdata = mq.db().findAllbyWherePageDesc(ChatReceiveVO.class, where1, page, 10);

            data.addAll(fromdata);
            // The network fetch is issued from this background pass, and its reply arrives in
            // onAccessComplete under "chat".
            requestChatMsg();
        } else if (flag.equals("loadmore")) {
            if (data == null || data.size() == 0) {
                return null;
            }
            long time = data.get(0).get_addTime();
            String where = "uid=" + user.getUser_id() + " and toMobile=" + sqlLiteral(toMobile);
            String where1 = "uid=" + user.getUser_id() + " and fromMobile=" + sqlLiteral(toMobile);
            // ++page advances the shared counter before both queries, so both read the same next
            // page.
            mlist = mq.db().findAllbyWherePageDesc(ChatReceiveVO.class, where, ++page, 10);
            List<ChatReceiveVO> mlist1 = mq.db().findAllbyWherePageDesc(ChatReceiveVO.class, where1, page, 10);
            mlist.addAll(mlist1);

        }

        // Only "loadmore" returns rows. It returns null when nothing is loaded yet, and runInUi
        // treats that as the end of history.
        return mlist;
    }

    /**
     * Quotes a value for the where clauses: it's becomes 'it''s', and null becomes the bare
     * keyword NULL.
     */
    private static String sqlLiteral(String value) {
        if (value == null) {
            return "NULL";
        }
        return "'" + value.replace("'", "''") + "'";
    }

    @Override
    public void runInUi(String flag, Object obj, boolean ispublish, float progress) {
        if (flag.equals("init")) {
            Collections.sort(data);
            adapter.setDataChange(data);
            // Jumps to the last row once the list is sorted.
            listView.setSelection(data.size() - 1);
        } else if (flag.equals("loadmore")) {
            listView.stopRefresh();
            List<ChatReceiveVO> mlist = (List<ChatReceiveVO>) obj;
            if (mlist == null || mlist.size() == 0) {
                // An empty or null page means no older rows remain, so pull-down is turned off.
                listView.setPullRefreshEnable(false);
            } else {
                data.addAll(mlist);
            }

            Collections.sort(data);
            adapter.setDataChange(data);
            // Selects the position equal to the number of rows just loaded, e.g. 12 loaded rows
            // select position 12, or 0 when none were returned.
            listView.setSelection(mlist == null ? 0 : mlist.size());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                this.finish();
                break;
            case R.id.btn_right:
                // Opening the profile needs UserId from a successful "chat" reply.
                if (isNetSuccess) {
                    WindowsUtil.getInstance().
                            goInfoUserDetailActivity(this, fromUser, UserId, topImg);
                    ChatActivity.this.finish();
                } else {
                    ToastUtil.showMessage(this, R.string.noloadend);
                }

                break;
            case R.id.send_btn:
                try {
                    if (TextUtils.isEmpty(edtContent.getText().toString().trim())) {
                        return;
                    }

                    // A send is refused while another is in flight, and also within two seconds of
                    // the last request.
                    if (isSending) {
                        LogUtil.showlog("isSending=" + isSending);
                        return;
                    }


                    if (System.currentTimeMillis() - lastCallTime < 2000) {
                        LogUtil.showlog("delayCallInterface=");
                        return;
                    }

                    // Reset in onDataUpdate when the result arrives, or in the catch below if
                    // building the request throws.
                    isSending = true;

                    cacheVo = new ChatReceiveVO();
                    cacheVo.setChatContent(edtContent.getEmojiUtfText().toString());
                    cacheVo.setCreateDate(DateUtil.dateToStr(new Date(), null));
                    cacheVo.setIssend(true);
                    cacheVo.setUid(user.getUser_id());
                    cacheVo.setToMobile(toMobile);
                    cacheVo.setTopImg(user.getTopimage());
                    // null means the cacheVo just built is sent.
                    this.sendMessage(null);
                } catch (Exception e) {
                    e.printStackTrace();
                    isSending = false;
                }

                break;
        }
    }

    @Override
    public boolean onDataUpdate(Object data) {
        LogUtil.showlog("收到更新:" + JSONObject.toJSONString(data));
        if (data instanceof SendResuluVo) {
            SendResuluVo vo = (SendResuluVo) data;
            if (vo.getResult() == SendResuluVo.RESULT_OK) {

                // A message that failed earlier is already in the list, so a successful resend
                // only clears its flag instead of adding it twice. Only a first-time send clears
                // the input box.
                if (cacheVo.isSendFail()) {
                    cacheVo.setSendFail(false);
                } else {

                    this.data.add(cacheVo);

                    edtContent.setText("");
                }
                // Stored only after the server accepts it; a failed message is kept in memory
                // only.
                mq.db().insert(cacheVo);


                // sendVo is a copy with the contact's name and image, used for the conversation
                // summary rather than for the chat list.
                ChatReceiveVO sendVo = new ChatReceiveVO();
                sendVo.setChatContent(cacheVo.getChatContent());
                sendVo.setNickName(fromUser);
                sendVo.setCreateDate(cacheVo.getCreateDate());
                sendVo.setIssend(true);
                sendVo.setUid(user.getUser_id());
                sendVo.setToMobile(toMobile);
                sendVo.setTopImg(topImg);
                // When MessageFragment is registered, the summary update is posted to it.
                // Otherwise the summary rows are written to the database here.
                if (ClassConcrete.getInstance().containThisClass(MessageFragment.class)) {
                    postDataUpdate(sendVo);

                } else {
                    boolean listHasObject = false;
                    /**
                     * 数据库接收数据
                     */
                    List<FragmentMsgVO> fragmentlist = new ArrayList<>();
                    List<FragmentMsgVO> locatData = mq.db().findAllbyWhere(FragmentMsgVO.class, "uid=" + user.getUser_id());
                    if (locatData.size() > 0) {
                        for (FragmentMsgVO fragmentMsgVO : locatData) {
                            // The row with msgType 2 and the contact's number in fromMobile is
                            // this conversation's summary. It gets the latest text and date, and
                            // its unread count is reset to 0.
                            if (fragmentMsgVO.getMsgType() == 2 && fragmentMsgVO.getFromMobile().equals(sendVo.getToMobile())) {
                                fragmentMsgVO.setMsgCount(0);
                                fragmentMsgVO.setContant(sendVo.getChatContent());
                                fragmentMsgVO.setCreateDate(sendVo.getCreateDate());
                                fragmentMsgVO.setUid(sendVo.getUid());
                                mq.db().updata(fragmentMsgVO);
                                listHasObject = true;
                                break;
                            }
                        }


                        // No summary row exists for this contact yet, so one is created with the
                        // same fields.
                        if (!listHasObject) {
                            FragmentMsgVO chatVO = new FragmentMsgVO();
                            chatVO.setFromUser(sendVo.getNickName());
                            chatVO.setContant(sendVo.getChatContent());
                            chatVO.setMsgType(2);
                            chatVO.setCreateDate(sendVo.getCreateDate());
                            chatVO.setTopImage(sendVo.getTopImg());
                            chatVO.setFromMobile(sendVo.getToMobile());
                            chatVO.setTitle(sendVo.getNickName());
                            chatVO.setUid(sendVo.getUid());
                            chatVO.setMsgCount(0);
                            mq.db().insert(chatVO);
                        }
                    } else {


                        FragmentMsgVO chatVO = new FragmentMsgVO();
                        chatVO.setFromUser(sendVo.getNickName());
                        chatVO.setContant(sendVo.getChatContent());
                        chatVO.setMsgType(2);
                        chatVO.setCreateDate(sendVo.getCreateDate());
                        chatVO.setTopImage(sendVo.getTopImg());
                        chatVO.setFromMobile(sendVo.getToMobile());
                        chatVO.setTitle(sendVo.getNickName());
                        chatVO.setUid(sendVo.getUid());
                        chatVO.setMsgCount(0);
                        mq.db().insert(chatVO);
                    }
                }
            } else {
                // A failed message is still shown, marked as failed, and the input is cleared.
                cacheVo.setSendFail(true);
                this.data.add(cacheVo);

                edtContent.setText("");
            }

            // Both outcomes end the in-flight send and scroll the list to its last row.
            isSending = false;
            Collections.sort(this.data);
            adapter.setDataChange(this.data);
            listView.setSelection(listView.getCount() - 1);


        }
        return super.onDataUpdate(data);
    }

    @Override
    public void onRefresh() {
        // Pull-down loads an older local page after a one-second delay, through the "loadmore"
        // passes.
        mq.uithread().setRunDelay(1000).setFlag("loadmore").start(this);
    }

    @Override
    public void onLoadMore() {
        // Pull-up only repeats the server fetch; pull-load is turned off in initData.
        requestChatMsg();
    }

    @Override
    public void onAccessComplete(boolean success, String object, VolleyError error, String flag) {
        if (flag.equals("chat")) {
            // Called on every reply, whether it succeeded or not, so a pull-up load always ends.
            listView.stopLoadMore();
            boolean issuccess = ResultUtil.getInstance().checkResult(object, this);

            if (issuccess) {

                try {
                    JSONObject obj = JSONObject.parseObject(object);
                    JSONObject json1 = JSONObject.parseObject(obj.getString("data"));

                    // userId and isFriend come with every successful reply, even when no messages
                    // are present.
                    UserId = json1.getIntValue("userId");
                    isFriend = json1.getBoolean("isFriend");
                    isNetSuccess = true;
                    List<ChatReceiveVO> chatlist = JSONObject.parseArray(json1.getString("chatDate"), ChatReceiveVO.class);

                    LogUtil.showlog("点对点friend：" + isFriend + "UserId=" + UserId);

                    if (chatlist != null && chatlist.size() != 0) {

                        // Fetched messages are shown before they are stored.
                        data.addAll(chatlist);
                        Collections.sort(data);
                        adapter.setDataChange(data);
                        listView.setSelection(listView.getCount() - 1);
                        for (ChatReceiveVO vo : chatlist) {
                            // Keeps the newest message by createDate. The first message seeds the
                            // value when it is empty, and later ones replace it when
                            // DateUtil.after reports them newer.
                            if(lastReceiveVO==null){
                                lastReceiveVO=vo;
                            }
                            if(DateUtil.after(vo.getCreateDate(),lastReceiveVO.getCreateDate())){
                                lastReceiveVO=vo;
                            }
                            // Rows are tagged with the local uid so the where clauses in
                            // runInThread find them.
                            vo.setUid(user.getUser_id());
                            mq.db().insert(vo);
                        }
                        // Marked read and broadcast with postDataUpdate. An empty fetch broadcasts
                        // nothing.
                        lastReceiveVO.setIsRead(true);
                        this.postDataUpdate(lastReceiveVO);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

            }
        } else if (flag.equals("sendmsg")) {

            try {
                if (ResultUtil.getInstance().checkResult(object, this)) {
                    JSONObject obj = JSONObject.parseObject(object);
                    JSONObject json1 = JSONObject.parseObject(obj.getString("data"));
                    String createDate = json1.getString("createDate");

                    // The server's timestamp replaces the local one when present, so the stored
                    // message carries the server time.
                    if (!TextUtils.isEmpty(createDate)) {
                        cacheVo.setCreateDate(createDate);
                    }

                    // The result goes back to this class as a SendResuluVo, and onDataUpdate
                    // finishes the send. A rejected result or a parse error is reported as
                    // RESULT_UNKNOWERROR.
                    ClassConcrete.getInstance().postDataUpdate(this.getClass(), new SendResuluVo(SendResuluVo.RESULT_OK, "发送成功"));
                } else {
                    ClassConcrete.getInstance().postDataUpdate(this.getClass(), new SendResuluVo(SendResuluVo.RESULT_UNKNOWERROR, "发送失败"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                ClassConcrete.getInstance().postDataUpdate(this.getClass(), new SendResuluVo(SendResuluVo.RESULT_UNKNOWERROR, "发送失败"));
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops polling; the loop exits at its next check.
        isInterrrupt = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs only after a pause. If the old thread is still asleep, it sees the cleared
        // flag and keeps polling, so no second thread is started.
        if (isInterrrupt) {
            isInterrrupt = false;
            if (!thread.isAlive()) {
                thread = new Thread(pollTask);
                thread.start();
            }
        }
    }

    public void requestChatMsg() {
        HashMap<String, String> map = new HashMap<>();
        LogUtil.showlog("tomoblie:" + toMobile);
        // The contact's number is sent as fromMobile, so the request asks for messages from the
        // contact.
        map.put("fromMobile", toMobile);
        map = RequestUtil.parse(this, map);
        mq.request().setFlag("chat").setParams(map).byPost("http://api.service.example/msg/chat", this);
    }

    public void sendMessage(ChatReceiveVO vo) {
        HashMap<String, String> map = new HashMap<>();
        if (vo != null) {
            // A non-null vo becomes the message in flight, such as a stored message sent again.
            // null keeps the cacheVo built in onClick.
            cacheVo = vo;
        }
        map.put("toMobile", toMobile);
        map.put("content", cacheVo.getChatContent());
        map.put("chatType", "0");
        map.put("createDate", cacheVo.getCreateDate());
        map = RequestUtil.parse(this, map);
        mq.request().setFlag("sendmsg").setParams(map).byPost("http://api.service.example/app/msgsend", this);

        // Stamped after the request is queued; the two-second check in onClick compares against
        // this time.
        lastCallTime = System.currentTimeMillis();
    }
}
