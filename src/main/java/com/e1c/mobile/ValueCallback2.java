/*
 * A callback that receives an integer code together with a string value.
 */
package com.e1c.mobile;

public interface ValueCallback2 {
    void onValue(int code, String value);
}
