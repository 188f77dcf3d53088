// Stand-in for xUtils 2's ViewUtils: applies @ContentView, fills @ViewInject fields and binds @OnClick/@OnFocusChange/@OnItemClick/@OnItemLongClick methods by reflection.
package com.lidroid.xutils;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnFocusChange;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lidroid.xutils.view.annotation.event.OnItemLongClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class ViewUtils {
    private static final String TAG = "ViewUtils";

    private ViewUtils() {
    }

    /** Sets the @ContentView layout (if any), then binds fields and handlers against the activity's views. */
    public static void inject(Activity activity) {
        for (Class<?> c = activity.getClass(); isOwn(c); c = c.getSuperclass()) {
            ContentView cv = c.getAnnotation(ContentView.class);
            if (cv != null) {
                activity.setContentView(cv.value());
                break;
            }
        }
        bind(activity, activity.getWindow().getDecorView());
    }

    /** Binds the fields and handlers of any object (e.g. a view holder) against the views under root. */
    public static void inject(Object target, View root) {
        bind(target, root);
    }

    private static boolean isOwn(Class<?> c) {
        if (c == null || c == Object.class) return false;
        String n = c.getName();
        return !(n.startsWith("android.") || n.startsWith("java.") || n.startsWith("androidx."));
    }

    private static void bind(final Object target, View root) {
        for (Class<?> c = target.getClass(); isOwn(c); c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                ViewInject vi = f.getAnnotation(ViewInject.class);
                if (vi == null || Modifier.isStatic(f.getModifiers())) continue;
                View v = root.findViewById(vi.value());
                if (v == null) {
                    Log.w(TAG, "no view for field " + c.getSimpleName() + "." + f.getName());
                    continue;
                }
                if (!f.getType().isInstance(v)) {
                    throw new IllegalStateException("@ViewInject " + c.getSimpleName() + "." + f.getName()
                            + ": view is a " + v.getClass().getName() + ", field wants " + f.getType().getName());
                }
                try {
                    f.setAccessible(true);
                    f.set(target, v);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
            for (final Method m : c.getDeclaredMethods()) {
                m.setAccessible(true);
                OnClick oc = m.getAnnotation(OnClick.class);
                if (oc != null) {
                    for (int id : oc.value()) {
                        View v = find(root, id, m);
                        if (v != null) v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                call(target, m, view);
                            }
                        });
                    }
                }
                OnFocusChange of = m.getAnnotation(OnFocusChange.class);
                if (of != null) {
                    for (int id : of.value()) {
                        View v = find(root, id, m);
                        if (v != null) v.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View view, boolean hasFocus) {
                                call(target, m, view, hasFocus);
                            }
                        });
                    }
                }
                OnItemClick oi = m.getAnnotation(OnItemClick.class);
                if (oi != null) {
                    for (int id : oi.value()) {
                        View v = find(root, id, m);
                        if (v instanceof AdapterView) ((AdapterView<?>) v).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                                call(target, m, parent, view, position, rowId);
                            }
                        });
                    }
                }
                OnItemLongClick ol = m.getAnnotation(OnItemLongClick.class);
                if (ol != null) {
                    for (int id : ol.value()) {
                        View v = find(root, id, m);
                        if (v instanceof AdapterView) ((AdapterView<?>) v).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                            @Override
                            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long rowId) {
                                Object r = call(target, m, parent, view, position, rowId);
                                return r instanceof Boolean && (Boolean) r;
                            }
                        });
                    }
                }
            }
        }
    }

    private static View find(View root, int id, Method m) {
        View v = root.findViewById(id);
        if (v == null) Log.w(TAG, "no view " + id + " for handler " + m.getName());
        return v;
    }

    /** Calls the handler with as many of the listener's arguments as it declares. */
    private static Object call(Object target, Method m, Object... args) {
        // The listener's arguments are cut to the number the handler declares, and any extra
        // parameters get null. For example, an @OnItemClick method taking (AdapterView, View)
        // receives only the parent and the view. xUtils itself passes the listener's full argument
        // list.
        Object[] a = new Object[m.getParameterTypes().length];
        System.arraycopy(args, 0, a, 0, Math.min(a.length, args.length));
        try {
            return m.invoke(target, a);
        } catch (InvocationTargetException e) {
            Throwable t = e.getCause();
            if (t instanceof RuntimeException) throw (RuntimeException) t;
            if (t instanceof Error) throw (Error) t;
            throw new RuntimeException(t);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
