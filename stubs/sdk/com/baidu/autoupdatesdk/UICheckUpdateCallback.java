// Stand-in for the Baidu auto-update SDK's UICheckUpdateCallback: told when an update check ends.
// The app passes it to no check, so it is never called.
package com.baidu.autoupdatesdk;

public interface UICheckUpdateCallback {
	void onCheckComplete();
}
