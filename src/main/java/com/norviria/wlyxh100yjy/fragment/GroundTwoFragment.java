/*
 * Shows a list of three placeholder shop rows and makes no network request. The "init" task
 * creates the placeholders, and runInUi attaches them through groundShopOneAdapter.
 */
package com.norviria.wlyxh100yjy.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norviria.mquery.MQuery;
import com.norviria.mquery.UiThread;
import com.norviria.wlyxh100yjy.R;
import com.norviria.wlyxh100yjy.adapter.groundShopOneAdapter;
import com.norviria.wlyxh100yjy.impl.BaseFrament;
import com.norviria.wlyxh100yjy.view.XListView;
import com.norviria.wlyxh100yjy.vo.GroundShopVo;

import java.util.ArrayList;
import java.util.List;

public class GroundTwoFragment extends BaseFrament implements UiThread.UIThreadEvent {

    private View view;
    private MQuery mq;
    private XListView listView;
    private groundShopOneAdapter listAdapter;

    private List<GroundShopVo> data;

    @Override
    public void initData() {
        mq = new MQuery(view);
        mq.uithread().setFlag("init").start(this);
    }

    @Override
    public void initView() {
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_groundtwo, container, false);
        return view;
    }

    /**
     * The flag is not checked. Lookups and data happen here, and the list is set up and its
     * adapter attached in runInUi.
     */
    @Override
    public Object runInThread(String flag, Object obj, UiThread.Publisher publisher) {
        listView = (XListView) view.findViewById(R.id.listview);
        data = new ArrayList<>();
        // Each row is a new GroundShopVo with no fields set.
        for (int i = 0; i < 3; i++) {
            GroundShopVo vo = new GroundShopVo();
            data.add(vo);
        }
        return null;
    }

    @Override
    public void runInUi(String flag, Object obj, boolean ispublish, float progress) {
        // A null divider removes the separators between rows.
        listView.setDivider(null);
        // Both pull gestures are off, so these three rows are all the list ever shows.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listAdapter = new groundShopOneAdapter(getActivity());
        listView.setAdapter(listAdapter);
        listAdapter.setData(data);
    }
}
