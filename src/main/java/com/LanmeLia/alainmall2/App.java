package com.LanmeLia.alainmall2;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import com.LanmeLia.web.Web;
import com.selrelio.note.NoteApplication;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;

/**
 * The application: keeps its context for helpers, tracks the activity in front, and sets up the app's Picasso,
 * whose network pictures go to the back end the mall.server setting names (Web.map).
 */
public class App extends Application {
	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		registerActivityLifecycleCallbacks(NoteApplication.tracker());
		try {
			Picasso.setSingletonInstance(new Picasso.Builder(this).requestTransformer(new Picasso.RequestTransformer() {
				@Override
				public Request transformRequest(Request request) {
					if (request.uri == null || !String.valueOf(request.uri.getScheme()).startsWith("http")) {
						return request;
					}
					return request.buildUpon().setUri(Uri.parse(Web.map(request.uri.toString()))).build();
				}
			}).build());
		} catch (IllegalStateException e) {
			// already set by an earlier App of this process (each Robolectric test makes one); it maps the same way
		}
	}

	public static Context getContext() {
		return context;
	}
}
