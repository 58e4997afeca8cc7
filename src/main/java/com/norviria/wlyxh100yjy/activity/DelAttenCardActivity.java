/*
 * Shows the chosen child's details and card number, read from Setting under the "init" flag, and
 * lets the user dial the phone number shown on screen. runInThread loads the chosen child and the
 * user, then runInUi fills in the header image, name, school and class, and card number. The bind
 * button, relabelled for unbinding, only shows a toast message and sends no request. Tapping the
 * title text closes the screen.
 */
package com.norviria.wlyxh100yjy.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.android.volley.VolleyError;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.NetAccess;
import com.norviria.mquery.UiThread;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.impl.BaseActivity;
import com.norviria.wlyxh100yjy.impl.ClassConcrete;
import com.norviria.wlyxh100yjy.util.ResultUtil;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.util.ToastUtil;
import com.norviria.wlyxh100yjy.vo.UsedVo2;
import com.norviria.wlyxh100yjy.vo.UserVO;

public class DelAttenCardActivity extends BaseActivity implements View.OnClickListener, NetAccess.NetAccessListener, UiThread.UIThreadEvent
{

    private MQuery mq;
    private UsedVo2 chooiceBaby;
    private UserVO uinfo;

    @Override
    public void createActivity(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_delbindattentcard);
    }

    @Override
    public void initData()
    {
        mq = new MQuery(this);
        mq.uithread().setFlag("init").start(this);
    }

    @Override
    public void initView()
    {
        mq.id(R.id.title_text).clicked(this);
        mq.id(R.id.btn_bind).clicked(this);
        mq.id(R.id.btn_bind).text("解除绑定");
        mq.id(R.id.layout_phone).clicked(this);

    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
        case R.id.title_text:// 返回
            finish();
            break;
        case R.id.btn_bind:// 解除绑定
            ToastUtil.showMessage(this, "请联系客户进行解绑!");
            break;
        case R.id.layout_phone:
            String number = mq.id(R.id.tv_phone).getText();
            Intent intent = new Intent();
            intent.setAction("android.intent.action.DIAL");
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call,
            // so no call permission is needed. The number is whatever tv_phone currently shows.
            intent.setData(Uri.parse("tel:" + number));
            startActivity(intent);
            break;
        }
    }

    @Override
    public void onAccessComplete(boolean success, String object, VolleyError error, String flag)
    {
        if (ResultUtil.getInstance().checkResult(object, getActivity()))
        {
            chooiceBaby.setCardNumber("");
            Setting.getInstance(this).setUsedChooice2(chooiceBaby);
            ClassConcrete.getInstance().postDataUpdate(getClass(), chooiceBaby);
            finish();
        }
    }

    @Override
    public Object runInThread(String flag, Object obj, UiThread.Publisher publisher)
    {
        if (flag.equals("init"))
        {
            // Both values are read here and used in runInUi, which dereferences them without null
            // checks.
            chooiceBaby = Setting.getInstance(this).getUsedChooice2();
            uinfo = Setting.getInstance(this).getUser();
        }
        return null;
    }

    @Override
    public void runInUi(String flag, Object obj, boolean ispublish, float progress)
    {
        if (flag.equals("init"))
        {
            // The argument to image() is the user's getTouxiang value with the child's getTopImage
            // value appended.
            mq.id(R.id.header).image(uinfo.getTouxiang() + chooiceBaby.getTopImage());
            mq.id(R.id.name).text(chooiceBaby.getName());
            mq.id(R.id.tv_class).text(chooiceBaby.getSchoolName() + " " + chooiceBaby.getClassName());
            mq.id(R.id.number).text(chooiceBaby.getCardNumber());
        }
    }

}
