// Stand-in for the permissions library (not served): it asks no user, it only tells whether the permission is held.
package com.nabinbhandari.android.permissions;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Collections;

public class Permissions {

    public static void check(Context context, String permission, String rationale, PermissionHandler handler) {
        if (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            handler.onGranted();
        } else {
            handler.onDenied(context, new ArrayList<>(Collections.singletonList(permission)));
        }
    }
}
