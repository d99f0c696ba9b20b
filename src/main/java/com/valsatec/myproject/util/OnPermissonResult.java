/*
 * Callback reporting whether a requested permission was granted.
 */
package com.valsatec.myproject.util;

public interface OnPermissonResult
{
    void onPermissionResult(boolean isGranted);
}
