// Stand-in for RxPermissions: answers each permission from the activity's current grant state (checkSelfPermission); shows no dialog.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

public class RxPermissions {
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /**
     * Unlike RxPermissions, this never asks the user: a permission not already granted is emitted
     * as denied.
     */
    public Observable<Permission> requestEach(String... permissions) {
        List<Permission> list = new ArrayList<Permission>();
        for (String p : permissions) {
            boolean granted = activity.checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED;
            list.add(new Permission(p, granted, !granted && activity.shouldShowRequestPermissionRationale(p)));
        }
        return Observable.fromIterable(list);
    }
}
