/*
 * Exposes methods to JavaScript in a WebView through @JavascriptInterface. A page can use them to
 * check for and launch installed apps, read the app version and stored Setting values as JSON,
 * start a file download and show a toast. Most results are int 1 for success and 0 for failure.
 * The constructor caches the package manager and the launcher activity list once, and the
 * label-based methods search only that cached list.
 */
package com.norviria.wlyxh100yjy.subclass;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONObject;
import com.norviria.wlyxh100yjy.service.YjyDownLoadService;
import com.norviria.wlyxh100yjy.util.AppUtil;
import com.norviria.wlyxh100yjy.util.LogUtil;
import com.norviria.wlyxh100yjy.util.Setting;
import com.norviria.wlyxh100yjy.util.ToastUtil;

import java.io.File;
import java.util.List;

public class XH100JavaScriptInteface {
    private Activity mactivtiy;

    public XH100JavaScriptInteface(Activity activtiy) {
        this.mactivtiy = activtiy;
        pm = mactivtiy.getPackageManager();

        // Collects every activity with a launcher entry once. Apps installed or removed later are
        // not seen by isAppInstalled or startApp.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveInfos = pm.queryIntentActivities(mainIntent, 0);
    }

    private PackageManager pm;

    private List<ResolveInfo> resolveInfos;

    @JavascriptInterface
    public int isPackageInstalled(String packagename) {
        LogUtil.showlog("isPackageInstalled?" + packagename);
        PackageInfo packageInfo = null;
        // getPackageInfo throws when the package is not installed, so the caught exception leaves
        // packageInfo null and the method returns 0.
        try {
            packageInfo = pm.getPackageInfo(packagename, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return packageInfo == null ? 0 : 1;
    }

    @JavascriptInterface
    public int startPackage(String packagename) {
        LogUtil.showlog("startPackage?" + packagename);
        Intent intent = pm.getLaunchIntentForPackage(packagename);
        // A null launch intent means the package is absent or has no launcher activity.
        if (intent == null)
            return 0;
        mactivtiy.startActivity(intent);
        return 1;
    }

    @JavascriptInterface
    public int isAppInstalled(String appname) {
        LogUtil.showlog("isAppInstalled?" + appname);
        for (ResolveInfo info : resolveInfos) {
            String pkgName = info.activityInfo.packageName;
            LogUtil.showlog("pkgName:" + pkgName);
            String lad = info.loadLabel(pm).toString();
            LogUtil.showlog("name:" + lad);
            // Matches the visible launcher label exactly, not the package name, and the first
            // matching entry wins.
            if (lad.equals(appname))
                return 1;
        }
        return 0;
    }

    @JavascriptInterface
    public int startApp(String appname) {
        LogUtil.showlog("startApp?" + appname);
        for (ResolveInfo info : resolveInfos) {
            String ladname = info.loadLabel(pm).toString();
            LogUtil.showlog("ladName:" + ladname);
            if (!ladname.equals(appname))
                continue;
            String activityName = info.activityInfo.name;
            String pname = info.activityInfo.packageName;
            LogUtil.showlog("activityName:" + activityName);
            LogUtil.showlog("pname:" + pname);
            Intent launchIntent = new Intent();
            // The explicit component targets the exact activity that was found by its label.
            launchIntent.setComponent(new ComponentName(pname, activityName));
            mactivtiy.startActivity(launchIntent);
            return 1;
        }
        return 0;
    }

    @JavascriptInterface
    public String getAppVersion() {
        return AppUtil.getselfVersionName(mactivtiy);
    }

    @JavascriptInterface
    public String getChooiceBabyJson() {
        // Setting values are serialized with fastjson, so the page receives a JSON string.
        return JSONObject.toJSONString(Setting.getInstance(mactivtiy).getUsedChooice2());
    }

    @JavascriptInterface
    public String getChooiceClass() {
        return JSONObject.toJSONString(Setting.getInstance(mactivtiy).getChooiceClass());
    }

    @JavascriptInterface
    public String getUserInfo() {
        return JSONObject.toJSONString(Setting.getInstance(mactivtiy).getUser());
    }

    @JavascriptInterface
    public int startDownLoad(String url, String filepath) {
        try {
            // An empty file is created first when it is missing. createNewFile throws if the
            // parent directory does not exist, and any exception returns 0 without starting the
            // service.
            File file = new File(filepath);
            if (!file.exists()) {
                file.createNewFile();
            }
            YjyDownLoadService.startDown(mactivtiy, url, filepath);
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @JavascriptInterface
    public void toast(String msg) {
        ToastUtil.showMessage(mactivtiy, msg);
    }
}
