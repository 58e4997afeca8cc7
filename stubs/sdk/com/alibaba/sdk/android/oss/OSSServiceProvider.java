// Stand-in for the Alibaba OSS SDK's OSSServiceProvider: gives the one OSSService; it needs no
// setup.
package com.alibaba.sdk.android.oss;

public class OSSServiceProvider {
	private static final OSSService SERVICE = new OSSService();

	private OSSServiceProvider() {
	}

	public static OSSService getService() {
		return SERVICE;
	}
}
