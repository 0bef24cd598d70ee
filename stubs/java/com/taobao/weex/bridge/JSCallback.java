package com.taobao.weex.bridge;

/**
 * Stand-in for the uni-app host's JSCallback: the page's function that a plug-in method was
 * handed. The real host passes the data on to the page's JavaScript.
 */
public interface JSCallback {

    /** Sends data to the page; the callback is used up afterwards. */
    void invoke(Object data);

    /** Sends data to the page and keeps the callback for further calls. */
    void invokeAndKeepAlive(Object data);
}
