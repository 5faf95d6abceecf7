/*
 * Callback with one method per outcome level, each taking a code and a message, plus onData for a
 * map result.
 */
package app.callback2;

import java.util.TreeMap;

public interface ResultCallback {

    void onError(int code, String msg);
    void onFailure(int code, String msg);

    void onInfo(int code, String msg);
    void onWarning(int code, String msg);

    void onSuccess(int code, String msg);

    void onData(TreeMap object);

}
