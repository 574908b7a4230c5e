/*
 * Maps names to distinct int values, and each value rises with its field name in ASCII order.
 * Uppercase names such as DIB (2131886080) and VectorKey (2131886087) come before lowercase ones,
 * and zxing_msg_default_status ends the run at 2131886337. Every field is public static final, but
 * they come in two kinds: most carry an inline initializer and are compile-time constants, while
 * twenty-five are blank finals that the static block assigns when the class is initialized.
 * Callers get the first kind copied into their own class files, and read the second kind through
 * this class at run time.
 */
package app.res;

/**
 * Final and without a declared constructor, so Java supplies a public no-argument one; an instance
 * would hold nothing, as every member is static.
 */
public final class Strings {
    static {
        // Assigns the blank finals in the same name order as their declarations below. Line order
        // changes no value, since each is a literal, but every listed name must appear exactly
        // once or the class does not compile, and reading any of them here before its declaration
        // would also be rejected.
        DIB = 2131886080;
        DIN = 2131886081;
        DNC = 2131886082;
        DNR = 2131886083;
        EncKey = 2131886084;
        PIDB = 2131886085;
        PIDP = 2131886086;
        VectorKey = 2131886087;
        // aadhaarError gets 2131886088, one below abc_action_bar_home_description at 2131886089,
        // so a value set here still falls in the same ascending sequence as the inline ones.
        aadhaarError = 2131886088;
        amountError = 2131886119;
        amountMaxError = 2131886120;
        amountMinError = 2131886121;
        cancel = 2131886127;
        consentError = 2131886153;
        grant = 2131886229;
        grant_permission = 2131886230;
        last_used_banks = 2131886235;
        low_storage_error = 2131886245;
        mobileError = 2131886259;
        no_data = 2131886295;
        no_internet = 2131886296;
        permission_camera = 2131886302;
        remarkError = 2131886317;
        something_wrong = 2131886327;
        spinnerError = 2131886328;
    }

    /**
     * Blank final: its value comes from the static block, so it is not a constant expression and
     * cannot be used as a switch case label or annotation element, though it never changes after
     * initialization.
     */
    public static final int DIB;
    public static final int DIN;
    public static final int DNC;
    public static final int DNR;
    public static final int EncKey;
    public static final int PIDB;
    public static final int PIDP;
    public static final int VectorKey;
    public static final int aadhaarError;
    /**
     * The inline literal makes this a compile-time constant, so code compiled against it keeps
     * 2131886089 even if the number here is changed, until that code is recompiled.
     */
    public static final int abc_action_bar_home_description = 2131886089;
    public static final int abc_action_bar_up_description = 2131886090;
    public static final int abc_action_menu_overflow_description = 2131886091;
    public static final int abc_action_mode_done = 2131886092;
    public static final int abc_activity_chooser_view_see_all = 2131886093;
    public static final int abc_activitychooserview_choose_application = 2131886094;
    public static final int abc_capital_off = 2131886095;
    public static final int abc_capital_on = 2131886096;
    public static final int abc_menu_alt_shortcut_label = 2131886097;
    public static final int abc_menu_ctrl_shortcut_label = 2131886098;
    public static final int abc_menu_delete_shortcut_label = 2131886099;
    public static final int abc_menu_enter_shortcut_label = 2131886100;
    public static final int abc_menu_function_shortcut_label = 2131886101;
    public static final int abc_menu_meta_shortcut_label = 2131886102;
    public static final int abc_menu_shift_shortcut_label = 2131886103;
    public static final int abc_menu_space_shortcut_label = 2131886104;
    public static final int abc_menu_sym_shortcut_label = 2131886105;
    public static final int abc_prepend_shortcut_label = 2131886106;
    public static final int abc_search_hint = 2131886107;
    public static final int abc_searchview_description_clear = 2131886108;
    public static final int abc_searchview_description_query = 2131886109;
    public static final int abc_searchview_description_search = 2131886110;
    public static final int abc_searchview_description_submit = 2131886111;
    public static final int abc_searchview_description_voice = 2131886112;
    public static final int abc_shareactionprovider_share_with = 2131886113;
    public static final int abc_shareactionprovider_share_with_application = 2131886114;
    public static final int abc_toolbar_collapse_description = 2131886115;
    /**
     * aeps_subtitle at 2131886118 follows abc_toolbar_collapse_description at 2131886115, so
     * values rise with the names but are not always consecutive.
     */
    public static final int aeps_subtitle = 2131886118;
    /**
     * amountError, amountMaxError and amountMinError take 2131886119, 2131886120 and 2131886121
     * from the static block, matching their declared order.
     */
    public static final int amountError;
    public static final int amountMaxError;
    public static final int amountMinError;
    public static final int app_name = 2131886122;
    public static final int app_version = 2131886123;
    public static final int appbar_scrolling_view_behavior = 2131886124;
    public static final int bottom_sheet_behavior = 2131886125;
    /**
     * cancel holds 2131886127, between bottom_sheet_behavior at 2131886125 and
     * character_counter_content_description at 2131886128, so the blank finals interleave with the
     * inline constants in one sequence.
     */
    public static final int cancel;
    public static final int character_counter_content_description = 2131886128;
    public static final int character_counter_overflowed_content_description = 2131886129;
    public static final int character_counter_pattern = 2131886130;
    public static final int chip_text = 2131886131;
    public static final int clear_text_end_icon_content_description = 2131886132;
    public static final int common_google_play_services_enable_button = 2131886134;
    public static final int common_google_play_services_enable_text = 2131886135;
    public static final int common_google_play_services_enable_title = 2131886136;
    public static final int common_google_play_services_install_button = 2131886137;
    public static final int common_google_play_services_install_text = 2131886138;
    public static final int common_google_play_services_install_title = 2131886139;
    public static final int common_google_play_services_notification_channel_name = 2131886140;
    public static final int common_google_play_services_notification_ticker = 2131886141;
    public static final int common_google_play_services_unknown_issue = 2131886142;
    public static final int common_google_play_services_unsupported_text = 2131886143;
    public static final int common_google_play_services_update_button = 2131886144;
    public static final int common_google_play_services_update_text = 2131886145;
    public static final int common_google_play_services_update_title = 2131886146;
    public static final int common_google_play_services_updating_text = 2131886147;
    public static final int common_google_play_services_wear_update_text = 2131886148;
    public static final int common_open_on_phone = 2131886149;
    public static final int common_signin_button_text = 2131886150;
    public static final int common_signin_button_text_long = 2131886151;
    /**
     * consentError (2131886153) comes after common_signin_button_text_long (2131886151), and
     * define_zxingandroidembedded then jumps to 2131886165.
     */
    public static final int consentError;
    public static final int define_zxingandroidembedded = 2131886165;
    public static final int error_icon_content_description = 2131886169;
    public static final int exposed_dropdown_menu_content_description = 2131886208;
    public static final int fab_transformation_scrim_behavior = 2131886209;
    public static final int fab_transformation_sheet_behavior = 2131886210;
    /**
     * grant and grant_permission are set to adjacent values 2131886229 and 2131886230, and
     * hello_blank_fragment continues inline at 2131886231.
     */
    public static final int grant;
    public static final int grant_permission;
    public static final int hello_blank_fragment = 2131886231;
    public static final int hide_bottom_view_on_scroll_behavior = 2131886232;
    public static final int icon_content_description = 2131886233;
    public static final int last_used_banks;
    public static final int library_zxingandroidembedded_author = 2131886236;
    public static final int library_zxingandroidembedded_authorWebsite = 2131886237;
    public static final int library_zxingandroidembedded_isOpenSource = 2131886238;
    public static final int library_zxingandroidembedded_libraryDescription = 2131886239;
    public static final int library_zxingandroidembedded_libraryName = 2131886240;
    public static final int library_zxingandroidembedded_libraryVersion = 2131886241;
    public static final int library_zxingandroidembedded_libraryWebsite = 2131886242;
    public static final int library_zxingandroidembedded_licenseId = 2131886243;
    public static final int library_zxingandroidembedded_repositoryLink = 2131886244;
    /**
     * low_storage_error and mobileError are 2131886245 and 2131886259; the
     * library_zxingandroidembedded entries before them run unbroken from 2131886236 to 2131886244.
     */
    public static final int low_storage_error;
    public static final int mobileError;
    public static final int mtrl_badge_numberless_content_description = 2131886260;
    public static final int mtrl_chip_close_icon_content_description = 2131886261;
    public static final int mtrl_exceed_max_badge_number_suffix = 2131886263;
    public static final int mtrl_picker_a11y_next_month = 2131886264;
    public static final int mtrl_picker_a11y_prev_month = 2131886265;
    public static final int mtrl_picker_announce_current_selection = 2131886266;
    public static final int mtrl_picker_cancel = 2131886267;
    public static final int mtrl_picker_confirm = 2131886268;
    public static final int mtrl_picker_date_header_selected = 2131886269;
    public static final int mtrl_picker_date_header_title = 2131886270;
    public static final int mtrl_picker_date_header_unselected = 2131886271;
    public static final int mtrl_picker_day_of_week_column_header = 2131886272;
    public static final int mtrl_picker_invalid_format = 2131886273;
    public static final int mtrl_picker_invalid_range = 2131886276;
    public static final int mtrl_picker_navigate_to_year_description = 2131886277;
    public static final int mtrl_picker_out_of_range = 2131886278;
    public static final int mtrl_picker_range_header_only_end_selected = 2131886279;
    public static final int mtrl_picker_range_header_only_start_selected = 2131886280;
    public static final int mtrl_picker_range_header_selected = 2131886281;
    public static final int mtrl_picker_range_header_title = 2131886282;
    public static final int mtrl_picker_range_header_unselected = 2131886283;
    public static final int mtrl_picker_save = 2131886284;
    public static final int mtrl_picker_text_input_date_hint = 2131886285;
    public static final int mtrl_picker_text_input_date_range_end_hint = 2131886286;
    public static final int mtrl_picker_text_input_date_range_start_hint = 2131886287;
    public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131886291;
    public static final int mtrl_picker_toggle_to_day_selection = 2131886292;
    public static final int mtrl_picker_toggle_to_text_input_mode = 2131886293;
    public static final int mtrl_picker_toggle_to_year_selection = 2131886294;
    /**
     * no_data and no_internet, 2131886295 and 2131886296, directly follow
     * mtrl_picker_toggle_to_year_selection at 2131886294.
     */
    public static final int no_data;
    public static final int no_internet;
    public static final int password_toggle_content_description = 2131886297;
    public static final int path_password_eye = 2131886298;
    public static final int path_password_eye_mask_strike_through = 2131886299;
    public static final int path_password_eye_mask_visible = 2131886300;
    public static final int path_password_strike_through = 2131886301;
    /**
     * permission_camera's 2131886302 follows path_password_strike_through at 2131886301, while
     * remark and remarkError take 2131886316 and 2131886317, the first set inline and the second
     * in the static block.
     */
    public static final int permission_camera;
    public static final int remark = 2131886316;
    public static final int remarkError;
    public static final int rupee = 2131886319;
    public static final int scanner_selection_text = 2131886320;
    public static final int scanner_selection_text2 = 2131886321;
    public static final int search_hint = 2131886322;
    public static final int search_menu_title = 2131886323;
    /**
     * something_wrong and spinnerError, 2131886327 and 2131886328, are the last blank finals;
     * every field after them is an inline constant.
     */
    public static final int something_wrong;
    public static final int spinnerError;
    public static final int status_bar_notification_info_overflow = 2131886329;
    public static final int zxing_app_name = 2131886334;
    public static final int zxing_button_ok = 2131886335;
    public static final int zxing_msg_camera_framework_bug = 2131886336;
    /**
     * Holds the highest value in the class, 2131886337, so the ascending order of names and values
     * holds through the last declaration.
     */
    public static final int zxing_msg_default_status = 2131886337;
}
