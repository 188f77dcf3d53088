/*
 * Embedded tab activities are tracked by tab id in `EmbeddedActivities`, which keeps three pieces
 * of shared state: the Robolectric controller for each id, the id currently shown, and the ids now
 * resumed. `startActivity` pauses the tab being left. It drops a tab whose intent changed, builds
 * and creates a missing one, then resumes the requested tab. The `dispatch*` lifecycle calls from
 * the host reach only the current tab. `dispatchDestroy` and `removeAllActivities` destroy every
 * tab and clear all three pieces of state.
 */
package com.LanmeLia.alainmall2;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Lets MainPage's tabs run as on a device under Robolectric (registered in robolectric.properties):
 * Robolectric's own TabActivity/TabHost/TabSpec shadows are replaced by plain ones, so the real
 * TabHost shows each tab's activity, and LocalActivityManager starts that activity with
 * Robolectric (its real start needs system services that Robolectric lacks). The tab activity's
 * parent is the TabActivity, as on a device.
 */
public class TabShadows {

    /**
     * Declares no methods, so only `ShadowActivity`'s behaviour is added and the rest of
     * `TabActivity` runs its real code.
     */
    @Implements(TabActivity.class)
    public static class PlainTabActivity extends ShadowActivity {
    }

    /**
     * Likewise empty over `ShadowViewGroup`, so `TabHost`'s own methods run unchanged.
     */
    @Implements(TabHost.class)
    public static class PlainTabHost extends ShadowViewGroup {
    }

    /**
     * With no methods and no base shadow, every `TabSpec` method runs its real code.
     */
    @Implements(TabHost.TabSpec.class)
    public static class PlainTabSpec {
    }

    @Implements(LocalActivityManager.class)
    public static class EmbeddedActivities {
        /**
         * The manager being shadowed; `parent()` reads its fields.
         */
        @RealObject
        private LocalActivityManager real;
        /**
         * Tab id to controller. A `LinkedHashMap` keeps start order, so `dispatchDestroy` destroys
         * tabs in the order they were first started.
         */
        private final Map<String, ActivityController<? extends Activity>> started = new LinkedHashMap<>();
        /**
         * Null before the first `startActivity` and after `dispatchDestroy`; otherwise always a
         * key of `started`.
         */
        private String current;
        /**
         * Ids whose activity is now resumed. It keeps `resume` and `pause` from being sent twice
         * to one activity.
         */
        private final java.util.Set<String> resumed = new java.util.HashSet<>();

        /**
         * Resumes only when the id was not yet in `resumed`, so repeated calls resume once. The id
         * must already be in `started`.
         */
        private void resume(String id) {
            if (resumed.add(id))
                started.get(id).resume().postResume();
        }

        /**
         * The mirror of `resume`: pauses only an activity that is resumed, and marks it as not
         * resumed.
         */
        private void pause(String id) {
            if (resumed.remove(id))
                started.get(id).pause();
        }

        /**
         * The real manager's private `mParent` field, the activity passed to its constructor, read
         * by reflection.
         */
        private Activity parent() {
            return ReflectionHelpers.getField(real, "mParent");
        }

        /**
         * Example: start "a", then "b": "a" is paused, "b" built and resumed. Start "a" again with
         * the same intent: "b" is paused and the kept "a" is resumed without being created again.
         */
        @Implementation
        protected Window startActivity(String id, Intent intent) {
            ActivityController<? extends Activity> c = started.get(id);
            // Leaving a tab pauses it first, so at most one tab activity is resumed at a time.
            if (current != null && !current.equals(id))
                pause(current);
            // `filterEquals` compares action, data, type, component and categories but not extras,
            // so the same screen with new extras keeps its old instance.
            if (c != null && !intent.filterEquals(c.getIntent())) {   // another screen under the same id
                // Paused before stop and destroy so the old activity goes through the usual
                // lifecycle order; `pause` also drops it from `resumed`.
                pause(id);
                c.stop().destroy();
                started.remove(id);
                c = null;
            }
            if (c == null) {
                Class<? extends Activity> cls;
                try {
                    // The intent must name a component. A missing class is rethrown unchecked
                    // because the real method declares no checked exception.
                    cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                c = Robolectric.buildActivity(cls, intent).create();
                // The `TabActivity` becomes the tab activity's parent before start, so
                // `getParent()` returns it from `onStart` on.
                org.robolectric.Shadows.shadowOf(c.get()).setParent(parent());
                // Null: a new tab has no saved state to restore.
                c.start().postCreate(null);
                started.put(id, c);
            }
            current = id;
            // Safe to call for a reused tab: `resume` does nothing if it is already resumed.
            resume(id);
            // The tab activity's window, which the caller shows as the tab content.
            return c.get().getWindow();
        }

        @Implementation
        protected Activity getCurrentActivity() {
            // `current` is set only after its controller is put in `started`, so the lookup finds
            // it.
            return current == null ? null : started.get(current).get();
        }

        @Implementation
        protected String getCurrentId() {
            return current;
        }

        @Implementation
        protected Activity getActivity(String id) {
            ActivityController<? extends Activity> c = started.get(id);
            // Null for an id that was never started or was dropped by `dispatchDestroy`.
            return c == null ? null : c.get();
        }

        /**
         * Left empty: no saved state is restored, so tabs always start fresh.
         */
        @Implementation
        protected void dispatchCreate(Bundle state) {
        }

        @Implementation
        protected Bundle saveInstanceState() {
            // Nothing is saved for the tab activities.
            return null;
        }

        @Implementation
        protected void dispatchResume() {
            // Only the current tab is resumed; the other tabs stay paused.
            if (current != null)
                resume(current);
        }

        @Implementation
        protected void dispatchPause(boolean finishing) {
            if (current != null)
                pause(current);
        }

        @Implementation
        protected void dispatchStop() {
            // Only the current tab is stopped. It has already been paused by `dispatchPause` in
            // the host's normal order.
            if (current != null)
                started.get(current).stop();
        }

        @Implementation
        protected void dispatchDestroy(boolean finishing) {
            // Destroys every started tab, shown or not. Afterwards `startActivity` builds new
            // controllers.
            for (ActivityController<? extends Activity> c : started.values())
                c.destroy();
            started.clear();
            resumed.clear();
            current = null;
        }

        @Implementation
        protected void removeAllActivities() {
            // Same teardown as a finishing destroy.
            dispatchDestroy(true);
        }
    }
}
