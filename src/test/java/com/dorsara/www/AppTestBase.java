/*
 * A shared Robolectric base. Before each test it starts the in-JVM StubServer once per JVM, resets
 * it, and makes AsyncTask run its background part inline. Helpers launch and follow activities,
 * type and click, and drain the main looper, so request replies land before assertions. Login goes
 * through the real LoginActivity, and saved() reads back what it stored.
 */
package com.dorsara.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dorsara.stubserver.StubServer;
import com.dorsara.www.activity.LoginActivity;
import com.dorsara.www.model.PermanentSavedObject;
import com.dorsara.www.tools.SharedPreUtil;

import java.util.concurrent.Executor;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Runs the app under Robolectric against the server replacement started in this JVM. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Static, so one server serves every test in the JVM; reset() before each test gives it a
	 * fresh starting point.
	 */
	protected static StubServer server;

	@Before
	public void startServer() {
		if (server == null) {
			server = StubServer.start();
		}
		server.reset();
		// Requests run where execute() is called; their replies arrive on the next idle().
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable command) {
				// Running inline means each request's POST blocks the test thread until the stub
				// server answers.
				command.run();
			}
		});
	}

	protected static void idle() {
		// idle() runs only tasks already due on the main looper. Delayed posts need idleFor with a
		// time, as in the pull-up test.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start, post-create, resume and visible. The
		// following idle() delivers any replies to requests made on the way.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	protected static <T extends Activity> T launch(Class<T> type) {
		return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** The activity that from started last, checked to be of the given type, launched. */
	protected static <T extends Activity> T follow(Activity from, Class<T> type) {
		// getNextStartedActivity consumes the intent, so each started activity can be followed
		// only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return launch(type, intent);
	}

	/** The user leaves the screen and comes back to it. */
	protected static void leaveAndReturn(Activity a) {
		// Only pause and resume are called, without stop, matching a brief leave and return.
		Instrumentation i = new Instrumentation();
		i.callActivityOnPause(a);
		i.callActivityOnResume(a);
		idle();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * No idle() afterwards, since setting text sends no request.
	 */
	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	protected static void click(View v) {
		v.performClick();
		idle();
	}

	/** Logs in through LoginActivity, as a user does. */
	protected static LoginActivity login(String name, String password) {
		// Each call launches a fresh LoginActivity. The new session overwrites "info_user", so
		// later screens run as this user.
		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.username, name);
		type(login, R.id.psw, password);
		click(login, R.id.tv_login);
		return login;
	}

	protected static PermanentSavedObject saved() {
		return (PermanentSavedObject) SharedPreUtil.newInstance(RuntimeEnvironment.getApplication()).getInfo("info_user");
	}
}
