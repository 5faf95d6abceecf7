package app.ui.resources;

import com.mivivan.myapplication.R;

/**
 * Layout ids the SDK inflates, taken from the generated R class so they always match the packaged
 * resource table.
 */
public final class LayoutIds {
    /**
     * A layout dropped from the resources fails the build here, not at inflate time.
     */
    public static final int gw_float_window = R.layout.gw_float_window;
    public static final int gw_save_user_info_hint = R.layout.gw_save_user_info_hint;
    public static final int yxd_update_apk = R.layout.yxd_update_apk;
}
