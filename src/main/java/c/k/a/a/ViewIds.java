/*
 * Holds a fixed table of named int constants with no methods, no changing state and no logic of
 * its own; other code reads a field by name and uses its number as an identifier. Every field is a
 * static final int set from a literal, so it is a compile-time constant that the Java compiler
 * copies into each class that uses it, and a changed value only reaches those callers once they
 * are recompiled. No two fields share a value, and all lie between 2131361796 and 2131363153,
 * below the int maximum of 2147483647, so every value is positive.
 */
package c.k.a.a;

/**
 * Every member is static, so nothing needs an instance; being final, the class cannot be
 * subclassed, and with no declared constructor only the implicit default one exists.
 */
public final class ViewIds {

    /**
     * These values climb by one from 2131361848 to 2131361854, but nothing here ties one field to
     * another, so code must name each field rather than derive it by adding an offset to
     * action_bar.
     */
    public static final int action_bar = 2131361848;
    public static final int action_bar_activity_content = 2131361849;
    public static final int action_bar_container = 2131361850;
    public static final int action_bar_root = 2131361851;
    public static final int action_bar_spinner = 2131361852;
    public static final int action_bar_subtitle = 2131361853;
    public static final int action_bar_title = 2131361854;

    /**
     * As constant variables, these fields can serve as case labels in a switch, and because no two
     * values match, a switch listing any of these names compiles without a duplicate-label error.
     */
    public static final int action_container = 2131361855;
    public static final int action_context_bar = 2131361856;
    public static final int action_divider = 2131361857;
    public static final int action_image = 2131361858;
    public static final int action_menu_divider = 2131361859;
    public static final int action_menu_presenter = 2131361860;
    public static final int action_mode_bar = 2131361861;
    public static final int action_mode_bar_stub = 2131361862;
    public static final int action_mode_close_button = 2131361863;
    /**
     * action_text is 2131361865, two above action_mode_close_button at 2131361863, so a run of
     * consecutive names does not promise consecutive numbers.
     */
    public static final int action_text = 2131361865;
    public static final int actions = 2131361866;
    public static final int activity_chooser_view_content = 2131361867;
    public static final int add = 2131361868;

    /**
     * From here to wrap_content the declarations follow ascending numeric order, though the steps
     * vary, for example from add at 2131361868 to alertTitle at 2131362020, a gap of 152.
     */
    public static final int alertTitle = 2131362020;
    public static final int async = 2131362029;
    public static final int blocking = 2131362045;
    public static final int bottom = 2131362046;
    public static final int buttonPanel = 2131362123;

    public static final int center = 2131362145;
    public static final int centerCrop = 2131362146;
    public static final int centerInside = 2131362147;
    public static final int checkbox = 2131362154;
    public static final int chronometer = 2131362171;
    public static final int content = 2131362183;
    public static final int contentPanel = 2131362184;

    /**
     * The six crop_image_menu entries form one unbroken run, 2131362189 through 2131362194,
     * directly after cropImageView at 2131362188.
     */
    public static final int cropImageView = 2131362188;
    public static final int crop_image_menu_crop = 2131362189;
    public static final int crop_image_menu_flip = 2131362190;
    public static final int crop_image_menu_flip_horizontally = 2131362191;
    public static final int crop_image_menu_flip_vertically = 2131362192;
    public static final int crop_image_menu_rotate_left = 2131362193;
    public static final int crop_image_menu_rotate_right = 2131362194;

    public static final int custom = 2131362195;
    public static final int customPanel = 2131362196;
    public static final int decor_content_parent = 2131362212;
    public static final int default_activity_button = 2131362213;
    public static final int edit_query = 2131362293;
    public static final int end = 2131362296;
    public static final int expand_activities_button = 2131362337;
    public static final int expanded_menu = 2131362338;
    public static final int fitCenter = 2131362357;
    public static final int forever = 2131362377;
    public static final int group_divider = 2131362387;
    public static final int home = 2131362409;
    public static final int icon = 2131362414;
    public static final int icon_group = 2131362415;
    public static final int image = 2131362422;
    public static final int info = 2131362466;
    public static final int italic = 2131362471;
    public static final int left = 2131362486;
    public static final int line1 = 2131362490;
    public static final int line3 = 2131362491;
    public static final int listMode = 2131362493;
    public static final int list_item = 2131362494;
    public static final int message = 2131362574;
    public static final int multiply = 2131362605;
    public static final int none = 2131362616;
    public static final int normal = 2131362617;

    /**
     * These three, 2131362618 to 2131362620, follow normal at 2131362617 with no gap between them.
     */
    public static final int notification_background = 2131362618;
    public static final int notification_main_column = 2131362619;
    public static final int notification_main_column_container = 2131362620;

    public static final int off = 2131362622;
    public static final int on = 2131362629;
    public static final int onTouch = 2131362630;
    public static final int oval = 2131362634;
    public static final int parentPanel = 2131362638;
    public static final int progress_circular = 2131362684;
    public static final int progress_horizontal = 2131362685;
    public static final int radio = 2131362688;
    public static final int rectangle = 2131362690;
    public static final int right = 2131362714;
    public static final int right_icon = 2131362715;
    public static final int right_side = 2131362716;
    public static final int screen = 2131362764;
    public static final int scrollIndicatorDown = 2131362767;
    public static final int scrollIndicatorUp = 2131362768;
    public static final int scrollView = 2131362769;
    public static final int search_badge = 2131362772;
    public static final int search_bar = 2131362773;
    public static final int search_button = 2131362774;
    public static final int search_close_btn = 2131362775;
    public static final int search_edit_frame = 2131362776;
    public static final int search_go_btn = 2131362777;
    public static final int search_mag_icon = 2131362778;
    public static final int search_plate = 2131362779;
    public static final int search_src_text = 2131362780;
    public static final int search_voice_btn = 2131362781;
    public static final int select_dialog_listview = 2131362782;
    public static final int shortcut = 2131362786;
    public static final int spacer = 2131362807;
    public static final int split_action_bar = 2131362810;
    public static final int src_atop = 2131362814;
    public static final int src_in = 2131362815;
    public static final int src_over = 2131362816;
    public static final int start = 2131362818;
    public static final int submenuarrow = 2131362829;
    public static final int submit_area = 2131362830;
    public static final int tabMode = 2131362835;
    public static final int tag_transition_group = 2131362844;
    public static final int tag_unhandled_key_event_manager = 2131362845;
    public static final int tag_unhandled_key_listeners = 2131362846;
    public static final int text = 2131362852;
    public static final int text2 = 2131362853;
    public static final int textSpacerNoButtons = 2131362855;
    public static final int textSpacerNoTitle = 2131362856;
    public static final int time = 2131362878;
    public static final int title = 2131362879;
    public static final int titleDividerNoCustom = 2131362880;
    public static final int title_template = 2131362881;
    public static final int top = 2131362885;
    public static final int topPanel = 2131362887;
    /**
     * uniform, at 2131363117, sits 230 above topPanel at 2131362887, the largest step in the
     * ascending sequence.
     */
    public static final int uniform = 2131363117;
    public static final int up = 2131363119;
    public static final int wrap_content = 2131363153;

    /**
     * These three break the ascending order: from 2131361796 to 2131361799 they are the smallest
     * values in the class, below action_bar, so any search that assumes the fields are sorted by
     * declaration would not find them.
     */
    public static final int CropOverlayView = 2131361796;
    public static final int CropProgressBar = 2131361797;
    public static final int ImageView_image = 2131361799;

}
