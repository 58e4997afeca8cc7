// Stand-in for the Volley helper library's LoadControler: the handle of a Volley request, which
// cancel stops.
package com.android.http;

import com.android.volley.Request;

public class LoadControler {
	private final Request<?> request;

	public LoadControler(Request<?> request) {
		this.request = request;
	}

	public void cancel() {
		request.cancel();
	}
}
