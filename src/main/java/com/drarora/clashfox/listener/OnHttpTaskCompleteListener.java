package com.drarora.clashfox.listener;

import com.drarora.clashfox.utils.HttpUtils;

/**
 * Receives the result of one request made through AsyncTaskManager.performHttpRequest, on the
 * main thread. The response is null when every attempt failed.
 */
public interface OnHttpTaskCompleteListener {

    void onHttpTaskCompleted(HttpUtils.HttpQueryType queryType, String response);
}
