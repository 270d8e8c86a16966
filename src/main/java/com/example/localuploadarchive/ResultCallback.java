/*
 * Callback receiving a result of type T together with an int action id.
 */
package com.example.localuploadarchive;

public interface ResultCallback<T> {
    void onResult(T result, int actionId);
}
