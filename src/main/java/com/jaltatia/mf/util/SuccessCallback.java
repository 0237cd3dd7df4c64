package com.jaltatia.mf.util;

/**
 * Called once the step it was handed to has succeeded.
 */
public interface SuccessCallback {
    /**
     * Carries no result; callers read any outcome from shared state.
     */
    void onSuccess();
}
