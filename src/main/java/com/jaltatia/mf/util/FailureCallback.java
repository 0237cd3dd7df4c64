package com.jaltatia.mf.util;

/**
 * Called when the step it was handed to has failed or was refused.
 */
public interface FailureCallback {
    /**
     * Carries no arguments, so the cause of the failure is not passed on.
     */
    void onFailure();
}
