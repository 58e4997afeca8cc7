/*
 * Single-method contract that lets callers ask a view to load its plug-in.
 */
package com.norviria.wlyxh100yjy.view;

public interface ViewPulginInterface {
	/**加载插件！*/
	public void loadPlug();
}
