package com.LanmeLia.alainmall2;

import android.app.Application;
import android.content.Context;

import com.selrelio.note.NoteApplication;

/** The application: keeps its context for helpers and tracks the activity in front. */
public class App extends Application {
	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		registerActivityLifecycleCallbacks(NoteApplication.tracker());
	}

	public static Context getContext() {
		return context;
	}
}
