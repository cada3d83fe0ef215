/*
 * Tests how progress and errors are shown on the dashboard. The first test starts a progress
 * monitor with a child step and finds its task name, step name and percent among the TextViews of
 * the dashboard's view tree; after done, the banner is still there 2 s later and goes away
 * afterwards. The second test registers an ErrorListener and reports two MessageExceptions.
 * Listeners must hear them only after the handle calls return, each error must become a shown
 * alert dialog in order, and the debug log must hold timestamped lines. texts and collect walk the
 * whole window to gather every TextView's text.
 */
package com.elleren.notification;

import static com.elleren.PhoneHost.await;
import static com.elleren.project.AppStart.file;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elleren.dashboard.DashboardActivity;
import com.elleren.error.ErrorHandler;
import com.elleren.error.MessageException;
import com.elleren.event.ErrorEvent;
import com.elleren.event.ErrorListener;
import com.elleren.event.EventBus;
import com.elleren.notification.progress.ProgressReporter;
import com.elleren.project.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ProgressNotifierTest {

	@Test
	public void progressShowsAsBannerUntilDone() throws Exception {
		AppStart.startWithProject();
		DashboardActivity dashboard = AppStart.dashboard();
		// Waits for the project start-up banner to clear, so the banner checked next belongs to
		// this task.
		await(() -> !texts(dashboard).contains("Initialising project DTA"));
		ProgressReporter task = ProgressNotifier.INSTANCE.createProgressMonitor();
		task.beginTask("Checking things");
		ProgressReporter step = task.createChild();
		step.beginTask("First step");
		// The percent is set on the child step, yet 40% is expected on screen together with the
		// parent's task name.
		step.setPercent(40);
		await(() -> texts(dashboard).contains("Checking things") && texts(dashboard).contains("40%"));
		assertTrue(texts(dashboard).contains("First step"));
		task.done();
		// Two seconds after done the banner is still shown; it goes only later, as the final await
		// requires.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(texts(dashboard).contains("Checking things"));
		await(() -> !texts(dashboard).contains("Checking things"));
	}

	@Test
	public void errorsReachListenersAndQueueDialogsAndAllIsInTheDebugLog() throws Exception {
		AppStart.startWithProject();
		DashboardActivity dashboard = AppStart.dashboard();
		List<String> heard = new ArrayList<>();
		ErrorListener listener = () -> heard.add("error");
		EventBus.INSTANCE.register(ErrorEvent.class, listener);
		ErrorHandler.INSTANCE.handle(new MessageException("bad table"));
		ErrorHandler.INSTANCE.handle(new MessageException("bad page"));
		// Nothing has been heard yet: delivery to listeners happens after the handle calls, and
		// the await gives it time.
		assertTrue(heard.isEmpty());
		await(() -> heard.size() == 2 && messages().size() == 2);
		// The dialogs appear in the order the errors were handled.
		assertTrue(messages().get(0).contains("bad table") && messages().get(1).contains("bad page"));
		// The pattern needs a timestamp shaped like dd/dd/dd dd:dd:dd.ddd and, somewhere after it,
		// the start-up line; (?s) lets .* cross newlines.
		assertTrue(new String(Files.readAllBytes(file("debuglog/debug_log.txt").toPath())).matches(
				"(?s)\\d\\d/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} .*Attempt to load last project\\..*"));
	}

	private static List<String> messages() {
		List<String> messages = new ArrayList<>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			String message = String.valueOf(((ShadowAlertDialog) Shadow.extract(dialog)).getMessage());
			// Only dialogs that are still showing and start with the controller-error wording are
			// counted.
			if (dialog.isShowing() && message.startsWith("The controller reported an error")) {
				messages.add(message);
			}
		}
		return messages;
	}

	private static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	/**
	 * Depth-first: a view's own text is added before its children's, so the list follows tree
	 * order.
	 */
	private static void collect(View view, List<String> texts) {
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
