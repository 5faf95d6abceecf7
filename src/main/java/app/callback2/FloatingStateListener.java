/*
 * Callback that receives a state change as a key/value pair.
 */
package app.callback2;

import app.config.KeyValue;

public interface FloatingStateListener {

    void onState(KeyValue kv);
}
