/*
 * Builds an ActionBar in a Robolectric application and drives it with a counting stub action and
 * an IntentAction, checking what the bar does with each through its container views. Each test
 * makes a fresh bar with bar(), fills an ActionList, hands it to addLeftActions or
 * addRightActions, then clicks or removes views and reads the containers by their ids.
 */
package com.ec.rpc.actionbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The rpc screens' action bar: actions go to the container chosen last, a click toggles an
 * action and runs it only when it becomes selected, and removal works on the right container.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ActionBarTest {

	/** An action that counts how often it is run. */
	static class CountingAction extends ActionBar.AbstractAction {
		/**
		 * Mirrors the selection that the bar sets through setSelection; it starts at the
		 * constructor's value.
		 */
		boolean selected;
		/**
		 * Counts performAction calls, so a test can tell a click that selected the action from one
		 * that deselected it.
		 */
		int performed;
		/**
		 * The view the bar passed to registerActionView, which lets a test click the action
		 * without searching the containers.
		 */
		View registered;

		CountingAction(boolean selected) {
			super(R.drawable.ic_server, R.drawable.action_bar_bg);
			this.selected = selected;
		}

		public boolean isSelected() { return selected; }
		public void setSelection(boolean isSelect) { selected = isSelect; }
		public void performAction(View view) { performed++; }
		public void registerActionView(View view) { registered = view; }
		public Object getName() { return "count"; }
		/**
		 * Reported as a toggle, with no custom view, search or home logo, so the first test can
		 * check the toggle path on a plain button.
		 */
		public boolean isToggle() { return true; }
		public boolean isHomeLogo() { return false; }
		public boolean isCustomView() { return false; }
		public View getCustomView() { return null; }
		public int getIconImageViewId() { return 0; }
		public boolean isSearch() { return false; }
		public boolean canSetSelectedBackground() { return false; }
	}

	private ActionBar bar() {
		// Robolectric's empty attribute set lets the view be constructed as if inflated with no
		// XML attributes.
		return new ActionBar(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
	}

	@Test
	public void clickTogglesTheActionAndRunsItOnlyWhenSelected() {
		ActionBar bar = bar();
		CountingAction action = new CountingAction(false);
		ActionBar.ActionList list = new ActionBar.ActionList();
		list.add(action);
		bar.addRightActions(list);

		// The bar registers an ImageButton that is tagged with its action.
		View view = action.registered;
		assertTrue(view instanceof ImageButton);
		assertSame(action, view.getTag());

		// The first click moves the action from unselected to selected, and the action runs once.
		view.performClick();
		assertTrue(action.selected);
		assertEquals(1, action.performed);

		// The second click deselects the action; performed stays at 1, so deselecting does not run
		// it.
		view.performClick();
		assertFalse(action.selected);
		assertEquals(1, action.performed);
	}

	@Test
	public void clickOnAnIntentActionStartsItsIntent() {
		ActionBar bar = bar();
		Application app = RuntimeEnvironment.getApplication();
		// FLAG_ACTIVITY_NEW_TASK is set because the intent is started from the application
		// context, not from an activity.
		Intent intent = new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ActionBar.ActionList list = new ActionBar.ActionList();
		list.add(new ActionBar.IntentAction(app, intent, R.drawable.ic_server, 0));
		bar.addRightActions(list);

		LinearLayout right = (LinearLayout) bar.findViewById(R.id.right_container);
		// The intent action's button is the last child of the right container, the one just added.
		right.getChildAt(right.getChildCount() - 1).performClick();
		// Robolectric records started activities on the application's shadow instead of launching
		// them.
		assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
	}

	@Test
	public void removalAndCountConcernTheRightContainerOnly() {
		ActionBar bar = bar();
		CountingAction left = new CountingAction(false);
		CountingAction right = new CountingAction(true);
		ActionBar.ActionList leftList = new ActionBar.ActionList();
		leftList.add(left);
		ActionBar.ActionList rightList = new ActionBar.ActionList();
		rightList.add(right);
		bar.addLeftActions(leftList);
		bar.addRightActions(rightList);
		// getActionCount counts only the right container: one right action gives 1, although a
		// left action was also added.
		assertEquals(1, bar.getActionCount());

		LinearLayout leftContainer = (LinearLayout) bar.findViewById(R.id.left_container);
		int leftViews = leftContainer.getChildCount();
		bar.removeAction(left);
		// Removing the left action leaves the left container's child count unchanged, so
		// removeAction looks only in the right container.
		assertEquals(leftViews, leftContainer.getChildCount());
		bar.removeAction(right);
		assertEquals(0, bar.getActionCount());

		// after removeAllActions, addAction goes to the right container
		bar.removeAllActions();
		bar.addAction(new CountingAction(false));
		assertEquals(1, bar.getActionCount());
		// The left container has no children left after removeAllActions.
		assertEquals(0, leftContainer.getChildCount());
	}
}
