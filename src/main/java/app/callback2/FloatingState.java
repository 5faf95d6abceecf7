/*
 * Single state, USER_INFO_STATE, which selects the save-user-info prompt in FloatingWindow.
 */
package app.callback2;

public enum FloatingState {

    USER_INFO_STATE
}
