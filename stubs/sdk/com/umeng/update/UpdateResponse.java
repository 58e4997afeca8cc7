// Stand-in for the Umeng update SDK's UpdateResponse: the newer version that a check found.
package com.umeng.update;

public class UpdateResponse {
	final String versionName, notes, url;

	UpdateResponse(String versionName, String notes, String url) {
		this.versionName = versionName;
		this.notes = notes;
		this.url = url;
	}
}
