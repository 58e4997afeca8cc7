/*
 * Shows a paged feed of posts with a scaling header and a bottom comment bar, using one of three
 * endpoints depending on whether the user is on the teacher version and whether the fragment is in
 * class-circle mode. Startup runs in two steps. The "init" task looks up views and settings, and
 * its UI half starts "readData", which loads the cached response for the current cache key. That
 * cached response is drawn first, and then onRefresh fetches fresh data. Responses flagged "get"
 * replace the list, while "add" appends the next page of 12. onDataUpdate reacts to objects pushed
 * from elsewhere, such as a child switch, a deleted post or a comment request, and send_btn posts
 * the comment through DynamicApi.
 */
package com.norviria.wlyxh100yjy.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.NetAccess;
import com.norviria.mquery.UiThread;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.activity.AddGroupMsgActivity;
import com.norviria.wlyxh100yjy.activity.GroundActiviy;
import com.norviria.wlyxh100yjy.adapter.CircleAdapter;
import com.norviria.wlyxh100yjy.api.DynamicApi;
import com.norviria.wlyxh100yjy.impl.BaseFrament;
import com.norviria.wlyxh100yjy.impl.OnSizeChangedListener;
import com.norviria.wlyxh100yjy.util.KeyboradUtil;
import com.norviria.wlyxh100yjy.util.LogUtil;
import com.norviria.wlyxh100yjy.util.RequestUtil;
import com.norviria.wlyxh100yjy.util.ResultUtil;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.util.ToastUtil;
import com.norviria.wlyxh100yjy.view.AppEditText;
import com.norviria.wlyxh100yjy.view.AppLinearLayout;
import com.norviria.wlyxh100yjy.view.ScaleHeaderListView;
import com.norviria.wlyxh100yjy.vo.CircleCommVo;
import com.norviria.wlyxh100yjy.vo.CircleVo;
import com.norviria.wlyxh100yjy.vo.DelDymVo;
import com.norviria.wlyxh100yjy.vo.DymComment;
import com.norviria.wlyxh100yjy.vo.EditBabyVo;
import com.norviria.wlyxh100yjy.vo.MClassVo;
import com.norviria.wlyxh100yjy.vo.UsedVo2;
import com.norviria.wlyxh100yjy.vo.UserVO;

import java.util.HashMap;
import java.util.List;

/**
 * The fragment has a constructor with an argument, so the lint check for fragments is suppressed;
 * the mode passed to it is also saved in Setting so the no-arg constructor can read it back when
 * the system recreates the fragment.
 */
@SuppressLint("ValidFragment")
public class CircleFragment extends BaseFrament implements UiThread.UIThreadEvent,
        ScaleHeaderListView.OnScaleListener, NetAccess.NetAccessListener, View.OnClickListener {

    private View view;

    private ScaleHeaderListView listview;

    private View headerView;

    /**
     * Static, so it is shared by every instance: whichever constructor ran last decides the
     * endpoint, cache key, header and head-click behaviour for all of them.
     */
    private static boolean isClassCircle;

    private MQuery mq;

    private CircleAdapter adapter;

    /**
     * The chosen child read from Setting during init; its id goes into parent requests and into
     * the cache key, so it must be non-null before readData or any request runs.
     */
    private UsedVo2 chooiceVo;

    /**
     * The list parsed from the last "get" response and passed to adapter.setData; "add" appends to
     * this same object and deletions remove from it.
     */
    private List<CircleVo> list;

    /**
     * 1-based page number: reset to 1 on refresh, incremented before each load-more, and
     * decremented again when a load-more response fails its check.
     */
    private int page;

    private UserVO user;

    private AppEditText editText;

    public CircleFragment(boolean isClassCircle) {
        super();
        // Stored statically and persisted, so the no-arg constructor below picks up the same mode.
        CircleFragment.isClassCircle = isClassCircle;
        Setting.getInstance(getActivity()).setClassCircle(isClassCircle);
    }

    public CircleFragment() {
        super();
        CircleFragment.isClassCircle = Setting.getInstance(getActivity()).getIsClassCircle();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root layout is an AppLinearLayout; a shrinking height is taken as the keyboard
        // opening and a growing height as it closing.
        view = inflater.inflate(R.layout.fragment_circle, container, false);
        ((AppLinearLayout) view).setOnSizeChangedListener(new OnSizeChangedListener() {

            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                LogUtil.showlog("onSizeChanged:" + h + "-" + oldh);
                // When the keyboard opens nothing happens; when it closes, the comment bar is
                // hidden 100 ms later, after the layout has settled.
                if (oldh > h) {// 弹出键盘
                } else if (oldh < h) { // 隐藏键盘
                    view.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            reSetBottomCommLayout(false);
                        }
                    }, 100);
                }
            }
        });
        // The title bar in this layout is always hidden.
        view.findViewById(R.id.layout_title).setVisibility(View.GONE);
        return view;
    }

    @Override
    public void initData() {
        mq = new MQuery(view);
        // The same flag drives both halves: runInThread("init") runs first, then runInUi("init").
        mq.uithread().setFlag("init").start(this);
    }

    @Override
    public void initView() {

    }


    @Override
    public Object runInThread(String flag, Object obj, UiThread.Publisher publisher) {
        // Caches views and the user, chosen child and adapter; the comment bar starts hidden.
        if (flag.equals("init")) {
            listview = (ScaleHeaderListView) mq.id(R.id.listview).getView();
            headerView = listview.getHeaderView();
            adapter = new CircleAdapter(getActivity(), isClassCircle);
            chooiceVo = Setting.getInstance(getActivity()).getUsedChooice2();
            user = Setting.getInstance(getActivity()).getUser();
            mq.id(R.id.layout_bottom).visibility(View.GONE);
            editText = (AppEditText) mq.id(R.id.chatcontent).getView();
        } else if (flag.equals("readData")) {
            // Returns the cached response string for the current key, or null when nothing is
            // cached, and hands it to runInUi("readData").
            return NetAccess.getCache(getCacheKey());
        }
        return null;
    }

    @Override
    public void runInUi(String flag, Object obj, boolean ispublish,
            float progress) {
        if (flag.equals("init")) {
            // readData is started here and not in runInThread because getCacheKey needs chooiceVo
            // and user, which the init step has just set.
            mq.uithread().setFlag("readData").start(this);
            headerView.findViewById(R.id.head).setOnClickListener(this);
            mq.id(R.id.title_menu).clicked(this);
            listview.setAdapter(adapter);
            listview.setOnScaleListener(this);
            listview.setRefreshEnable(true);
            // Load-more stays off until the first "get" response brings back a full page.
            listview.setLoadMoreEnable(false);
            mq.id(R.id.send_btn).clicked(this);
            listview.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Starting a touch scroll hides the comment bar and closes the keyboard.
                    if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                        reSetBottomCommLayout(false);
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });
            chooiceBaby(chooiceVo);
        } else if (flag.equals("readData")) {
            // Cached data is drawn through the normal "get" path so the feed appears at once, and
            // onRefresh then always asks the server for page 1.
            if (obj != null) {
                onAccessComplete(true, (String)obj, null, "get");
            }
            onRefresh();
        }
    }

    /**
     * Both directions clear the input. Showing opens the keyboard on editText, and hiding closes
     * it for the activity. It is called on scroll, when the keyboard closes, and after a comment
     * is sent.
     */
    private void reSetBottomCommLayout(boolean show) {
        if (show) {
            mq.id(R.id.layout_bottom).visibility(View.VISIBLE);
            if (editText != null) {
                editText.setText("");
                KeyboradUtil.showkeyboard(editText);
            }
        } else {
            mq.id(R.id.layout_bottom).visibility(View.GONE);
            if (editText != null) {
                editText.setText("");
                KeyboradUtil.closeKeyboard(getActivity());
            }
        }
    }

    @Override
    public void onLoadMore() {
        // Same endpoint choice as onRefresh, but with flag "add" and the next page. For example,
        // after a refresh page is 1 and this asks for page 2.
        page++;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page", "" + page);
        params.put("size", "12");
        UserVO userVO = Setting.getInstance(getActivity()).getUser();
        // A parent in class-circle mode sends baby_id to the class-dynamic plist endpoint, a
        // teacher sends the chosen class id with baby_id 0, and any other parent sends only page
        // and size. A teacher always reaches the second branch, whatever the mode.
        if (isClassCircle && !userVO.isTeacherVersion()) {
            params.put("baby_id", "" + chooiceVo.getId());
            // All fields are added before RequestUtil.parse, and the map it returns is what gets
            // sent.
            params = RequestUtil.parse(getActivity(), params);
            mq.request().setFlag("add")
                    .setCachekey(getCacheKey())
                    .setParams(params)
                    .byPost("https://api.school.example/classdynamic/plist", CircleFragment.this);
        } else if (userVO.isTeacherVersion()) {
            params.put("class_id", "" + Setting.getInstance(getActivity()).getChooiceClass().getId());
            params.put("baby_id", "0");
            params = RequestUtil.parse(getActivity(), params);
            mq.request().setFlag("add")
                    .setCachekey(getCacheKey())
                    .setParams(params)
                    .byPost("https://api.school.example/classdynamic/list", CircleFragment.this);
        } else {
            params = RequestUtil.parse(getActivity(), params);
            mq.request().setFlag("add")
                    .setCachekey(getCacheKey())
                    .setParams(params)
                    .byPost("https://api.school.example/app/dynamic", CircleFragment.this);
        }
    }

    @Override
    public void onRefresh() {
        // Refresh always restarts at page 1 and replaces the whole list when the "get" response
        // arrives.
        page = 1;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page", "" + page);
        params.put("size", "12");
        UserVO userVO = Setting.getInstance(getActivity()).getUser();
        if (isClassCircle && !userVO.isTeacherVersion()) {
            params.put("baby_id", "" + chooiceVo.getId());
            params = RequestUtil.parse(getActivity(), params);
            mq.request().setFlag("get")
                    .setCachekey(getCacheKey())
                    .setParams(params)
                    .byPost("https://api.school.example/classdynamic/plist", CircleFragment.this);
        } else if (userVO.isTeacherVersion()) {
            params.put("class_id", "" + Setting.getInstance(getActivity()).getChooiceClass().getId());
            params.put("baby_id", "0");
            params = RequestUtil.parse(getActivity(), params);
            mq.request().setFlag("get")
                    .setCachekey(getCacheKey())
                    .setParams(params)
                    .byPost("https://api.school.example/classdynamic/list", CircleFragment.this);
        } else {
            params = RequestUtil.parse(getActivity(), params);
            mq.request().setFlag("get")
                    .setCachekey(getCacheKey())
                    .setParams(params)
                    .byPost("https://api.school.example/app/dynamic", CircleFragment.this);
        }
    }

    /**
     * Keeps separate caches per child, user mobile, mode and teacher flag. For example, child 7 in
     * class-circle mode for a parent gives "circle:babyid:7,user:" + mobile + "isClassCircle:true"
     * + "isClassCircle:false".
     */
    private String getCacheKey() {
        return "circle:babyid:" + chooiceVo.getId() + ",user:" + Setting.getInstance(getActivity()).getUser().getMobile() + "isClassCircle:" + isClassCircle
                + "isClassCircle:" + user.isTeacherVersion();
    }

    @Override
    public void onAccessComplete(boolean success, String object,
            VolleyError error, String flag) {
        if (flag.equals("get")) {
            // The refresh indicator is stopped before the result is checked, so it also stops when
            // the request fails.
            listview.stopRefresh();
            if (ResultUtil.getInstance().checkResult(object, getActivity())) {
                list = JSONArray.parseArray(JSONObject.parseObject(object).getString("data"), CircleVo.class);
                // Load-more is enabled only for a full page: 12 posts enable it, while 11, 0 or a
                // null list disable it.
                if (list == null || list.size() == 0 || list.size() < 12) {
                    listview.setLoadMoreEnable(false);
                } else {
                    listview.setLoadMoreEnable(true);
                }
                adapter.setData(list);
            }
        } else if (flag.equals("add")) {
            // When the page comes back short, load-more is turned off. For example, a page of 5 is
            // appended and then load-more is disabled.
            listview.stopLoadMore();
            if (ResultUtil.getInstance().checkResult(object, getActivity())) {
                List<CircleVo> newlist = JSONArray.parseArray(JSONObject.parseObject(object).getString("data"), CircleVo.class);
                if (newlist == null || newlist.size() < 12) {
                    listview.setLoadMoreEnable(false);
                }
                if (newlist == null || newlist.size() == 0) {
                } else {
                    list.addAll(newlist);
                    adapter.notifyDataSetChanged();
                }
            } else {
                // Undoes the increment from onLoadMore. If a request for page 3 fails, page goes
                // back to 2, so the next load-more asks for page 3 again.
                page--;
            }
        }
    }

    /**
     * 选择了宝贝
     */
    private void chooiceBaby(UsedVo2 vo) {
        // For a teacher, the header shows the default icon and the name of the class chosen in
        // Setting. In class-circle mode it shows the icon and the child's class name. Otherwise it
        // loads an avatar from user.getTouxiang() followed by the child's top image, with
        // header_baby passed as both fallback drawables.
        final ImageView head = (ImageView) headerView.findViewById(R.id.head);
        TextView name = (TextView) headerView.findViewById(R.id.name);
        UserVO userVO = Setting.getInstance(getActivity()).getUser();
        if (userVO.isTeacherVersion()) {
            mq.id(head).image(R.drawable.icon);
            name.setText(Setting.getInstance(getActivity()).getChooiceClass().getName());
        } else if (isClassCircle) {
            mq.id(head).image(R.drawable.icon);
            name.setText(vo.getClassName());
        } else {
            String url = user.getTouxiang() + vo.getTopImage();
            mq.id(head).image(url, R.drawable.header_baby, R.drawable.header_baby);
            name.setText(vo.getName());
        }
    }

    @Override
    public boolean onDataUpdate(Object data) {
        // A different child was chosen: the header is redrawn, page 1 is fetched and the title is
        // set back to the circle title.
        if (data instanceof UsedVo2) {
            LogUtil.showlog("切换了孩子");
            UsedVo2 vo = (UsedVo2) data;
            chooiceVo = vo;
            chooiceBaby(vo);
            onRefresh();
            mq.id(R.id.tv_title).text(R.string.title_circle);
        } else if (data instanceof CircleVo) {
            // A CircleVo arriving triggers a full refresh.
            onRefresh();
        } else if (data instanceof DelDymVo) {
            if (list == null) {
            } else {
                DelDymVo vo = (DelDymVo) data;
                CircleVo removeVo = null;
                // Scans the whole list, so if several posts carry the deleted id, the last match
                // is the one removed.
                for (CircleVo cir : list) {
                    if (cir.getId() == vo.getDymid()) {
                        removeVo = cir;
                    }
                }
                list.remove(removeVo);
                adapter.notifyDataSetChanged();
            }
        } else if (data instanceof EditBabyVo) {
            // Updates the current child in place, keeping its id, and redraws only the header,
            // without fetching again.
            EditBabyVo vo = (EditBabyVo) data;
            chooiceVo.setName(vo.getName());
            chooiceVo.setTopImage(vo.getHead());
            chooiceBaby(chooiceVo);
        } else if (data instanceof MClassVo) {
            onRefresh();
            // A blank UsedVo2 is passed; the teacher branch of chooiceBaby reads the class from
            // Setting and ignores it.
            chooiceBaby(new UsedVo2());
            mq.id(R.id.tv_title).text(R.string.title_classdym);
        } else if (data instanceof DymComment) {
            DymComment commVo = (DymComment) data;
            // The tag carries the target post and the optional comment being replied to, and
            // send_btn reads it back.
            editText.setTag(commVo);
            reSetBottomCommLayout(true);
            // A reply shows "回复:" and the author's nickname as the hint, and a comment on the post
            // itself shows "评论".
            if (commVo.commVo != null) {
                editText.setHint("回复:" + commVo.commVo.getNick_name());
            } else {
                editText.setHint("评论");
            }
        }
        return super.onDataUpdate(data);
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored while the fragment is hidden.
        if (isHidden()) {
            return;
        }
        switch (view.getId()) {
            case R.id.title_text:
                getActivity().finish();
                break;
            case R.id.title_menu:
                startActivity(new Intent(getActivity(), AddGroupMsgActivity.class));
                break;
            case R.id.head:
                UserVO userVO = Setting.getInstance(getActivity()).getUser();
                // Only a parent viewing the personal feed opens GroundActiviy from the header
                // avatar.
                if (!userVO.isTeacherVersion() && !isClassCircle) {
                    startActivity(new Intent(getActivity(), GroundActiviy.class));
                }
                break;
            case R.id.send_btn:
                // Teachers send baby id 0, while parents must have a chosen child.
                int babyId = 0;
                if (!user.isTeacherVersion()) {
                    if (chooiceVo == null) {
                        ToastUtil.showMessage(getActivity(), "请选择宝贝!");
                        return;
                    }
                    babyId = chooiceVo.getId();
                }
                DymComment vo = (DymComment) editText.getTag();
                final CircleVo circleVo = vo.vo;
                CircleCommVo commVo = vo.commVo;
                int dymId = circleVo.getId();
                // A commId of 0 comments on the post itself, and any other value replies to that
                // comment.
                int commId = commVo == null ? 0 : commVo.getId();
                String content = editText.getEmojiUtfText().toString().trim();
                // Blank or whitespace-only input only shows a toast and sends nothing.
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.showMessage(getActivity(), "请输入内容!");
                } else {
                    DynamicApi.init(getActivity(), "post", new NetAccess.NetAccessListener() {

                        @Override
                        public void onAccessComplete(boolean success, String object, VolleyError error, String flag) {
                            // On success, the post's comments are replaced with the "data" list
                            // the server returns, the bar closes and the list redraws; on failure
                            // the bar and its text stay as they are.
                            if (ResultUtil.getInstance().checkResult(object, getActivity())) {
                                reSetBottomCommLayout(false);
                                List<CircleCommVo> comms = JSONObject.parseArray(JSONObject.parseObject(object).getString("data"), CircleCommVo.class);
                                circleVo.setComment(comms);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }).postComment(babyId, dymId, commId, content, isClassCircle, user.isTeacherVersion());
                }
                break;
        }
    }

}
