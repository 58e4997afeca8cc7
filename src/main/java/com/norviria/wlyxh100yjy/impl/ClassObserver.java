package com.norviria.wlyxh100yjy.impl;

/**
 * Receives what ClassConcrete.postDataUpdate sends: every registered observer gets every post
 * and picks what it knows by the data's type.
 */
public interface ClassObserver {

	/**
	 * @return true when the data was for this observer; every other observer still gets it
	 */
	boolean onDataUpdate(Object data);
}
