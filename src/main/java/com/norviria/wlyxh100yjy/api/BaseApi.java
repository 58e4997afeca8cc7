/*
 * Holds the context, request flag and listener that a subclass such as DynamicApi uses for each
 * network request it sends.
 */
package com.norviria.wlyxh100yjy.api;

import android.content.Context;

import com.norviria.mquery.NetAccess;

public abstract class BaseApi {
    public Context mContext;
    public String mFlag;
    public NetAccess.NetAccessListener mListener;

    public BaseApi(Context context, String flag, NetAccess.NetAccessListener listener) {
        mContext = context;
        mListener = listener;
        mFlag = flag;
    }
}
