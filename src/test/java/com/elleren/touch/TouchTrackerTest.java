package com.elleren.touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.elleren.dashboard.DashboardActivity;
import com.elleren.dashboard.component.DashboardComponent;
import com.elleren.dashboard.editor.DashboardEditor;
import com.elleren.project.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TouchTrackerTest {

	private View pager;

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void dashboardEditorMovesADraggedComponentAndResizesOneByItsHandle() throws Exception {
		AppStart.startWithProject();
		DashboardActivity dashboard = AppStart.dashboard();
		Fragment fragment = dashboard.getSupportFragmentManager().findFragmentByTag("dashboard_fragment");
		pager = fragment.getView();
		Field set = fragment.getClass().getDeclaredField("dashboardSet");
		set.setAccessible(true);
		DashboardEditor editor = (DashboardEditor) set.get(fragment);
		DashboardComponent gauge = editor.getCurrentPage().getComponents().iterator().next();

		// a long press starts editing
		touch(MotionEvent.ACTION_DOWN, gauge.getX() + 5, gauge.getY() + 5);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		touch(MotionEvent.ACTION_UP, gauge.getX() + 5, gauge.getY() + 5);
		float x = gauge.getX(), y = gauge.getY(), width = gauge.getWidth(), height = gauge.getHeight();

		touch(MotionEvent.ACTION_DOWN, x + 5, y + 5);
		touch(MotionEvent.ACTION_MOVE, x + 45, y + 35);
		assertEquals(x + 40, gauge.getX(), 0.01);
		touch(MotionEvent.ACTION_UP, x + 45, y + 35);
		float snap = editor.getCurrentPage().getScaleHelper().snapToGrid(x + 40);
		assertEquals(snap, gauge.getX(), 0.01);
		assertEquals(width, gauge.getWidth(), 0.01);
		assertSame(gauge, editor.getSelectedComponent());

		x = gauge.getX();
		y = gauge.getY();
		touch(MotionEvent.ACTION_DOWN, gauge.getRight() + 20, gauge.getBottom() + 20);
		touch(MotionEvent.ACTION_MOVE, x + width + 20 + 33, y + height + 20 + 33);
		assertEquals(width + 33, gauge.getWidth(), 0.01);
		touch(MotionEvent.ACTION_UP, x + width + 20 + 33, y + height + 20 + 33);
		assertEquals(editor.getCurrentPage().getScaleHelper().snapToGrid(x + width + 33) - x, gauge.getWidth(), 0.01);
		assertEquals(x, gauge.getX(), 0.01);

		float empty = 0;
		while (editor.hitTest(empty, empty) != null || editor.findAt(empty, empty) != null) {
			empty += 10;
		}
		touch(MotionEvent.ACTION_DOWN, empty, empty);
		touch(MotionEvent.ACTION_UP, empty, empty);
		assertNull(editor.getSelectedComponent());
	}
}
