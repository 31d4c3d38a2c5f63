/*
 * Turns a failure into a message for the user. It unwraps one level of cause, logs the top stack
 * frame and the full trace, then picks a message by the exception's class name and passes it
 * synchronously to the callback.
 */
package com.norrebex.music.error;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ErrorReporter {
    public void reportError(Throwable throwable, ErrorCallback callback) {
        // Only one level is unwrapped. A RuntimeException wrapping an UnknownHostException is
        // matched as UnknownHostException, but in a deeper chain the second link is what gets
        // matched.
        if (throwable.getCause() != null) {
            throwable = throwable.getCause();
        }
        String exceptionType = throwable.getClass().getName();

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        pw.flush();

        if (throwable.getStackTrace() != null && throwable.getStackTrace().length > 0) {
            StackTraceElement st = throwable.getStackTrace()[0];
            Log.i("catchRuntimeError", "setLineNumber : " + st.getLineNumber());
            Log.i("catchRuntimeError", "getClassName : " + st.getClassName());
            Log.i("catchRuntimeError", "getFileName : " + st.getFileName());
            Log.i("catchRuntimeError", "getMethodName : " + st.getMethodName());
            Log.i("catchRuntimeError", "exceptionType : " + exceptionType);
        }
        Log.i("catchRuntimeError", "all : " + sw.toString());

        // Matching is by exact class name, so subclasses of these exceptions get the last, generic
        // message. Connection errors and HTTP errors share one message.
        String errorDesc = "java.net.ConnectException".equals(exceptionType) ? "伺服器出問題請稍後再試" :
                "java.net.UnknownHostException".equals(exceptionType) ? "請檢查網路是否連線" :
                        "retrofit2.adapter.rxjava2.HttpException".equals(exceptionType) ? "伺服器出問題請稍後再試" : "暫時無法提供服務";
        callback.catchError(errorDesc);
    }

    public interface ErrorCallback {
        void catchError(String desc);
    }
}
