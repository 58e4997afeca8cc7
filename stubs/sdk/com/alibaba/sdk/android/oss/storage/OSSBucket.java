// Stand-in for the Alibaba OSS SDK's OSSBucket: a named bucket of the storage server.
package com.alibaba.sdk.android.oss.storage;

public class OSSBucket {
	final String bucketName;

	public OSSBucket(String bucketName) {
		this.bucketName = bucketName;
	}
}
