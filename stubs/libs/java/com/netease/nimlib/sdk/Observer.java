// Stand-in for the NetEase IM SDK: only the members this app calls.
package com.netease.nimlib.sdk;

public interface Observer<T> {
    void onEvent(T t);
}
