package app.ui.resources;

import com.mivivan.myapplication.R;

/**
 * View ids the SDK looks up in its own layouts, taken from the generated R class so they always
 * match the packaged resource table.
 */
public final class IdRes {
    /**
     * A view id missing from the layouts fails the build here rather than failing at lookup time.
     */
    public static final int center_float_logo = R.id.center_float_logo;
    public static final int gw_float_close = R.id.gw_float_close;
    public static final int gw_update_app = R.id.gw_update_app;
    public static final int gw_logout_close = R.id.gw_logout_close;
    public static final int gw_user_info_hint_no = R.id.gw_user_info_hint_no;
    public static final int gw_user_info_hint_yes = R.id.gw_user_info_hint_yes;
}
