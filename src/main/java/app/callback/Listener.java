/*
 * A single-method callback that signals some work has completed.
 */
package app.callback;

public interface Listener {


    /**
     * <p>完成。</p>
     */
    void onComplete();

}
