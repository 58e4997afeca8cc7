package com.norviria.wlyxh100yjy.impl;

import com.norviria.wlyxh100yjy.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's update bus. The base screens (BaseActivity, BaseFramActivity, BaseFrament) register
 * while they live, and a post from anywhere (a screen, a receiver, the long connection) reaches
 * each of them, the sender included, in the order they registered. Posts are delivered at once
 * on the posting thread; the posters are on the main thread.
 */
public class ClassConcrete {

	private static ClassConcrete classConcrete;

	private final List<ClassObserver> observers = new ArrayList<ClassObserver>();

	public static synchronized ClassConcrete getInstance() {
		if (classConcrete == null) {
			classConcrete = new ClassConcrete();
		}
		return classConcrete;
	}

	public synchronized void addObserver(ClassObserver observer) {
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public synchronized void removeObserver(ClassObserver observer) {
		observers.remove(observer);
	}

	/** Whether an observer of exactly this class is registered, e.g. the message tab is open. */
	public synchronized boolean containThisClass(Class<?> cls) {
		for (ClassObserver observer : observers) {
			if (observer.getClass() == cls) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Hands data to every registered observer. from names the sender, for the log only.
	 */
	public void postDataUpdate(Class<?> from, Object data) {
		List<ClassObserver> targets;
		synchronized (this) {
			// A copy: an observer may open or close screens while it handles the data.
			targets = new ArrayList<ClassObserver>(observers);
		}
		LogUtil.showlog("postDataUpdate from " + (from == null ? null : from.getName()) + " to "
				+ targets.size() + " observers: " + (data == null ? null : data.getClass().getName()));
		for (ClassObserver observer : targets) {
			observer.onDataUpdate(data);
		}
	}
}
