package com.selrelio.note;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Knows the activity in front (registered by App as activity lifecycle callbacks). */
public class NoteApplication {
	private static Activity current;

	private static final Application.ActivityLifecycleCallbacks TRACKER = new Application.ActivityLifecycleCallbacks() {
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			current = activity;
		}

		@Override
		public void onActivityStarted(Activity activity) {
			current = activity;
		}

		@Override
		public void onActivityResumed(Activity activity) {
			current = activity;
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			if (current == activity) {
				current = null;
			}
		}
	};

	public static Application.ActivityLifecycleCallbacks tracker() {
		return TRACKER;
	}

	/** The activity in front (for a tab's activity, the activity holding the tabs), or null. */
	public static Activity getActivity() {
		Activity a = current;
		while (a != null && a.getParent() != null) {
			a = a.getParent();
		}
		return a;
	}
}
