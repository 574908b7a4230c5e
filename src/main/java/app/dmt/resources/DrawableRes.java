/*
 * Maps drawable names to int IDs held in public static final fields. Most fields carry their value
 * inline and are compile-time constants. The rest are blank finals that the static block at the
 * end assigns exactly once, when the class is first initialized. No two fields share a value, and
 * within each run of declarations the inline values mostly ascend, with some numbers skipped.
 * Nothing here reads or changes state after initialization.
 */
package app.dmt.resources;

/**
 * Being final, the class cannot be subclassed. It declares no constructor, so the compiler
 * supplies a public no-argument one and instances can still be created, though every member is
 * static.
 */
public final class DrawableRes {
    /**
     * A field with an initializer is a constant variable: other classes compiled against it copy
     * the number into their own code, so a changed value reaches them only after they are
     * recompiled. Such a field can also serve as a switch case label.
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
    public static final int abc_textfield_activated_mtrl_alpha = 2131230920;
    public static final int abc_textfield_default_mtrl_alpha = 2131230921;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230922;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230923;
    public static final int abc_textfield_search_material = 2131230924;
    public static final int abc_vector_test = 2131230925;
    public static final int avd_hide_password = 2131230926;
    public static final int avd_show_password = 2131230927;
    /**
     * The values jump from 2131230927 to 2131230930 here, so 2131230928 and 2131230929 belong to
     * no field in this class. A new field must not reuse a number already taken anywhere below.
     */
    public static final int bottom_shadow = 2131230930;
    public static final int btn_checkbox_checked_mtrl = 2131230931;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230932;
    public static final int btn_checkbox_unchecked_mtrl = 2131230933;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230934;
    public static final int btn_radio_off_mtrl = 2131230935;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131230936;
    public static final int btn_radio_on_mtrl = 2131230937;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131230938;
    /**
     * Another jump, from 2131230938 to 2131230967; no field here holds the numbers in between.
     */
    public static final int dashed_line = 2131230967;
    public static final int design_bottom_navigation_item_background = 2131230968;
    public static final int design_fab_background = 2131230969;
    public static final int design_ic_visibility = 2131230970;
    public static final int design_ic_visibility_off = 2131230971;
    public static final int design_password_eye = 2131230972;
    public static final int design_snackbar_background = 2131230973;
    /**
     * These two have no initializer; the static block sets them to 2131230974 and 2131230975, the
     * values right after design_snackbar_background. They are not constant variables, so callers
     * read them from this class at run time, which forces the class to initialize first. They also
     * cannot be switch case labels.
     */
    public static final int edt_bg_rounded_rect;
    public static final int edt_bg_rounded_rect_error;
    public static final int ic_add_circle_outline_black = 2131231013;
    public static final int ic_add_plus = 2131231014;
    public static final int ic_arrow_drop_down_black = 2131231019;
    public static final int ic_arrow_right = 2131231021;
    public static final int ic_bank = 2131231023;
    public static final int ic_clock = 2131231036;
    public static final int ic_complaint = 2131231039;
    public static final int ic_date = 2131231042;
    public static final int ic_mtrl_checked_circle = 2131231058;
    public static final int ic_mtrl_chip_checked_black = 2131231059;
    public static final int ic_mtrl_chip_checked_circle = 2131231060;
    public static final int ic_mtrl_chip_close_circle = 2131231061;
    public static final int ic_receipt = 2131231070;
    public static final int ic_search = 2131231083;
    public static final int ic_send = 2131231084;
    public static final int ic_sim = 2131231088;
    /**
     * From here through notify_panel_notification_icon_bg the values run without gaps, from
     * 2131231125 to 2131231146.
     */
    public static final int mtrl_dialog_background = 2131231125;
    public static final int mtrl_dropdown_arrow = 2131231126;
    public static final int mtrl_ic_arrow_drop_down = 2131231127;
    public static final int mtrl_ic_arrow_drop_up = 2131231128;
    public static final int mtrl_ic_cancel = 2131231129;
    public static final int mtrl_ic_error = 2131231130;
    public static final int mtrl_popupmenu_background = 2131231131;
    public static final int mtrl_popupmenu_background_dark = 2131231132;
    public static final int mtrl_tabs_default_indicator = 2131231133;
    public static final int navigation_empty_icon = 2131231134;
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
     * rounded_top_primary, at 2131231158, follows a gap in which the static block sets
     * report_selector to 2131231156.
     */
    public static final int rounded_top_primary = 2131231158;
    public static final int search_bg_primary = 2131231163;
    public static final int search_bg_solid = 2131231164;
    public static final int test_custom_background = 2131231171;
    public static final int tooltip_frame_dark = 2131231172;
    public static final int tooltip_frame_light = 2131231173;

    /**
     * A second run of declarations, whose inline values restart below those just above, so
     * declaration order across runs does not follow value order. In each selected/unselected pair
     * the selected field is one less than its partner, for example ic_history_selected 2131231048
     * and ic_history_unselected 2131231049.
     */
    public static final int ic_chip_selected = 2131231034;
    public static final int ic_chip_unselected = 2131231035;
    /**
     * history_selector and home_selector are blank finals, set in the static block to 2131231011
     * and 2131231012, just below ic_add_circle_outline_black.
     */
    public static final int history_selector;
    public static final int home_selector;
    public static final int ic_history_selected = 2131231048;
    public static final int ic_history_unselected = 2131231049;
    public static final int ic_home_selected = 2131231050;
    public static final int ic_home_unselected = 2131231051;
    /**
     * Set in the static block to 2131231074, between ic_register (2131231073) and
     * ic_report_selected (2131231075).
     */
    public static final int ic_register_send;
    public static final int ic_report_selected = 2131231075;
    public static final int ic_report_unselected = 2131231076;
    public static final int ic_sender_user = 2131231085;
    public static final int ic_share = 2131231087;
    public static final int ic_support_selected = 2131231094;
    public static final int ic_support_unselected = 2131231095;
    /**
     * report_selector and support_selector get 2131231156 and 2131231167 in the static block.
     */
    public static final int report_selector;
    public static final int support_selector;

    /**
     * The static block sets ic_happy_face to 2131231047, ic_sad_face to 2131231081 and
     * ic_warning_face to 2131231106, so these values are not adjacent even though the fields are
     * declared together.
     */
    public static final int ic_happy_face;
    public static final int ic_sad_face;
    public static final int ic_warning_face;

    /**
     * The static block assigns ic_receipt_check (2131231071) before ic_receipt_warning
     * (2131231072), the reverse of their declaration order. Blank finals may be assigned in any
     * order, as long as each is assigned exactly once before the block ends.
     */
    public static final int ic_receipt_warning;
    public static final int ic_receipt_check;

    /**
     * ic_close and ic_warning are blank finals, while ic_check_status beside them has an inline
     * value, so of the three only ic_check_status is a compile-time constant.
     */
    public static final int ic_close;
    public static final int ic_warning;
    public static final int ic_check_status = 2131231032;

    public static final int ic_check_circle_black;
    public static final int ic_blank_circle;

    public static final int ic_register;

    /**
     * These get consecutive values in the static block, 2131231063 and 2131231064.
     */
    public static final int ic_no_data;
    public static final int ic_no_internet;

    static {
        // Runs once, at class initialization, and must assign every blank final declared above
        // exactly once: leaving one out or assigning one twice fails to compile. The assignments
        // are ordered by value, not by declaration. Reading an inline constant does not trigger
        // this block, but reading any field assigned here does.
        edt_bg_rounded_rect = 2131230974;
        edt_bg_rounded_rect_error = 2131230975;
        history_selector = 2131231011;
        home_selector = 2131231012;
        ic_blank_circle = 2131231027;
        ic_check_circle_black = 2131231031;
        ic_close = 2131231038;
        ic_happy_face = 2131231047;
        ic_no_data = 2131231063;
        ic_no_internet = 2131231064;
        ic_receipt_check = 2131231071;
        ic_receipt_warning = 2131231072;
        ic_register = 2131231073;
        ic_register_send = 2131231074;
        ic_sad_face = 2131231081;
        ic_warning = 2131231105;
        ic_warning_face = 2131231106;
        report_selector = 2131231156;
        support_selector = 2131231167;
    }

}
