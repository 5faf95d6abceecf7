/*
 * Maps each name to a fixed int identifier and holds no state or logic, so callers only read these
 * values and never write them. The names are listed in ascending order, and the values rise
 * strictly from top to bottom, so no two names share a value. Each field is a static final int set
 * from a literal, which makes it a compile-time constant. The Java compiler copies such constants
 * into every class that reads them, so a changed value reaches callers only after those callers
 * are recompiled too.
 */
package app.ui.resources;

/**
 * Declared final so it cannot be subclassed. Every member is static, so callers write
 * DrawableIds.name and never need an instance.
 */
public final class DrawableIds {
    /**
     * Lowest value in the table. From here each line is exactly one above the line before:
     * 2131165186, 2131165187, 2131165188, and so on. The run holds 86 names, so it ends at
     * 2131165186 + 85 = 2131165271.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131165186;
    public static final int abc_action_bar_item_background_material = 2131165187;
    public static final int abc_btn_borderless_material = 2131165188;
    public static final int abc_btn_check_material = 2131165189;
    public static final int abc_btn_check_material_anim = 2131165190;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131165191;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131165192;
    public static final int abc_btn_colored_material = 2131165193;
    public static final int abc_btn_default_mtrl_shape = 2131165194;
    public static final int abc_btn_radio_material = 2131165195;
    public static final int abc_btn_radio_material_anim = 2131165196;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131165197;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131165198;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165199;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165200;
    public static final int abc_cab_background_internal_bg = 2131165201;
    public static final int abc_cab_background_top_material = 2131165202;
    public static final int abc_cab_background_top_mtrl_alpha = 2131165203;
    public static final int abc_control_background_material = 2131165204;
    public static final int abc_dialog_material_background = 2131165205;
    public static final int abc_edit_text_material = 2131165206;
    public static final int abc_ic_ab_back_material = 2131165207;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131165208;
    public static final int abc_ic_clear_material = 2131165209;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165210;
    public static final int abc_ic_go_search_api_material = 2131165211;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165212;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131165213;
    public static final int abc_ic_menu_overflow_material = 2131165214;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165215;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165216;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131165217;
    public static final int abc_ic_search_api_material = 2131165218;
    public static final int abc_ic_star_black_16dp = 2131165219;
    public static final int abc_ic_star_black_36dp = 2131165220;
    public static final int abc_ic_star_black_48dp = 2131165221;
    public static final int abc_ic_star_half_black_16dp = 2131165222;
    public static final int abc_ic_star_half_black_36dp = 2131165223;
    public static final int abc_ic_star_half_black_48dp = 2131165224;
    public static final int abc_ic_voice_search_api_material = 2131165225;
    public static final int abc_item_background_holo_dark = 2131165226;
    public static final int abc_item_background_holo_light = 2131165227;
    public static final int abc_list_divider_material = 2131165228;
    public static final int abc_list_divider_mtrl_alpha = 2131165229;
    public static final int abc_list_focused_holo = 2131165230;
    public static final int abc_list_longpressed_holo = 2131165231;
    public static final int abc_list_pressed_holo_dark = 2131165232;
    public static final int abc_list_pressed_holo_light = 2131165233;
    public static final int abc_list_selector_background_transition_holo_dark = 2131165234;
    public static final int abc_list_selector_background_transition_holo_light = 2131165235;
    public static final int abc_list_selector_disabled_holo_dark = 2131165236;
    public static final int abc_list_selector_disabled_holo_light = 2131165237;
    public static final int abc_list_selector_holo_dark = 2131165238;
    public static final int abc_list_selector_holo_light = 2131165239;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165240;
    public static final int abc_popup_background_mtrl_mult = 2131165241;
    public static final int abc_ratingbar_indicator_material = 2131165242;
    public static final int abc_ratingbar_material = 2131165243;
    public static final int abc_ratingbar_small_material = 2131165244;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131165245;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165246;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165247;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131165248;
    public static final int abc_scrubber_track_mtrl_alpha = 2131165249;
    public static final int abc_seekbar_thumb_material = 2131165250;
    public static final int abc_seekbar_tick_mark_material = 2131165251;
    public static final int abc_seekbar_track_material = 2131165252;
    public static final int abc_spinner_mtrl_am_alpha = 2131165253;
    public static final int abc_spinner_textfield_background_material = 2131165254;
    public static final int abc_switch_thumb_material = 2131165255;
    public static final int abc_switch_track_mtrl_alpha = 2131165256;
    public static final int abc_tab_indicator_material = 2131165257;
    public static final int abc_tab_indicator_mtrl_alpha = 2131165258;
    public static final int abc_text_cursor_material = 2131165259;
    public static final int abc_text_select_handle_left_mtrl_dark = 2131165260;
    public static final int abc_text_select_handle_left_mtrl_light = 2131165261;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131165262;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131165263;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131165264;
    public static final int abc_text_select_handle_right_mtrl_light = 2131165265;
    public static final int abc_textfield_activated_mtrl_alpha = 2131165266;
    public static final int abc_textfield_default_mtrl_alpha = 2131165267;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131165268;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131165269;
    public static final int abc_textfield_search_material = 2131165270;
    /**
     * Last entry of the first unbroken run. The next line jumps from 2131165271 to 2131165277, so
     * the five values 2131165272 through 2131165276 belong to no name in this table.
     */
    public static final int abc_vector_test = 2131165271;
    /**
     * A second run starts at 2131165277 and again steps by one per line. Sixteen lines later it
     * reaches 2131165293.
     */
    public static final int btn_checkbox_checked_mtrl = 2131165277;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131165278;
    public static final int btn_checkbox_unchecked_mtrl = 2131165279;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131165280;
    public static final int btn_radio_off_mtrl = 2131165281;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131165282;
    public static final int btn_radio_on_mtrl = 2131165283;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131165284;
    /**
     * This entry and the ones after it follow the same sort order as the rest. The name order and
     * the value order agree, so looking up a name and looking up its value give the same position
     * in the list.
     */
    public static final int button_user_radius = 2131165285;
    public static final int close_btn = 2131165286;
    public static final int com_facebook_auth_dialog_background = 2131165287;
    public static final int com_facebook_auth_dialog_cancel_background = 2131165288;
    public static final int com_facebook_auth_dialog_header_background = 2131165289;
    public static final int com_facebook_button_background = 2131165290;
    public static final int com_facebook_button_icon = 2131165291;
    public static final int com_facebook_button_like_background = 2131165292;
    public static final int com_facebook_button_like_icon_selected = 2131165293;
    /**
     * The value jumps from 2131165293 to 2131165297, so 2131165294 to 2131165296 belong to no name
     * here. Code that walks a numeric range of these ids will meet values that have no entry.
     */
    public static final int com_facebook_close = 2131165297;
    public static final int com_facebook_favicon_blue = 2131165298;
    public static final int com_facebook_profile_picture_blank_portrait = 2131165299;
    public static final int com_facebook_profile_picture_blank_square = 2131165300;
    /**
     * 2131165301 is skipped, so this value is two above the previous line, not one. From here the
     * run is unbroken for 27 lines, ending at 2131165328.
     */
    public static final int com_facebook_tooltip_black_background = 2131165302;
    public static final int com_facebook_tooltip_black_bottomnub = 2131165303;
    public static final int com_facebook_tooltip_black_topnub = 2131165304;
    public static final int com_facebook_tooltip_black_xout = 2131165305;
    public static final int com_facebook_tooltip_blue_background = 2131165306;
    public static final int com_facebook_tooltip_blue_bottomnub = 2131165307;
    public static final int com_facebook_tooltip_blue_topnub = 2131165308;
    public static final int com_facebook_tooltip_blue_xout = 2131165309;
    /**
     * Still inside the run that began with the skip above. Its values stay consecutive, so this
     * line sits 8 above 2131165302.
     */
    public static final int common_full_open_on_phone = 2131165310;
    public static final int common_google_signin_btn_icon_dark = 2131165311;
    public static final int common_google_signin_btn_icon_dark_focused = 2131165312;
    public static final int common_google_signin_btn_icon_dark_normal = 2131165313;
    public static final int common_google_signin_btn_icon_dark_normal_background = 2131165314;
    public static final int common_google_signin_btn_icon_disabled = 2131165315;
    public static final int common_google_signin_btn_icon_light = 2131165316;
    public static final int common_google_signin_btn_icon_light_focused = 2131165317;
    public static final int common_google_signin_btn_icon_light_normal = 2131165318;
    public static final int common_google_signin_btn_icon_light_normal_background = 2131165319;
    public static final int common_google_signin_btn_text_dark = 2131165320;
    public static final int common_google_signin_btn_text_dark_focused = 2131165321;
    public static final int common_google_signin_btn_text_dark_normal = 2131165322;
    public static final int common_google_signin_btn_text_dark_normal_background = 2131165323;
    public static final int common_google_signin_btn_text_disabled = 2131165324;
    public static final int common_google_signin_btn_text_light = 2131165325;
    public static final int common_google_signin_btn_text_light_focused = 2131165326;
    public static final int common_google_signin_btn_text_light_normal = 2131165327;
    public static final int common_google_signin_btn_text_light_normal_background = 2131165328;
    /**
     * The widest gap in the table. After 2131165328 the next value is 2131165356, leaving the 27
     * values from 2131165329 to 2131165355 unnamed.
     */
    public static final int googleg_disabled_color_18 = 2131165356;
    public static final int googleg_standard_color_18 = 2131165357;
    /**
     * Consecutive with the two lines above: 2131165356, 2131165357, 2131165358, 2131165359.
     */
    public static final int gw_activity_bg_grey = 2131165358;
    public static final int gw_zfclose = 2131165359;
    /**
     * 2131165360 is skipped, so this value is two above gw_zfclose's 2131165359. The run then
     * continues unbroken up to 2131165366.
     */
    public static final int ic_launcher_background = 2131165361;
    public static final int icon_fb = 2131165362;
    public static final int icon_google = 2131165363;
    public static final int icon_googlepgs = 2131165364;
    public static final int icon_sdk_help = 2131165365;
    public static final int icon_sdk_laba = 2131165366;
    /**
     * A gap of ten values: 2131165367 through 2131165376 carry no name. This line restarts the
     * sequence at 2131165377.
     */
    public static final int notification_action_background = 2131165377;
    public static final int notification_bg = 2131165378;
    public static final int notification_bg_low = 2131165379;
    public static final int notification_bg_low_normal = 2131165380;
    public static final int notification_bg_low_pressed = 2131165381;
    public static final int notification_bg_normal = 2131165382;
    public static final int notification_bg_normal_pressed = 2131165383;
    public static final int notification_icon_background = 2131165384;
    public static final int notification_template_icon_bg = 2131165385;
    public static final int notification_template_icon_low_bg = 2131165386;
    public static final int notification_tile_bg = 2131165387;
    /**
     * Last of the run that began at 2131165377. Twelve consecutive values end here at 2131165388.
     */
    public static final int notify_panel_notification_icon_bg = 2131165388;
    /**
     * 2131165389 is skipped. The final run starts at 2131165390 and stays unbroken to the end of
     * the class.
     */
    public static final int round_shape_gw = 2131165390;
    /**
     * Part of the final run. Each line here adds one, so this value is 2131165390 + 1.
     */
    public static final int sdk_account_radius = 2131165391;
    public static final int sdk_anniu2 = 2131165392;
    public static final int sdk_eye1 = 2131165393;
    public static final int sdk_eye2 = 2131165394;
    public static final int sdk_gou = 2131165395;
    public static final int sdk_guanbi = 2131165396;
    public static final int sdk_icon_email = 2131165397;
    public static final int sdk_icon_guanbi = 2131165398;
    public static final int sdk_icon_jiantou = 2131165399;
    public static final int sdk_icon_lock = 2131165400;
    public static final int sdk_icon_mobile = 2131165401;
    public static final int sdk_icon_phone = 2131165402;
    public static final int sdk_icon_queren = 2131165403;
    public static final int sdk_icon_xiugai = 2131165404;
    public static final int sdk_jiantou = 2131165405;
    public static final int sdk_jiantou_da = 2131165406;
    public static final int sdk_jiantou_lv = 2131165407;
    public static final int sdk_kuang = 2131165408;
    public static final int sdk_kuang2 = 2131165409;
    public static final int sdk_kuang3 = 2131165410;
    public static final int sdk_line = 2131165411;
    public static final int sdk_logo_1 = 2131165412;
    /**
     * Still consecutive: twenty-two lines after round_shape_gw, this value is 2131165390 + 23 =
     * 2131165413.
     */
    public static final int shape_bg_editext = 2131165413;
    public static final int shape_bg_grey = 2131165414;
    public static final int shape_bg_while = 2131165415;
    public static final int shape_btn_bg_grey = 2131165416;
    public static final int shape_btn_black = 2131165417;
    public static final int shape_btn_blue = 2131165418;
    public static final int shape_btn_green = 2131165419;
    public static final int shape_btn_red = 2131165420;
    public static final int shape_btn_yellow = 2131165421;
    /**
     * Continues the final run with no gap. The value 2131165422 follows directly from 2131165421
     * on the line above.
     */
    public static final int tooltip_frame_dark = 2131165422;
    public static final int tooltip_frame_light = 2131165423;
    public static final int touxciang = 2131165424;
    /**
     * Still in the unbroken run. The six entries from here down take the six values 2131165425
     * through 2131165430.
     */
    public static final int widget_float_action_button_bg = 2131165425;
    public static final int widget_float_button_close = 2131165426;
    public static final int widget_float_button_logo = 2131165427;
    public static final int widget_float_button_logo_bg = 2131165428;
    public static final int widget_float_button_right_bg = 2131165429;
    public static final int widget_other_float = 2131165430;
    /**
     * Highest value in the table. The span from 2131165186 to 2131165431 covers 246 values, but
     * only 198 names exist, so 48 values have no name. That matches the gaps noted above: 5 + 3 +
     * 1 + 27 + 1 + 10 + 1 = 48. Every value is positive and lies about 16.3 million below
     * Integer.MAX_VALUE (2147483647), so each fits in an int without overflow. Inside this span
     * the gaps hold the only unused values. Placing a new name in its sorted spot, between two
     * consecutive entries, would therefore mean renumbering every entry after it to keep values
     * rising with names.
     */
    public static final int yx_icon_back = 2131165431;
}
