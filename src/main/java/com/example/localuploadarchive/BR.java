/*
 * Declares a single constant field, _all, with value zero.
 */
package com.example.localuploadarchive;

public class BR {
    public static final int _all = 0;
}
