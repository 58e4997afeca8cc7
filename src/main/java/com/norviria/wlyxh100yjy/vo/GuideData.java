package com.norviria.wlyxh100yjy.vo;

import java.io.Serializable;

/**
 * One step of a guide overlay: the area of the view it points at, in pixels, and its text.
 * Public fields, set and read directly by the guide views.
 */
public class GuideData implements Serializable {
	public int id;//所指控件的id
	public int x;
	public int y;
	public int width;
	public int height;
	public String conent;//提示文字

	/**
	 * Logged by the guide views before and after they move the area inside the screen.
	 */
	@Override
	public String toString() {
		return "GuideData[id=" + id + ", x=" + x + ", y=" + y + ", width=" + width + ", height="
				+ height + ", conent=" + conent + "]";
	}
}
