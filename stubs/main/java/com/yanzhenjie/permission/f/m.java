/*
 * Stands in for the AndPermission 2.x library's permission checker interface (PermissionTest,
 * here under its shipped name f.m), which no registry here serves. The checkers f, o and t of
 * src/main implement it.
 */
package com.yanzhenjie.permission.f;

/**
 * Tries to use the protected resource; true when that worked.
 */
interface m {
    boolean a() throws Throwable;
}
