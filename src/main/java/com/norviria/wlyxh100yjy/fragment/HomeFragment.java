/*
 * Drives the home tab. It loads the signed-in user and the stored baby or class choice off the UI
 * thread, then takes the teacher or parent path: it resolves a class or a baby, fills the menu
 * grid and requests the ad banner. Work is routed by string flags: UiThread steps ("init", "get",
 * "savedata") run runInThread and then runInUi, and network replies come back through
 * onAccessComplete under flags such as "getbabylist", "getClassList", "bindcode" and "get". Fields
 * such as user, chooiceVo, chooiceClassVo and ads are shared across these callbacks, so initData
 * and the "init" background step must run before any other step reads them. Choices made on other
 * screens arrive through onDataUpdate, and the add-baby and edit-baby screens report back through
 * onActivityResult.
 */
package com.norviria.wlyxh100yjy.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.NetAccess;
import com.norviria.mquery.UiThread;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.activity.AddBabyActivity;
import com.norviria.wlyxh100yjy.activity.AddressBookActivity2;
import com.norviria.wlyxh100yjy.activity.AttendanceActivity;
import com.norviria.wlyxh100yjy.activity.BindAttenCardActivity;
import com.norviria.wlyxh100yjy.activity.ChooiceBabyActivity;
import com.norviria.wlyxh100yjy.activity.ChooiceClassActivity;
import com.norviria.wlyxh100yjy.activity.HomeNewActivity;
import com.norviria.wlyxh100yjy.activity.SchoolNoticeActivity;
import com.norviria.wlyxh100yjy.activity.TabHomeActivity;
import com.norviria.wlyxh100yjy.activity.VideoListActivity;
import com.norviria.wlyxh100yjy.activity.WeekFooListActivity;
import com.norviria.wlyxh100yjy.adapter.HomeMenuAdapter;
import com.norviria.wlyxh100yjy.impl.BaseFrament;
import com.norviria.wlyxh100yjy.service.VersionControlService;
import com.norviria.wlyxh100yjy.util.BaiDuTTSSpeechSynthesizer;
import com.norviria.wlyxh100yjy.util.DateUtil;
import com.norviria.wlyxh100yjy.util.DensityUtil;
import com.norviria.wlyxh100yjy.util.DialogUtil;
import com.norviria.wlyxh100yjy.util.LogUtil;
import com.norviria.wlyxh100yjy.util.RequestUtil;
import com.norviria.wlyxh100yjy.util.ResultUtil;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.util.ToastUtil;
import com.norviria.wlyxh100yjy.util.WindowsUtil;
import com.norviria.wlyxh100yjy.view.ADViewPager;
import com.norviria.wlyxh100yjy.view.AddBabyDialog;
import com.norviria.wlyxh100yjy.vo.EditBabyVo;
import com.norviria.wlyxh100yjy.vo.HomeAdVO;
import com.norviria.wlyxh100yjy.vo.HomeMenuVo;
import com.norviria.wlyxh100yjy.vo.LoginVO;
import com.norviria.wlyxh100yjy.vo.MClassVo;
import com.norviria.wlyxh100yjy.vo.NewBabyVo;
import com.norviria.wlyxh100yjy.vo.UsedVo2;
import com.norviria.wlyxh100yjy.vo.UserVO;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Implements UiThread events for background and UI steps, click handling for the tiles, and
 * network callbacks; each of the three dispatches on a string flag or a view id.
 */
public class HomeFragment extends BaseFrament implements UiThread.UIThreadEvent, View.OnClickListener, NetAccess.NetAccessListener {

    private UserVO user;
    private List<UsedVo2> babylist;
    /**
     * Currently selected baby. The onClick school check reads it, "getbabylist" and onDataUpdate
     * replace it, and the "savedata" step stores it.
     */
    private UsedVo2 chooiceVo;
    private TabHomeActivity tabHomeActivity;
    private List<HomeAdVO> ads;
    /**
     * Selected class on the teacher path; an id of 0 makes chooiceClass fetch the class list.
     */
    private MClassVo chooiceClassVo;
    private List<MClassVo> classlist;
    /**
     * Pending baby from the user record. When present at init, it drives the quick-add dialog
     * instead of the normal baby lookup, and its share code is sent on the button_add request.
     */
    private NewBabyVo newbabyvo;
    private AddBabyDialog fastAddDialog;
    /**
     * One instance serves as both the cancel and the dismiss listener of the quick-add dialog.
     */
    private FastAddBabyEnd onAddEndlistener = new FastAddBabyEnd();
    private HomeMenuAdapter adapter_homemenu;
    private ADViewPager viewpager;
    /**
     * One indicator dot per ad, index-aligned with ads; rebuilt whenever a "get" reply with ads
     * arrives.
     */
    private ImageView[] rbtns;
    private View view;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept because initData and onAccessComplete look up child views on it.
        view = inflater.inflate(R.layout.fragment_home, container, false);
        return view;
    }


    private MQuery mq;

    @Override
    public void initData() {
        // MQuery is bound to the inflated view, so createView must have run first.
        mq = new MQuery(view);
        mq.id(R.id.testId).clicked(this);
        // Starts the "init" step; its runInUi branch then chains the "get" step and the teacher or
        // parent branch.
        mq.uithread().setFlag("init").start(this);
    }

    /**
     * Counts "getbabylist" replies; addBaby treats a count above 1 as repeated failure. For
     * example, the first empty list (count 1) shows the add-baby prompt, and a second one (count
     * 2) closes the activity.
     */
    private int getbabytime;
    /**
     * Cache key for the banner reply, set to the user's mobile number during "init"; being static,
     * it is shared by every instance of this fragment.
     */
    private static String ADCACHEKET = "";

    @Override
    public void initView() {

    }

    @Override
    public Object runInThread(String flag, Object params, UiThread.Publisher publisher) {
        if (flag.equals("init")) {
            tabHomeActivity = (TabHomeActivity) getActivity();
            user = Setting.getInstance(getActivity()).getUser();
            // Must be set before any "get" step or loadAd request, since both key the cache on it.
            ADCACHEKET = user.getMobile();
            chooiceVo = Setting.getInstance(getActivity()).getUsedChooice2();
            chooiceClassVo = Setting.getInstance(getActivity()).getChooiceClass();
            viewpager = (ADViewPager) mq.id(R.id.viewpager).getView();
            adapter_homemenu = new HomeMenuAdapter(getActivity());
        } else if (flag.equals("get")) {
            return NetAccess.getCache(ADCACHEKET);
        } else if (flag.equals("savedata")) {
            Setting.getInstance(getActivity()).setUsedChooice2(chooiceVo);
        }
        return null;
    }

    @Override
    public void runInUi(String flag, Object result, boolean ispublish, float Progress) {
        if (flag.equals("init")) {
            // Reads cached banner data straight away so the banner can show before the network
            // reply arrives.
            mq.uithread().setFlag("get").start(this);
            mq.id(R.id.tv_noti).clicked(this);
            mq.id(R.id.tv_signrecod).clicked(this);
            mq.id(R.id.tv_eat).clicked(this);
            mq.id(R.id.tv_video).clicked(this);
            mq.id(R.id.tv_safe).clicked(this);
            mq.id(R.id.tv_contactlist).clicked(this);
            mq.id(R.id.btn_right).clicked(this);
            mq.id(R.id.tv_title).clicked(this);
            mq.id(R.id.gridview).adapter(adapter_homemenu);

            // Teachers resolve a class; parents either confirm a pending baby through the
            // quick-add dialog or resolve a baby.
            if (user.isTeacherVersion()) {
                //老师
                chooiceClass(chooiceClassVo);
            } else {
                //家长
                newbabyvo = user.getNew_baby_info();
                if (newbabyvo != null) {
                    fastAddDialog = new AddBabyDialog(getActivity());
                    // Passing this fragment makes it the dialog's click listener, which is how
                    // R.id.button_add reaches onClick.
                    fastAddDialog.show(newbabyvo, HomeFragment.this);
                    fastAddDialog.setOnCancelListener(onAddEndlistener);
                    fastAddDialog.setOnDismissListener(onAddEndlistener);
                } else
                    chooiceBaby(chooiceVo);
            }
        } else if (flag.equals("get")) {

            // Installed on each "get" step, this listener keeps the caption and dots in step with
            // the page. It returns early when no ads are loaded or the position is past the list,
            // as happens before the first reply.
            viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    if (rbtns == null || ads == null) return;
                    if (position >= ads.size() || ads.size() == 0) return;
                    mq.id(R.id.tv_bannercontent).text(ads.get(position).getTitle());

                    // Only the dot at the selected index is focused; position 2 of 4 gives
                    // unfocused, unfocused, focused, unfocused.
                    for (int i = 0; i < rbtns.length; i++) {
                        if (position == i) {
                            rbtns[i].setBackgroundResource(R.drawable.page_indicator_focused);
                        } else {
                            rbtns[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            viewpager.setOnPagerClickListener(new ADViewPager.OnPagerClickListener() {
                @Override
                public void onPageClick(View view, int position) {
                    if (ads == null || ads.size() == 0) return;
                    HomeAdVO ad = ads.get(position);
                    // The ad link is the user's base address joined with the ad's relative page
                    // path.
                    String url = user.getGuanggao() + ad.getHtml_path();
                    WindowsUtil.getInstance().goWebViewActivity(getActivity(), ad.getTitle(), url, false);
                    LogUtil.showlog(url);
                }
            });

            // Cached text goes through the same parser as a live reply, so cached and network
            // banner data share one path.
            onAccessComplete(true, (String) result, null, "get");
        } else if (flag.equals("savedata")) {
            // Runs after chooiceVo has been stored in the background, so the baby is applied only
            // once it is saved.
            chooiceBaby(chooiceVo);
        } else if (flag.equals("getbitmap")) {
            mq.id(R.id.tv_noti).getView().postInvalidate();
        }
    }

    @Override
    public void onClick(View view) {
        if (isHidden()) return;
        // This first pass only gates the four school tiles. With school id 0 it shows a "not open"
        // message and returns; otherwise it falls through to default, and the second switch does
        // the navigation.
        switch (view.getId()) {
            case R.id.tv_noti:
            case R.id.tv_signrecod:
            case R.id.tv_eat:
            case R.id.tv_contactlist:
                if (chooiceVo.getSchoolId() == 0) {
                    ToastUtil.showMessage(getActivity(), R.string.noopen);
                    return;
                }
            default:
                break;
        }
        switch (view.getId()) {
            // Opens the class picker for teachers and the baby picker for parents; the chosen item
            // comes back through onDataUpdate.
            case R.id.btn_right:
                if (user.isTeacherVersion())
                    startActivity(new Intent(getActivity(), ChooiceClassActivity.class));
                else
                    startActivity(new Intent(getActivity(), ChooiceBabyActivity.class));
                break;
            case R.id.button_add: {
                //快速添加宝贝
                HashMap<String, String> params = new HashMap<>();
                // Binds the pending baby using its share code and the relation picked in the
                // dialog; the reply arrives under flag "bindcode".
                params.put("baby_card_id", newbabyvo.getShareCode());
                params.put("relation", fastAddDialog.getChooiceRelation());
                // RequestUtil.parse returns the map to send, so its result replaces params.
                params = RequestUtil.parse(getActivity(), params);
                mq.request().setFlag("bindcode").showDialog("添加中...", true).setParams(params).byPost("http://school-service.example/baby/bind", this);
            }
            break;
            case R.id.testId: {
                LogUtil.showlog("speechSynthesizer.speak");
                BaiDuTTSSpeechSynthesizer baiDuTTSSpeechSynthesizer = new BaiDuTTSSpeechSynthesizer(getActivity());
                baiDuTTSSpeechSynthesizer.getSpeechSynthesizer().speak("欢迎abc");
            }
            break;
            case R.id.tv_noti:
                startActivity(new Intent(getActivity(), SchoolNoticeActivity.class));
                break;
            case R.id.tv_signrecod:
                // Without a card number the user is first sent to bind a card; with one, to the
                // attendance records.
                if (chooiceVo != null) {
                    if (TextUtils.isEmpty(chooiceVo.getCardNumber())) {
                        ToastUtil.showMessage(getActivity(), R.string.home_attenttip);
                        startActivity(new Intent(getActivity(), BindAttenCardActivity.class));
                    } else
                        startActivity(new Intent(getActivity(), AttendanceActivity.class));
                } else
                    ToastUtil.showMessage(getActivity(), "error");
                break;
            case R.id.tv_eat:
                startActivity(new Intent(getActivity(), WeekFooListActivity.class));
                break;
            case R.id.tv_contactlist:
                startActivity(new Intent(getActivity(), AddressBookActivity2.class));
                break;
            case R.id.tv_safe:
                startActivity(new Intent(getActivity(), HomeNewActivity.class).putExtra("isCenterFromFragment", true));
                break;
            case R.id.tv_video:
                startActivity(new Intent(getActivity(), VideoListActivity.class));
                break;
        }
    }

    @Override
    public void onAccessComplete(boolean success, String result, VolleyError error, String flag) {

        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (flag.equals("get")) {
            // A failed check clears the cached banner reply so it is not replayed from cache on
            // the next "get".
            if (ResultUtil.getInstance().checkResult(result, getActivity(), false)) {
                JSONObject jo = JSONObject.parseObject(result);
                ads = JSONArray.parseArray(jo.getString("data"), HomeAdVO.class);
                if (ads != null && !ads.isEmpty()) {
                    int len = ads.size();
                    List<String> urls = new ArrayList<>();
                    // Dots and image urls are built in one loop, so index i in ads, urls and rbtns
                    // refers to the same ad; the first dot starts focused to match page 0.
                    rbtns = new ImageView[len];
                    // Each dot is an 8dp square with an 8dp left margin, and all dots share one
                    // LayoutParams.
                    int px = DensityUtil.dip2px(getActivity(), 8.0F);
                    LinearLayout.LayoutParams pl = new LinearLayout.LayoutParams(px, px);
                    pl.leftMargin = px;
                    LinearLayout LL = (LinearLayout) view.findViewById(R.id.layout);
                    LL.removeAllViews();
                    for (int i = 0; i < len; i++) {
                        urls.add(user.getGuanggao() + ads.get(i).getView_img());
                        ImageView img = new ImageView(getActivity());
                        img.setLayoutParams(pl);
                        if (i == 0)
                            img.setBackgroundResource(R.drawable.page_indicator_focused);
                        else
                            img.setBackgroundResource(R.drawable.page_indicator_unfocused);
                        LL.addView(img);
                        rbtns[i] = img;
                    }

                    // The pager is stopped before the images are swapped and restarted afterwards,
                    // starting on page 0.
                    viewpager.stop();
                    viewpager.setImages(urls, 0);
                    viewpager.start();
                } else {
                    // With no ads the pager, caption and dots are cleared so the previous banner
                    // does not linger.
                    viewpager.removeAllViews();
                    ((TextView) view.findViewById(R.id.tv_bannercontent)).setText("");
                    LinearLayout LL = (LinearLayout) view.findViewById(R.id.layout);
                    LL.removeAllViews();
                }
            } else
                NetAccess.clearCache(ADCACHEKET);
        } else if (flag.equals("getbabylist")) {
            getbabytime++;
            if (ResultUtil.getInstance().checkResult(result, getActivity(), false)) {
                JSONObject jo = JSONObject.parseObject(result);
                babylist = JSONObject.parseArray(jo.getString("data"), UsedVo2.class);
                if (babylist != null && !babylist.isEmpty()) {
                    // Defaults to the first baby, then prefers the one matching the user's stored
                    // baby id when that id is non-zero.
                    chooiceVo = babylist.get(0);
                    if (user.getBabyId() != 0) {
                        for (UsedVo2 uvo : babylist) {
                            if (uvo.getId() == user.getBabyId()) {
                                chooiceVo = uvo;
                                break;
                            }
                        }
                    }
                    // The save runs in the background, and the "savedata" UI step then calls
                    // chooiceBaby with the new choice.
                    mq.uithread().setFlag("savedata").start(this);
                } else {
                    LogUtil.showlog("user.isHsaBaby()" + user.isHsaBaby());
                    // An empty list or a failed reply leads to the add-baby prompt only when the
                    // user record does not already report a baby.
                    if (!user.isHsaBaby())
                        addBaby();
                }
            } else {
                LogUtil.showlog("user.isHsaBaby()" + user.isHsaBaby());
                if (!user.isHsaBaby())
                    addBaby();
            }
        } else if (flag.equals("bindcode")) {
            // Dismissing fires FastAddBabyEnd.onDismiss, which re-runs chooiceBaby for the current
            // choice.
            fastAddDialog.dismiss();
            if (ResultUtil.getInstance().checkResult(result, getActivity())) {
            }
            // Clears the pending baby on the in-memory user whatever the reply was, so this object
            // does not take the quick-add path again.
            user.setNew_baby_info(null);
        } else if (flag.equals("loadHomeMenu")) {

        } else if (flag.equals("getClassList")) {
            if (ResultUtil.getInstance().checkResult(result, getActivity())) {
                JSONObject jo = JSONObject.parseObject(result);
                classlist = JSONObject.parseArray(jo.getString("data"), MClassVo.class);
                // The first class becomes the stored choice and the whole list is saved; the
                // in-memory choice is replaced only when it was unset or had id 0.
                if (user.isTeacherVersion()) {
                    if (classlist != null && !classlist.isEmpty()) {
                        MClassVo chooicetemp = classlist.get(0);
                        Setting.getInstance(getActivity()).setChooiceClass(chooicetemp);
                        Setting.getInstance(getActivity()).setClassVoList(classlist);
                        LogUtil.showlog("setClassVoList");
                        if (chooiceClassVo == null || chooiceClassVo.getId() == 0)
                            chooiceClassVo = chooicetemp;

                        chooiceClass(chooicetemp);
                    } else {
                        // With no classes, the yes button switches the user to the parent side and
                        // the no button only shows a message.
                        DialogUtil.showYNDialog(getActivity(), "提示", "你还没有班级,是否需要切换到家长版本?",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        VersionControlService.changeVersion(getActivity(), user, false);
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ToastUtil.showMessage(getActivity(), "你还没有班级，请联系星河客服!添加班级后使用!");
                                    }
                                });
                    }


                }
            }
        }

    }

    /**
     * Asks the user to add a baby; the add screen reports back to onActivityResult with request
     * code 29049. When getbabytime is already above 1, it shows a server error and closes the
     * activity instead.
     */
    private void addBaby() {
        if (getbabytime > 1) {
            ToastUtil.showMessage(getActivity(), "服务器异常!(336)");
            getActivity().finish();
        } else
            DialogUtil.showOKDialog(getActivity(), "提示", "你还没有添加孩子，请先添加孩子!", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivityForResult(new Intent(getActivity(), AddBabyActivity.class), 29049);
                }
            });
    }

    /**
     * Teacher path. When the stored class has id 0 it requests the class list, whose reply calls
     * this method again with the first class; otherwise it fills the grid from the teacher
     * modules. When the passed class has an id, it requests banner ads for that class and tells
     * the tab activity to set up its message fragment.
     */
    private void chooiceClass(MClassVo classVo) {

        if (chooiceClassVo.getId() == 0) {
            HashMap<String, String> map = new HashMap<>();
            map = RequestUtil.parse(getActivity(), map);
            mq.request().setFlag("getClassList").setParams(map).byPost("http://school-service.example/class/list", this);
        } else {
            List<HomeMenuVo> sulist = user.getTeacher_module();
            // An empty teacher module list ends the activity, since the grid would have nothing to
            // show.
            if (sulist == null || sulist.size() == 0) {
                ToastUtil.showMessage(getActivity(), "error home 443");
                getActivity().finish();
                return;
            }
            if (user.getTeacher_module() != null)
                Collections.sort(user.getTeacher_module());

            adapter_homemenu.setData(user.getTeacher_module());
        }
        if (user.isTeacherVersion())
            mq.id(R.id.tv_title).text(user.getShoolName());
        if (classVo.getId() != 0) {
            HashMap<String, String> params = new HashMap<>();
            // Ads are requested by class here, so the baby id is sent as 0; the parent path does
            // the reverse.
            params.put("baby_id", "" + 0);
            params.put("classId", "" + classVo.getId());
            params = RequestUtil.parse(getActivity(), params);
            // byCachePost stores the reply under ADCACHEKET, the same key the "get" background
            // step reads.
            mq.request().setParams(params).setCachekey(ADCACHEKET).setFlag("get").byCachePost("http://school-service.example/app/loadAd", this);

            tabHomeActivity.initMsgFragment();
        }
    }

    /**
     * Parent path, with three cases. No baby or id 0 fetches the baby list. A baby missing sex or
     * birthday gets a prompt to edit it (request code 22153), and the grid is still filled.
     * Otherwise title, grid, tile icons and ads are set.
     */
    private void chooiceBaby(final UsedVo2 baby) {
        if (baby == null || baby.getId() == 0) {
            HashMap<String, String> map = new HashMap<>();
            map = RequestUtil.parse(getActivity(), map);
            mq.request().setFlag("getbabylist").setParams(map).byPost("http://school-service.example/baby/list", this);
        } else if (TextUtils.isEmpty(baby.getSex()) || TextUtils.isEmpty(baby.getBirthday())) {
            // MessageFormat puts the baby's name in place of {0}.
            String tip = MessageFormat.format("为了获取更好的使用体验，您必须完善“{0}”的生日、性别、头像及其他相关资料。", baby.getName());
            DialogUtil.showOKDialog(getActivity(), "温馨提醒", tip, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    WindowsUtil.getInstance().goEditBaby(getActivity(), 22153, baby);
                }
            });
            List<HomeMenuVo> modules = baby.getModule();
            if (modules != null)
                Collections.sort(modules);
            adapter_homemenu.setData(modules);

        } else {
            mq.id(R.id.gridview).adapter(adapter_homemenu);
            List<HomeMenuVo> modules;
            if (!user.isTeacherVersion()) {
                // The title shows name plus age when no school name is set, and name plus class
                // name otherwise.
                if (TextUtils.isEmpty(chooiceVo.getSchoolName()))
                    mq.id(R.id.tv_title).text(baby.getName() + "(" + DateUtil.getAge(baby.getBirthday(), null) + ")");
                else
                    mq.id(R.id.tv_title).text(baby.getName() + "(" + chooiceVo.getClassName() + ")");

                modules = baby.getModule();
            } else {
                modules = user.getTeacher_module();
            }
            if (modules != null)
                Collections.sort(modules);
            adapter_homemenu.setData(modules);
            // School id 0 switches the four school tiles to greyed icons, matching the onClick
            // check that blocks them.
            if (baby.getSchoolId() == 0) {
                mq.id(R.id.tv_noti).CompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_notity_un, 0, 0);
                mq.id(R.id.tv_signrecod).CompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_signrecod_un, 0, 0);
                mq.id(R.id.tv_eat).CompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_eat_un, 0, 0);
                mq.id(R.id.tv_contactlist).CompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_contactlist_un, 0, 0);
            } else {
                mq.id(R.id.tv_noti).CompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_notity, 0, 0);
                mq.id(R.id.tv_signrecod).CompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_signrecod, 0, 0);
                mq.id(R.id.tv_eat).CompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_eat, 0, 0);
                mq.id(R.id.tv_contactlist).CompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_contactlist, 0, 0);
            }

            HashMap<String, String> params = new HashMap<>();
            params.put("baby_id", "" + baby.getId());
            params.put("classId", "" + 0);
            params = RequestUtil.parse(getActivity(), params);
            mq.request().setParams(params).setCachekey(ADCACHEKET).setFlag("get").byCachePost("http://school-service.example/app/loadAd", this);

            tabHomeActivity.initMsgFragment();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (viewpager != null)
            viewpager.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (viewpager != null)
            viewpager.start();
    }

    @Override
    public boolean onDataUpdate(Object data) {
        if (data instanceof UsedVo2) {
            final UsedVo2 vo = (UsedVo2) data;
            if (chooiceVo.getId() != vo.getId()) {
                chooiceVo = vo;
            }
            UiThread.init(getActivity()).setRunDelay(1000).start(new UiThread.UIThreadEvent() {
                @Override
                public void runInUi(String flag, Object result, boolean ispublish, float Progress) {
                    chooiceBaby(chooiceVo);
                }

                @Override
                public Object runInThread(String flag, Object params, UiThread.Publisher publisher) {
                    user = Setting.getInstance(getActivity()).getUser();
                    return null;
                }
            });
        } else if (data instanceof EditBabyVo) {
            EditBabyVo vo = (EditBabyVo) data;
            if (TextUtils.isEmpty(chooiceVo.getSchoolName()))
                mq.id(R.id.tv_title).text(vo.getName() + "(" + DateUtil.getAge(vo.getBirth(), "yyyy-MM-dd") + ")");
            else
                mq.id(R.id.tv_title).text(vo.getName() + "(" + chooiceVo.getClassName() + ")");
            if (chooiceVo != null) {
                chooiceVo.setName(vo.getName());
                // The edited birth value gains a " 00:00:00" time part, so a yyyy-MM-dd value is
                // stored as date plus midnight.
                chooiceVo.setBirthday(vo.getBirth() + " 00:00:00");
                chooiceVo.setSex(vo.getSex());
                chooiceVo.setCity(vo.getCity());
            }
        } else if (data instanceof MClassVo) {
            chooiceClassVo = (MClassVo) data;
            chooiceClass(chooiceClassVo);
            mq.id(R.id.tv_title).text(user.getShoolName());
            if (user.getTeacher_module() != null)
                Collections.sort(user.getTeacher_module());
            adapter_homemenu.setData(user.getTeacher_module());
        }
        return super.onDataUpdate(data);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 29049) {
            if (resultCode == Activity.RESULT_OK) {
                //添加完成
                chooiceBaby(null);
            } else {
                ToastUtil.showMessage(getActivity(), "您未添加宝贝信息!");
                LoginVO loginvo = Setting.getInstance(getActivity()).getLogin();
                loginvo.setIsexit(true);
                Setting.getInstance(getActivity()).setLogin(loginvo);
                WindowsUtil.getInstance().destroyUser(getActivity());
            }
        } else if (requestCode == 22153) {
            if (resultCode != Activity.RESULT_OK) {
                ToastUtil.showMessage(getActivity(), "您未完善宝贝资料，无法继续正常使用。请重新登录后完善宝贝资料再尝试!");
                LoginVO loginvo = Setting.getInstance(getActivity()).getLogin();
                loginvo.setIsexit(true);
                Setting.getInstance(getActivity()).setLogin(loginvo);
                WindowsUtil.getInstance().destroyUser(getActivity());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Listener for the quick-add dialog. Only dismissal acts: it re-runs chooiceBaby with the
     * current choice so the home screen is filled once the dialog closes, while cancel only logs.
     */
    private class FastAddBabyEnd implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {

        public void reChooice() {
            chooiceBaby(chooiceVo);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            LogUtil.showlog("onDismiss");
            reChooice();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            LogUtil.showlog("onCancel");
        }
    }

}
