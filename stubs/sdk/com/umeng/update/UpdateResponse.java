// Stand-in for the Umeng update SDK's UpdateResponse: a new version found by a check. The
// stand-in's check finds none, so none is ever made.
package com.umeng.update;

public class UpdateResponse {
	private UpdateResponse() {
	}
}
