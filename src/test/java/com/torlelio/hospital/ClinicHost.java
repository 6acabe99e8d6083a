package com.torlelio.hospital;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.torlelio.hospital.widget.SwipeRefreshListView;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** What the phone clinic and consultation tests share: a logged-in doctor, the backend, and a person's view of a screen. */
public abstract class ClinicHost {
	StandInServer server;
	int mark;

	@Before
	public void setUp() throws Exception {
		server = AppHost.server(null);
		AppHost.savedUser("{userId:'u1',userName:'王医生',orgId:'o1',departId:'d1',departName:'内科'}", "13800000000");
		// sent() only searches requests from mark on, so nothing sent before the test body starts
		// can match an expectation.
		mark = server.requests().size();
	}

	/** The param of the first request for api since the last one asked for (waits for it). */
	JSONObject sent(String api) throws Exception {
		// Waits until a request for api exists past mark, so the loop below cannot run off the end
		// of the list.
		AppHost.waitFor(() -> server.requests().stream().skip(mark).anyMatch(r -> api.equals(r.api())));
		// Requests for other apis that come before the match are skipped for good. With requests
		// [A, B, A] and mark 0, sent("B") returns B and leaves mark at 2, so sent("A") then
		// returns the second A.
		while (!api.equals(server.requests().get(mark).api()))
			mark++;
		return new JSONObject(server.requests().get(mark++).param());
	}

	static String texts(Activity a) {
		return AppHost.texts(a.getWindow().getDecorView());
	}

	static void waitText(Activity a, String s) {
		AppHost.waitFor(() -> texts(a).contains(s));
	}

	static void waitToast(String s) {
		AppHost.waitFor(() -> s.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A view of the popup window shown last. */
	static View pop(int id) {
		return shadowOf(AppHost.app()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	static ListView list(Activity a, int id) {
		View v = a.findViewById(id);
		// A list id may name a plain ListView or a SwipeRefreshListView that wraps one.
		return v instanceof ListView ? (ListView) v : ((SwipeRefreshListView) v).getListView();
	}

	static void clickItem(ListView l, int i) {
		// Position and id are both i, and the row is a visible child, so i must be on screen.
		l.performItemClick(l.getChildAt(i), i, i);
	}

	/** The activity the app started last, once it has (some start it from a background thread). */
	static Intent started() {
		// Peeking does not consume the intent, so the wait leaves it for getNextStartedActivity.
		AppHost.waitFor(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null);
		return shadowOf(AppHost.app()).getNextStartedActivity();
	}
}
