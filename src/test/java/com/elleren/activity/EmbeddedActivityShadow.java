/*
 * Robolectric runs this class in place of LocalActivityManager.startActivity in tests that list it
 * as a shadow. It builds the embedded activity from the intent with Robolectric, gives it the
 * manager's parent activity, runs it up to resume, and returns its window.
 */
package com.elleren.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * A phone's LocalActivityManager starts the embedded activity through ActivityThread, which
 * Robolectric cannot; this starts it with Robolectric, its parent set as the phone sets it.
 */
@Implements(LocalActivityManager.class)
public class EmbeddedActivityShadow {

	/**
	 * The LocalActivityManager being shadowed. Its private mParent field holds the hosting
	 * activity, which the child gets as its parent.
	 */
	@RealObject
	private LocalActivityManager real;

	@Implementation
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> child = Robolectric.buildActivity(type, intent);
		shadowOf(child.get()).setParent((Activity) ReflectionHelpers.getField(real, "mParent"));
		child.create().start().postCreate(null).resume();
		return child.get().getWindow();
	}
}
