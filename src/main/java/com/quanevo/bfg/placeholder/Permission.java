package com.quanevo.bfg.placeholder;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Pair;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Asks the user for runtime permissions for an activity and reports the outcome to a
 * PermissionCallback. The activity forwards onRequestPermissionsResult here.
 */
public class Permission {
    private final Activity mActivity;
    /**
     * Pending requests by request code: the permission asked for and who to tell.
     */
    private final SparseArray<Pair<String, PermissionCallback>> mRequests = new SparseArray<>();
    private int mNextRequestCode = 100;

    public Permission(Activity activity) {
        mActivity = activity;
    }

    public void getPermission(String permission, PermissionCallback callback) {
        if (ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.onPermissionsGranted();
            return;
        }
        if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission)
                && callback.onPermissionPreviouslyDenied(permission)) {
            return;
        }

        int requestCode = mNextRequestCode++;
        mRequests.put(requestCode, new Pair<>(permission, callback));
        ActivityCompat.requestPermissions(mActivity, new String[]{permission}, requestCode);
    }

    /**
     * Codes this class did not send are ignored. An empty result (an interrupted request) counts
     * as denied.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Pair<String, PermissionCallback> request = mRequests.get(requestCode);
        if (request == null) return;
        mRequests.remove(requestCode);

        String permission = request.first;
        PermissionCallback callback = request.second;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callback.onPermissionsGranted();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission)) {
            callback.onPermissionPreviouslyDenied(permission);
        } else {
            callback.onPermissionDisabled(permission);
        }
    }
}
