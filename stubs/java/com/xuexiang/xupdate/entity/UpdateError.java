// Stand-in for XUpdate's UpdateError: the error handed to the update-failure listener.
package com.xuexiang.xupdate.entity;

public class UpdateError extends Exception {
    public static final int CHECK_FAILED = 2000;
    public static final int NO_NEW_VERSION = 2004;
    public static final int PARSE_FAILED = 2005;

    private final int code;

    public UpdateError(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "UpdateError{code=" + code + ", message=" + getMessage() + "}";
    }
}
