/*
 * Callback that takes one value of type T and returns nothing.
 */
package com.prilatia.dialog;

public interface ParamRunnable<T> {
    void run(T t);
}
