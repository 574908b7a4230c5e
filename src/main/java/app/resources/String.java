/*
 * Holds one public static final int per string name; each is a literal, so the compiler inlines it
 * into every class that reads it. Unlike the other resource classes, declaration order here does
 * not match value order. The last three fields come after weak (2131886333), although their values
 * are lower. The class is named String and sits in app.resources, so code in that package that
 * writes String unqualified gets this class instead of java.lang.String, unless it imports
 * java.lang.String by name.
 */
package app.resources;

public final class String {

	/**
	 * From 2131886089 through abc_toolbar_collapse_description at 2131886115, the abc_ values are
	 * consecutive: 27 fields take 27 numbers.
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
	 * app_name at 2131886122 follows 2131886115, leaving six values unnamed.
	 */
	public static final int app_name = 2131886122;

	public static final int appbar_scrolling_view_behavior = 2131886124;

	public static final int bottom_sheet_behavior = 2131886125;

	public static final int character_counter_content_description = 2131886128;

	public static final int character_counter_overflowed_content_description = 2131886129;

	public static final int character_counter_pattern = 2131886130;

	public static final int chip_text = 2131886131;

	public static final int clear_text_end_icon_content_description = 2131886132;

	public static final int drawer_close = 2131886166;

	public static final int drawer_open = 2131886167;

	public static final int error_icon_content_description = 2131886169;

	/**
	 * exposed_dropdown_menu_content_description is 2131886208, 39 above
	 * error_icon_content_description at 2131886169.
	 */
	public static final int exposed_dropdown_menu_content_description = 2131886208;

	public static final int fab_transformation_scrim_behavior = 2131886209;

	public static final int fab_transformation_sheet_behavior = 2131886210;

	public static final int fair = 2131886211;

	public static final int good = 2131886223;

	public static final int hide_bottom_view_on_scroll_behavior = 2131886232;

	public static final int icon_content_description = 2131886233;

	/**
	 * The mtrl_ fields run from 2131886260 to 2131886294 with one hole. 2131886262 is absent
	 * between mtrl_chip_close_icon_content_description and mtrl_exceed_max_badge_number_suffix.
	 */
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

	public static final int mtrl_picker_invalid_format_example = 2131886274;

	public static final int mtrl_picker_invalid_format_use = 2131886275;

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

	public static final int mtrl_picker_text_input_day_abbr = 2131886288;

	public static final int mtrl_picker_text_input_month_abbr = 2131886289;

	public static final int mtrl_picker_text_input_year_abbr = 2131886290;

	public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131886291;

	public static final int mtrl_picker_toggle_to_day_selection = 2131886292;

	public static final int mtrl_picker_toggle_to_text_input_mode = 2131886293;

	public static final int mtrl_picker_toggle_to_year_selection = 2131886294;

	/**
	 * password_toggle_content_description at 2131886297 leaves 2131886295 and 2131886296 between
	 * it and the mtrl_ run. Those two values belong to no_data and no_internet at the bottom of
	 * the class.
	 */
	public static final int password_toggle_content_description = 2131886297;

	public static final int path_password_eye = 2131886298;

	public static final int path_password_eye_mask_strike_through = 2131886299;

	public static final int path_password_eye_mask_visible = 2131886300;

	public static final int path_password_strike_through = 2131886301;

	/**
	 * rectangle, resend_otp and rupee are not consecutive: 2131886315, 2131886318, 2131886319.
	 */
	public static final int rectangle = 2131886315;

	public static final int resend_otp = 2131886318;

	public static final int rupee = 2131886319;

	public static final int search_menu_title = 2131886323;

	public static final int status_bar_notification_info_overflow = 2131886329;

	public static final int strong = 2131886330;

	public static final int todo = 2131886331;

	public static final int weak = 2131886333;

	/**
	 * no_data (2131886295) and no_internet (2131886296) sit below weak in the file, but
	 * numerically they fall between mtrl_picker_toggle_to_year_selection and
	 * password_toggle_content_description. Scanning fields in declaration order therefore does not
	 * yield ascending values.
	 */
	public static final int no_data = 2131886295;

	public static final int no_internet = 2131886296;

	/**
	 * something_wrong at 2131886327 likewise falls numerically between search_menu_title
	 * (2131886323) and status_bar_notification_info_overflow (2131886329).
	 */
	public static final int something_wrong = 2131886327;
}
