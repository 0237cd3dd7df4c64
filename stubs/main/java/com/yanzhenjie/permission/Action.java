/*
 * Stands in for com.yanzhenjie.permission.Action of the AndPermission 2.x library
 * (com.yanzhenjie:permission), which no registry here serves. Only what the app calls.
 */
package com.yanzhenjie.permission;

/**
 * Receives the outcome of a permission request.
 */
public interface Action<T> {
    void onAction(T data);
}
