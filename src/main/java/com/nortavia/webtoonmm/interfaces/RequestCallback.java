/*
 * Declares callbacks for success, failure and progress of a request.
 */
package com.nortavia.webtoonmm.interfaces;

public interface RequestCallback {
    void onSuccess();
    void onFail();
    void onProgress();
}
