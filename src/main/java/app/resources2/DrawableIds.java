/*
 * Holds drawable ids as int constants so other code can name each one; there are no methods, no
 * instance state and no call order, and every value is fixed at compile time. The values fall in
 * four ascending runs, 2131230840 to 2131230925, 2131230931 to 2131230938, 2131231135 to
 * 2131231146 and 2131231172 to 2131231173, with no value repeated and none shared with LayoutIds
 * or StringIds.
 */
package app.resources2;

/** Drawable resource ids. */
public final class DrawableIds {

    /**
     * Each field is a static final int with a constant initializer, so javac copies the value into
     * every class that reads it: changing a number here reaches a caller only after that caller is
     * recompiled, and the same rule lets these names serve as switch case labels. This is the
     * first of 86 abc_ entries, each exactly one above the one before, so an entry's place gives
     * its value, for example abc_btn_radio_material, nine entries later, is 2131230840 + 9 =
     * 2131230849.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230840;

    public static final int abc_action_bar_item_background_material = 2131230841;

    public static final int abc_btn_borderless_material = 2131230842;

    public static final int abc_btn_check_material = 2131230843;

    public static final int abc_btn_check_material_anim = 2131230844;

    public static final int abc_btn_check_to_on_mtrl_000 = 2131230845;

    public static final int abc_btn_check_to_on_mtrl_015 = 2131230846;

    public static final int abc_btn_colored_material = 2131230847;

    public static final int abc_btn_default_mtrl_shape = 2131230848;

    public static final int abc_btn_radio_material = 2131230849;

    public static final int abc_btn_radio_material_anim = 2131230850;

    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230851;

    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230852;

    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230853;

    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230854;

    public static final int abc_cab_background_internal_bg = 2131230855;

    public static final int abc_cab_background_top_material = 2131230856;

    public static final int abc_cab_background_top_mtrl_alpha = 2131230857;

    public static final int abc_control_background_material = 2131230858;

    public static final int abc_dialog_material_background = 2131230859;

    public static final int abc_edit_text_material = 2131230860;

    /**
     * Value order and name order agree through this run when names are compared character by
     * character, so abc_ic_ab_back_material (2131230861) precedes
     * abc_ic_arrow_drop_right_black_24dp (2131230862) because 'b' sorts before 'r'.
     */
    public static final int abc_ic_ab_back_material = 2131230861;

    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230862;

    public static final int abc_ic_clear_material = 2131230863;

    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230864;

    public static final int abc_ic_go_search_api_material = 2131230865;

    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230866;

    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230867;

    public static final int abc_ic_menu_overflow_material = 2131230868;

    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230869;

    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230870;

    public static final int abc_ic_menu_share_mtrl_alpha = 2131230871;

    public static final int abc_ic_search_api_material = 2131230872;

    public static final int abc_ic_star_black_16dp = 2131230873;

    public static final int abc_ic_star_black_36dp = 2131230874;

    public static final int abc_ic_star_black_48dp = 2131230875;

    public static final int abc_ic_star_half_black_16dp = 2131230876;

    public static final int abc_ic_star_half_black_36dp = 2131230877;

    public static final int abc_ic_star_half_black_48dp = 2131230878;

    public static final int abc_ic_voice_search_api_material = 2131230879;

    /**
     * The holo entries that start here sit inside the same contiguous run, so their values follow
     * from position like the rest: abc_item_background_holo_dark is 40 entries after the first,
     * giving 2131230840 + 40 = 2131230880.
     */
    public static final int abc_item_background_holo_dark = 2131230880;

    public static final int abc_item_background_holo_light = 2131230881;

    public static final int abc_list_divider_material = 2131230882;

    public static final int abc_list_divider_mtrl_alpha = 2131230883;

    public static final int abc_list_focused_holo = 2131230884;

    public static final int abc_list_longpressed_holo = 2131230885;

    public static final int abc_list_pressed_holo_dark = 2131230886;

    public static final int abc_list_pressed_holo_light = 2131230887;

    public static final int abc_list_selector_background_transition_holo_dark = 2131230888;

    public static final int abc_list_selector_background_transition_holo_light = 2131230889;

    public static final int abc_list_selector_disabled_holo_dark = 2131230890;

    public static final int abc_list_selector_disabled_holo_light = 2131230891;

    public static final int abc_list_selector_holo_dark = 2131230892;

    public static final int abc_list_selector_holo_light = 2131230893;

    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230894;

    public static final int abc_popup_background_mtrl_mult = 2131230895;

    public static final int abc_ratingbar_indicator_material = 2131230896;

    public static final int abc_ratingbar_material = 2131230897;

    public static final int abc_ratingbar_small_material = 2131230898;

    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230899;

    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230900;

    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230901;

    public static final int abc_scrubber_primary_mtrl_alpha = 2131230902;

    public static final int abc_scrubber_track_mtrl_alpha = 2131230903;

    public static final int abc_seekbar_thumb_material = 2131230904;

    public static final int abc_seekbar_tick_mark_material = 2131230905;

    public static final int abc_seekbar_track_material = 2131230906;

    public static final int abc_spinner_mtrl_am_alpha = 2131230907;

    public static final int abc_spinner_textfield_background_material = 2131230908;

    public static final int abc_switch_thumb_material = 2131230909;

    public static final int abc_switch_track_mtrl_alpha = 2131230910;

    public static final int abc_tab_indicator_material = 2131230911;

    public static final int abc_tab_indicator_mtrl_alpha = 2131230912;

    public static final int abc_text_cursor_material = 2131230913;

    public static final int abc_text_select_handle_left_mtrl_dark = 2131230914;

    public static final int abc_text_select_handle_left_mtrl_light = 2131230915;

    public static final int abc_text_select_handle_middle_mtrl_dark = 2131230916;

    public static final int abc_text_select_handle_middle_mtrl_light = 2131230917;

    public static final int abc_text_select_handle_right_mtrl_dark = 2131230918;

    public static final int abc_text_select_handle_right_mtrl_light = 2131230919;

    /**
     * The character order still holds here: abc_text_select_handle_right_mtrl_light (2131230919)
     * comes before abc_textfield_activated_mtrl_alpha (2131230920) because '_' sorts before 'f'.
     */
    public static final int abc_textfield_activated_mtrl_alpha = 2131230920;

    public static final int abc_textfield_default_mtrl_alpha = 2131230921;

    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230922;

    public static final int abc_textfield_search_default_mtrl_alpha = 2131230923;

    public static final int abc_textfield_search_material = 2131230924;

    /**
     * Last of the 86 abc_ entries: 2131230925 - 2131230840 + 1 = 86, which shows the run has no
     * holes.
     */
    public static final int abc_vector_test = 2131230925;

    /**
     * Values jump from 2131230925 to 2131230931, leaving 2131230926 to 2131230930 unused by this
     * class. A new constant must take a number not used here or in LayoutIds or StringIds, since
     * two names sharing a value could not be told apart by any code that compares ids; the eight
     * btn_ entries then run one apart to 2131230938.
     */
    public static final int btn_checkbox_checked_mtrl = 2131230931;

    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230932;

    public static final int btn_checkbox_unchecked_mtrl = 2131230933;

    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230934;

    public static final int btn_radio_off_mtrl = 2131230935;

    public static final int btn_radio_off_to_on_mtrl_animation = 2131230936;

    public static final int btn_radio_on_mtrl = 2131230937;

    public static final int btn_radio_on_to_off_mtrl_animation = 2131230938;

    /**
     * A gap follows: 2131231135 - 2131230938 = 197, so the 196 values 2131230939 through
     * 2131231134 are absent here. From this entry the twelve notification_ and notify_ names run
     * one apart up to 2131231146.
     */
    public static final int notification_action_background = 2131231135;

    public static final int notification_bg = 2131231136;

    public static final int notification_bg_low = 2131231137;

    public static final int notification_bg_low_normal = 2131231138;

    public static final int notification_bg_low_pressed = 2131231139;

    public static final int notification_bg_normal = 2131231140;

    public static final int notification_bg_normal_pressed = 2131231141;

    public static final int notification_icon_background = 2131231142;

    public static final int notification_template_icon_bg = 2131231143;

    public static final int notification_template_icon_low_bg = 2131231144;

    public static final int notification_tile_bg = 2131231145;

    public static final int notify_panel_notification_icon_bg = 2131231146;

    /**
     * The last run restarts 26 above notify_panel_notification_icon_bg (2131231172 - 2131231146 =
     * 26) and holds only this dark and light pair.
     */
    public static final int tooltip_frame_dark = 2131231172;

    /**
     * Largest value in the class; at 2131231173 it stays below Integer.MAX_VALUE of 2147483647, so
     * every drawable id here is a positive int.
     */
    public static final int tooltip_frame_light = 2131231173;

}
