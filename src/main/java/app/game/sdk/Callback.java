/*
 * Contract for receiving granted permission names or a cancellation.
 */
package app.game.sdk;

import java.util.List;

public interface Callback {
    void onGranted(List<String> permissions);

    void onCancel();
}
