package com.quanevo.bfg.placeholder;

/**
 * Outcome of a Permission.getPermission request.
 */
public interface PermissionCallback {
    void onPermissionsGranted();

    /**
     * Denied, and the system will not ask again. Permission ignores the result.
     */
    boolean onPermissionDisabled(String permission);

    /**
     * The user denied it before. Before a request, returning true means the callback dealt with
     * it itself and no request is made; after a denied request the result is ignored.
     */
    boolean onPermissionPreviouslyDenied(String permission);
}
