// Stand-in for the Alibaba OSS SDK's OSSFile: a file of a bucket under a key. upload copies the
// local file to <oss.root>/<bucket>/<key>, the folder that the server stand-in serves (system
// property oss.root, default target/oss).
package com.alibaba.sdk.android.oss.storage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class OSSFile {
	private final OSSBucket bucket;
	private final String key;
	private String uploadFilePath;
	private String contentType;

	public OSSFile(OSSBucket bucket, String key) {
		this.bucket = bucket;
		this.key = key;
	}

	public void setUploadFilePath(String path, String contentType) throws FileNotFoundException {
		if (!new File(path).isFile()) {
			throw new FileNotFoundException(path);
		}
		this.uploadFilePath = path;
		this.contentType = contentType;
	}

	public void upload() throws IOException {
		if (uploadFilePath == null) {
			throw new IOException("no file to upload for " + key);
		}
		Path target = Paths.get(System.getProperty("oss.root", "target/oss"), bucket.bucketName, key);
		Files.createDirectories(target.getParent());
		Files.copy(Paths.get(uploadFilePath), target, StandardCopyOption.REPLACE_EXISTING);
	}
}
