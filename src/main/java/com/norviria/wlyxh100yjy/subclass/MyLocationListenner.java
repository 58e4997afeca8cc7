/*
 * Receives location fixes from the Baidu location SDK and forwards each one to the owning
 * BaseActivity through postDataUpdate. Point-of-interest callbacks are ignored, and a null
 * activity drops the update.
 */
package com.norviria.wlyxh100yjy.subclass;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.norviria.wlyxh100yjy.impl.BaseActivity;

public class MyLocationListenner implements BDLocationListener {
    private BaseActivity mActivity;
    public MyLocationListenner(BaseActivity activity){
        mActivity=activity;

    }
    @Override
    public void onReceiveLocation(BDLocation location) {
        if (mActivity!=null)
            mActivity.postDataUpdate(location);
    }

    @Override
    public void onReceivePoi(BDLocation location) {

    }
}
