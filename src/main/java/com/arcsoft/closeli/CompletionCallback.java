/*
 * Callback with no arguments, called when an operation finishes.
 */
package com.arcsoft.closeli;

public interface CompletionCallback {
    void onComplete();
}
