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

	/** The activity in front, or null. */
	public static Activity getActivity() {
		return current;
	}
}
