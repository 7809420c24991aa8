// Stand-in for XUpdate (com.xuexiang.xupdate): checks the update URL through the app's IUpdateHttpService and prompts; no download.
package com.xuexiang.xupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xuexiang.xupdate.entity.UpdateError;
import com.xuexiang.xupdate.listener.OnUpdateFailureListener;
import com.xuexiang.xupdate.logs.ILogger;
import com.xuexiang.xupdate.proxy.IUpdateHttpService;
import com.xuexiang.xupdate.utils.UpdateUtils;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class XUpdate {
    private static final XUpdate INSTANCE = new XUpdate();

    private final Map<String, Object> params = new LinkedHashMap<>();
    private IUpdateHttpService httpService;
    private OnUpdateFailureListener failureListener;
    private ILogger logger;

    public static XUpdate get() {
        return INSTANCE;
    }

    public XUpdate debug(boolean debug) {
        return this;
    }

    /**
     * Ignored in this stub, so the check runs on any network. The library checks only over Wi-Fi
     * when this is true.
     */
    public XUpdate isWifiOnly(boolean wifiOnly) {
        return this;
    }

    /**
     * Ignored here: the check always goes through asyncGet, whereas the library posts the request
     * when this is false.
     */
    public XUpdate isGet(boolean get) {
        return this;
    }

    public XUpdate isAutoMode(boolean autoMode) {
        return this;
    }

    public XUpdate supportSilentInstall(boolean silent) {
        return this;
    }

    public XUpdate param(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public XUpdate setOnUpdateFailureListener(OnUpdateFailureListener listener) {
        failureListener = listener;
        return this;
    }

    public XUpdate setIUpdateHttpService(IUpdateHttpService service) {
        httpService = service;
        return this;
    }

    public void init(Application application) {
    }

    public void setILogger(ILogger logger) {
        this.logger = logger;
    }

    public static Builder newBuild(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private String url;

        Builder(Context context) {
            this.context = context;
        }

        public Builder updateUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder supportBackgroundUpdate(boolean background) {
            return this;
        }

        public void update() {
            final XUpdate x = INSTANCE;
            final Handler main = new Handler(Looper.getMainLooper());
            if (x.httpService == null) {
                x.fail(UpdateError.CHECK_FAILED, "no IUpdateHttpService set", null);
                return;
            }
            x.httpService.asyncGet(url, new LinkedHashMap<>(x.params), new IUpdateHttpService.Callback() {
                @Override
                public void onSuccess(final String result) {
                    main.post(() -> x.onAnswer(context, result));
                }

                @Override
                public void onError(final Throwable error) {
                    main.post(() -> x.fail(UpdateError.CHECK_FAILED, "update check failed: " + error, error));
                }
            });
        }
    }

    private void onAnswer(Context context, String result) {
        JSONObject info;
        try {
            JSONObject answer = new JSONObject(result);
            info = answer.optJSONObject("data");
            if (info == null) {
                info = answer;
            }
        } catch (Exception e) {
            fail(UpdateError.PARSE_FAILED, "update answer unreadable: " + result, e);
            return;
        }
        int newCode = info.optInt("versionCode", -1);
        if (newCode <= UpdateUtils.getVersionCode(context)) {
            fail(UpdateError.NO_NEW_VERSION, "already the latest version", null);
            return;
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // OK only closes this dialog. Nothing is downloaded or installed, unlike the library's
        // update prompt.
        new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + info.optString("versionName"))
                .setMessage(info.optString("modifyContent"))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private void fail(int code, String message, Throwable t) {
        if (logger != null) {
            logger.log(Log.ERROR, "XUpdate", message, t);
        }
        if (failureListener != null) {
            failureListener.onFailure(new UpdateError(code, message));
        }
    }
}
