/*
 * Shows that screens built on BaseActivity, BaseFramActivity and BaseFrament register with the
 * ActivityManager and ClassConcrete singletons by themselves. The test screens only record their
 * lifecycle hooks and the updates they receive. Each test drives them through Robolectric
 * controllers and then asserts what the singletons hold or deliver. Each test destroys its screens
 * at the end, because the singletons are shared by all the tests in the run.
 */
package com.norviria.wlyxh100yjy.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The base screens keep ActivityManager and ClassConcrete up to date by themselves.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenBusTest {

	/**
	 * Records the order of the base hooks and every update it is sent; the two lists are read by
	 * the tests.
	 */
	public static class ScreenA extends BaseActivity {
		final List<Object> received = new ArrayList<Object>();
		final List<String> steps = new ArrayList<String>();

		@Override
		public void createActivity(Bundle savedInstanceState) {
			steps.add("createActivity");
		}

		@Override
		public void initData() {
			steps.add("initData");
		}

		@Override
		public void initView() {
			steps.add("initView");
		}

		@Override
		public boolean onDataUpdate(Object data) {
			received.add(data);
			// Passing the update on to super keeps the base class's handling of the update in
			// place.
			return super.onDataUpdate(data);
		}
	}

	/**
	 * A subclass of ScreenA, used to show that finishing by class matches ScreenA only and leaves
	 * ScreenB open.
	 */
	public static class ScreenB extends ScreenA {
	}

	public static class TabsScreen extends BaseFramActivity {
		@Override
		public void createActivity(Bundle savedInstanceState) {
			FrameLayout layout = new FrameLayout(this);
			// Id 1 is the container that the fragment transaction adds the tab to.
			layout.setId(1);
			setContentView(layout);
		}

		@Override
		public void initData() {
		}

		@Override
		public void initView() {
		}
	}

	public static class TabFragment extends BaseFrament {
		final List<Object> received = new ArrayList<Object>();

		@Override
		public View createView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return new View(getActivity());
		}

		@Override
		public void initData() {
		}

		@Override
		public void initView() {
		}

		@Override
		public boolean onDataUpdate(Object data) {
			received.add(data);
			return super.onDataUpdate(data);
		}
	}

	@Test
	public void activityManagerFinishesTheNamedScreenThenAll() {
		ActivityController<ScreenA> controllerA = Robolectric.buildActivity(ScreenA.class).setup();
		ActivityController<ScreenB> controllerB = Robolectric.buildActivity(ScreenB.class).setup();

		ActivityManager.getInstance().finishActivity(ScreenA.class);
		assertTrue(controllerA.get().isFinishing());
		assertFalse(controllerB.get().isFinishing());

		ActivityManager.getInstance().finishAllActivity();
		assertTrue(controllerB.get().isFinishing());
		// Destroying both screens unregisters them, so the next test starts with empty singletons.
		controllerA.destroy();
		controllerB.destroy();
	}

	@Test
	public void postsReachEveryLiveScreenAndTheSenderUntilItIsDestroyed() {
		ActivityController<ScreenA> controllerA = Robolectric.buildActivity(ScreenA.class).setup();
		ScreenA a = controllerA.get();
		ActivityController<ScreenB> controllerB = Robolectric.buildActivity(ScreenB.class).setup();
		ScreenB b = controllerB.get();
		// The base onCreate calls the three hooks in this order.
		assertEquals("[createActivity, initData, initView]", a.steps.toString());
		assertTrue(ClassConcrete.getInstance().containThisClass(ScreenA.class));

		a.postDataUpdate("from a");
		// A post from a class that is not a screen still reaches every registered screen.
		ClassConcrete.getInstance().postDataUpdate(getClass(), "from elsewhere");
		// The sender receives its own post as well.
		assertEquals("[from a, from elsewhere]", a.received.toString());
		assertEquals("[from a, from elsewhere]", b.received.toString());

		// After destroy, ScreenA is unregistered: it keeps its 2 updates while B's third post
		// reaches only B.
		controllerA.pause().stop().destroy();
		assertFalse(ClassConcrete.getInstance().containThisClass(ScreenA.class));
		b.postDataUpdate("after");
		assertEquals(2, a.received.size());
		assertEquals(3, b.received.size());
		controllerB.destroy();
	}

	@Test
	public void aFragmentIsAnObserverOnlyOnceAdded() {
		ActivityController<TabsScreen> controller = Robolectric.buildActivity(TabsScreen.class).setup();
		TabsScreen screen = controller.get();
		TabFragment fragment = new TabFragment();
		assertFalse(ClassConcrete.getInstance().containThisClass(TabFragment.class));

		screen.getSupportFragmentManager().beginTransaction().add(1, fragment).commit();
		// Runs the commit now, so the fragment is attached before the checks.
		screen.getSupportFragmentManager().executePendingTransactions();
		assertTrue(ClassConcrete.getInstance().containThisClass(TabFragment.class));
		// view is set from createView when the fragment is added.
		assertTrue(fragment.view != null);
		screen.postDataUpdate("tab");
		assertEquals("[tab]", fragment.received.toString());

		screen.getSupportFragmentManager().beginTransaction().remove(fragment).commit();
		screen.getSupportFragmentManager().executePendingTransactions();
		// Removing the fragment unregisters it.
		assertFalse(ClassConcrete.getInstance().containThisClass(TabFragment.class));
		controller.destroy();
	}
}
