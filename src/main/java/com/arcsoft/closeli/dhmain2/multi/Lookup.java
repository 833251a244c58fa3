/*
 * Declares a single-method contract that turns a T value into a String.
 */
package com.arcsoft.closeli.dhmain2.multi;

public interface Lookup<T> {
    String resolve(T content);
}
