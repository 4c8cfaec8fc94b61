/*
 * Callback for when requested permissions are granted.
 */
package com.welmeza.fun.utils;

public interface IPermissionsListener {

    void permissionsOnSuccess();


}
