/*
 * Receives each request's outcome; all shown callers invoke it from executor threads.
 */
package com.jaltatia.mf.cloud;

import com.jaltatia.mf.bean.entity.TPException;

public interface ResponseCallback {
    void onSuccess(String response);

    void onError(TPException cloudException);
}
