/*
 * Acts only on API 23 and up, and only when READ_PHONE_STATE or WRITE_EXTERNAL_STORAGE is not
 * granted; otherwise it returns without calling the callback. It shows an explanation dialog and
 * keeps Constant.showPermission true while the dialog is open. Dismissing it clears the flag,
 * requests only the missing permissions under REQUEST_CODE, and then calls the callback. The grant
 * result comes later through the activity's onRequestPermissionsResult, not through this callback.
 */
package com.zy.advert.polymers.polymer.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import com.zy.advert.basics.listener.OnAdCallback;
import com.zy.advert.basics.utils.Constant;

import java.util.ArrayList;

/**
 * 权限申请：SDK 需要的权限未授予时弹出说明对话框，关闭后申请权限并回调
 */
public class PermissionHelper {

    private static final int REQUEST_CODE = 10011;
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static void show(final Activity activity, final OnAdCallback callback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        final ArrayList<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Permissions")
                .setMessage("Phone state and storage access are needed to show ads.")
                .setPositiveButton("OK", null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                Constant.showPermission = false;
                activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
                if (callback != null) {
                    callback.onClose();
                }
            }
        });
        Constant.showPermission = true;
        dialog.show();
    }
}
