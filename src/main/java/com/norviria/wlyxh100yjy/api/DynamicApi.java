/*
 * Sends server requests for a dynamic feed entry: deleting it, liking and unliking it, and adding
 * or deleting comments. Each method builds a string map of parameters, replaces it with what
 * RequestUtil.parse returns, and posts that map with NetAccess. Each post is tagged with the flag
 * given at construction, so the shared listener can tell which call answered. Only the comment
 * submit and delete calls show a progress dialog while they run.
 */
package com.norviria.wlyxh100yjy.api;

import android.content.Context;

import com.norviria.mquery.NetAccess;
import com.norviria.wlyxh100yjy.util.RequestUtil;

import java.util.HashMap;

public class DynamicApi extends BaseApi {

    public DynamicApi(Context context, String flag, NetAccess.NetAccessListener listener) {
        super(context, flag, listener);
    }

    /**
     * Returns a new instance on every call; nothing is cached.
     */
    public static DynamicApi init(Context context, String flag, NetAccess.NetAccessListener listener) {
        return new DynamicApi(context, flag, listener);
    }

    public void delDynam(boolean isClass, int dyid) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("dyid", dyid + "");
        // Booleans are sent as the strings "true" or "false"; for example, isClass false gives
        // isclass=false.
        params.put("isclass", isClass+"");
        params = RequestUtil.parse(mContext, params);
        NetAccess.request(mContext).setFlag(mFlag).
                setParams(params).
                byPost("http://api.example/dynamic/del", mListener);
    }

    public void postLike(int babyId, int dymId, boolean isclass, boolean isTeacherVersion) {
        HashMap<String, String> params = new HashMap<String, String>();
        // In the teacher version no babyId is sent, so the server gets only the dynamic id and the
        // isclass value.
        if (!isTeacherVersion) {
            params.put("babyId", babyId + "");
        }
        params.put("dynamic_id", dymId + "");
        params.put("isclass", isclass + "");
        params = RequestUtil.parse(mContext, params);
        NetAccess.request(mContext).setFlag(mFlag).
                setParams(params).
                byPost("http://api.example/praise/submit", mListener);
    }

    // 取消赞
    public void postDisLike(int dymId, boolean isclass) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The dymId argument is sent under the key praiseId, not dynamic_id, so the caller decides
        // which id goes here.
        params.put("praiseId", dymId + "");
        params.put("isclass", isclass + "");
        params = RequestUtil.parse(mContext, params);
        NetAccess.request(mContext).setFlag(mFlag).
                setParams(params).
                byPost("http://api.example/dynamin/delpraise", mListener);
    }

    public void postComment(int babyId, int dymId, int commId, String content, boolean isclass, boolean isTeacherVersion) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (!isTeacherVersion) {
            params.put("babyId", babyId + "");
        }
        params.put("dynamic_id", dymId + "");
        params.put("comment_id", commId + "");
        params.put("content", content);
        params.put("isclass", isclass + "");
        params = RequestUtil.parse(mContext, params);
        NetAccess.request(mContext).
                showDialog("评论中...", true).
                setFlag(mFlag).
                setParams(params).
                byPost("http://api.example/comment/submit", mListener);

    }

    public void delComment(int commId, boolean isclass) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("commid", commId + "");
        params.put("isclass", isclass + "");
        params = RequestUtil.parse(mContext, params);
        NetAccess.request(mContext).showDialog("删除中...", true).
                setFlag(mFlag).
        setParams(params).
                byPost("http://api.example/dynamic/delcom", mListener);
    }

}
