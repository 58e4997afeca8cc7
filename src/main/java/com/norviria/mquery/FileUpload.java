package com.norviria.mquery;

/**
 * @ClassName: FileUpload
 * @Description: 文件上传
 */
public class FileUpload {

	/**
	 * 上传进度与结果回调
	 */
	public interface UploadListener {
		/**
		 * 上传进度
		 */
		void onProgressUpdate(float progress);

		/**
		 * 上传结束: success 是否成功, object 服务器返回的内容, errorinfo 失败原因
		 */
		void onUploadEnd(boolean success, String object, Exception errorinfo);
	}
}
