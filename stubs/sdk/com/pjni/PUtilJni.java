// Stand-in for the native image effect library PUtilJni: applies no effect; the bitmap is left
// as it is.
package com.pjni;

import android.graphics.Bitmap;

public class PUtilJni {
	private PUtilJni() {
	}

	public static void effectUpdate(Bitmap bitmap) {
	}
}
