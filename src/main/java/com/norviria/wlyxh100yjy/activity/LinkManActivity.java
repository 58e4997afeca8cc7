/*
 * Hosts LinkManFragment in the layout_fragm container under the tag "ground@" and sets up the
 * title bar. initView commits the fragment, then calls runInUi with "init" directly on the UI
 * thread. No background step runs, and runInThread returns null.
 */
package com.norviria.wlyxh100yjy.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.norviria.mquery.MQuery;
import com.norviria.mquery.UiThread;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.fragment.LinkManFragment;
import com.norviria.wlyxh100yjy.impl.BaseFramActivity;

public class LinkManActivity extends BaseFramActivity implements
        UiThread.UIThreadEvent, View.OnClickListener {

    private MQuery mq;

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_linkman);
    }

    @Override
    public void initData() {
        mq = new MQuery(this);
    }

    @Override
    public void initView() {
        FragmentManager fmanger = getSupportFragmentManager();
        FragmentTransaction framtran = fmanger.beginTransaction();
        framtran.add(R.id.layout_fragm, new LinkManFragment(), "ground@");

        framtran.commit();
        // Called directly rather than through UiThread, so the title bar is ready by the time
        // initView returns.
        runInUi("init", null, false, 0);
    }

    @Override
    public Object runInThread(String flag, Object obj, UiThread.Publisher publisher) {
        return null;
    }

    @Override
    public void runInUi(String flag, Object obj, boolean ispublish, float progress) {
        // The title bar is set up only when the "init" flag reaches this method.
        if (flag.equals("init")) {
            mq.id(R.id.title_text).text("成长圈");
            mq.id(R.id.title_centre).visibility(View.GONE);

            mq.id(R.id.btn_titlemenu).image(R.drawable.icon_adddynmic);
            mq.id(R.id.btn_titlemenu).clicked(this);
            mq.id(R.id.title_text).clicked(this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Tapping the title text closes this screen.
            case R.id.title_text:
                finish();
                break;
        }
    }


}
