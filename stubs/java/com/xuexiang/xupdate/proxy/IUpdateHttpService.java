// Stand-in for XUpdate's IUpdateHttpService: the network call the update check goes through (the app implements it).
package com.xuexiang.xupdate.proxy;

import java.util.Map;

public interface IUpdateHttpService {

    /** GETs url with params as query parameters; reports the response body or the failure (on any thread). */
    void asyncGet(String url, Map<String, Object> params, Callback callBack);

    interface Callback {
        void onSuccess(String result);

        void onError(Throwable error);
    }
}
