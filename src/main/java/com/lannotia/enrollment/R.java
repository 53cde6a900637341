package com.lannotia.enrollment;

public final class R {
    public static final class xml {
        public static final int accessibilityservice = 2131099648;
    }

    public static final class styleable {
        public static final int[] FontFamily = {R.attr.fontProviderAuthority, R.attr.fontProviderPackage, R.attr.fontProviderQuery, R.attr.fontProviderCerts, R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 3;
        public static final int FontFamily_fontProviderFetchStrategy = 4;
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        public static final int FontFamily_fontProviderPackage = 1;
        public static final int FontFamily_fontProviderQuery = 2;
        public static final int[] FontFamilyFont = {R.attr.fontStyle, R.attr.font, R.attr.fontWeight};
        public static final int FontFamilyFont_font = 1;
        public static final int FontFamilyFont_fontStyle = 0;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int[] LoadingImageView = {R.attr.imageAspectRatioAdjust, R.attr.imageAspectRatio, R.attr.circleCrop};
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] SignInButton = {R.attr.buttonSize, R.attr.colorScheme, R.attr.scopeUris};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }

    public static final class style {
        public static final int Button = 2131362018;
        public static final int Button_White = 2131362019;
        public static final int Button_White_Page = 2131362020;
        public static final int Button_White_Page_Fill = 2131362021;
        public static final int Button_White_Page_Half = 2131362022;
        public static final int TextAppearance_Compat_Notification = 2131361935;
        public static final int TextAppearance_Compat_Notification_Info = 2131361936;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131361937;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131362072;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131362073;
        public static final int TextAppearance_Compat_Notification_Media = 2131361938;
        public static final int TextAppearance_Compat_Notification_Time = 2131361939;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131361940;
        public static final int TextAppearance_Compat_Notification_Title = 2131361941;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131361942;
        public static final int TextInput = 2131362084;
        public static final int TextInput_Block = 2131362085;
        public static final int Widget_Compat_NotificationActionContainer = 2131361945;
        public static final int Widget_Compat_NotificationActionText = 2131361946;
    }

    public static final class string {
        public static final int APPLICATION_STATUS_CONNECTING = 2131230761;
        public static final int APPLICATION_STATUS_IN_PROGRESS = 2131230762;
        public static final int APPLICATION_STATUS_IN_PROGRESS_RV = 2131230763;
        public static final int CANCEL = 2131230764;
        public static final int KNOX_LICENSE_ACCEPTENCE = 2131230769;
        public static final int MEDIA_PROJECTION_DIALOG_TEXT = 2131230770;
        public static final int MEDIA_PROJECTION_NOTIFICATION = 2131230771;
        public static final int NO = 2131230773;
        public static final int PRODUCT_NAME = 2131230774;
        public static final int YES = 2131230778;
        public static final int accessibility_service_description = 2131230794;
        public static final int app_name = 2131230798;
        public static final int app_permission = 2131230799;
        public static final int battery_history_days = 2131230804;
        public static final int battery_history_days_no_seconds = 2131230805;
        public static final int battery_history_hours = 2131230806;
        public static final int battery_history_hours_no_seconds = 2131230807;
        public static final int battery_history_minutes = 2131230808;
        public static final int battery_history_minutes_no_seconds = 2131230809;
        public static final int battery_history_seconds = 2131230810;
        public static final int cancel = 2131230814;
        public static final int click_to_pause = 2131230821;
        public static final int click_to_resume = 2131230822;
        public static final int common_google_play_services_enable_button = 2131230739;
        public static final int common_google_play_services_enable_text = 2131230740;
        public static final int common_google_play_services_enable_title = 2131230741;
        public static final int common_google_play_services_install_button = 2131230742;
        public static final int common_google_play_services_install_text = 2131230743;
        public static final int common_google_play_services_install_title = 2131230744;
        public static final int common_google_play_services_notification_channel_name = 2131230745;
        public static final int common_google_play_services_notification_ticker = 2131230746;
        public static final int common_google_play_services_unknown_issue = 2131230747;
        public static final int common_google_play_services_unsupported_text = 2131230748;
        public static final int common_google_play_services_update_button = 2131230749;
        public static final int common_google_play_services_update_text = 2131230750;
        public static final int common_google_play_services_update_title = 2131230751;
        public static final int common_google_play_services_updating_text = 2131230752;
        public static final int common_google_play_services_wear_update_text = 2131230753;
        public static final int common_open_on_phone = 2131230754;
        public static final int common_signin_button_text = 2131230755;
        public static final int common_signin_button_text_long = 2131230756;
        public static final int connect_prefix = 2131230828;
        public static final int default_deployment_url = 2131230829;
        public static final int description_deployment_pkoid = 2131230840;
        public static final int description_deployment_url = 2131230841;
        public static final int enrollment_cipher_alg = 2131230850;
        public static final int enrollment_prefix = 2131230851;
        public static final int error_changing_screen_layout_service_state = 2131230852;
        public static final int gcm_fallback_notification_channel_label = 2131230757;
        public static final int gcm_sender_id = 2131230861;
        public static final int hash_alg = 2131230868;
        public static final int key_deployment_pkoid = 2131230874;
        public static final int key_deployment_url = 2131230875;
        public static final int key_dpc_pkgname = 2131230876;
        public static final int notification_status_chat = 2131230893;
        public static final int notification_status_connecting = 2131230894;
        public static final int ok = 2131230895;
        public static final int power_bluetooth = 2131230899;
        public static final int power_cell = 2131230900;
        public static final int power_flashlight = 2131230901;
        public static final int power_idle = 2131230902;
        public static final int power_overcounted = 2131230903;
        public static final int power_phone = 2131230904;
        public static final int power_screen = 2131230905;
        public static final int power_unaccounted = 2131230906;
        public static final int power_wifi = 2131230907;
        public static final int process_kernel_label = 2131230908;
        public static final int process_mediaserver_label = 2131230909;
        public static final int running_process_item_removed_user_label = 2131230914;
        public static final int running_process_item_user_label = 2131230915;
        public static final int running_processes_item_description_p_p = 2131230916;
        public static final int running_processes_item_description_p_s = 2131230917;
        public static final int running_processes_item_description_s_p = 2131230918;
        public static final int running_processes_item_description_s_s = 2131230919;
        public static final int screen_layout_service_turned_off = 2131230927;
        public static final int screen_layout_service_turned_on = 2131230928;
        public static final int service_client_name = 2131230940;
        public static final int service_process_name = 2131230941;
        public static final int service_started_by_app = 2131230942;
        public static final int snapshot_prefix = 2131230948;
        public static final int status_bar_notification_info_overflow = 2131230759;
        public static final int status_chat = 2131230951;
        public static final int support_prefix = 2131230961;
        public static final int title_deployment_pkoid = 2131230969;
        public static final int title_deployment_url = 2131230970;
        public static final int uninstall_confirm_text = 2131230977;
    }

    public static final class raw {
        public static final int intermediate = 2131165185;
        public static final int root = 2131165186;
    }

    public static final class mipmap {
        public static final int icon = 2130903041;
    }

    public static final class layout {
        public static final int notification = 2130968640;
        public static final int notification_action = 2130968641;
        public static final int notification_action_tombstone = 2130968642;
        public static final int notification_media_action = 2130968643;
        public static final int notification_media_cancel_action = 2130968644;
        public static final int notification_template_big_media = 2130968645;
        public static final int notification_template_big_media_custom = 2130968646;
        public static final int notification_template_big_media_narrow = 2130968647;
        public static final int notification_template_big_media_narrow_custom = 2130968648;
        public static final int notification_template_custom_big = 2130968649;
        public static final int notification_template_icon_group = 2130968650;
        public static final int notification_template_lines_media = 2130968651;
        public static final int notification_template_media = 2130968652;
        public static final int notification_template_media_custom = 2130968653;
        public static final int notification_template_part_chronometer = 2130968654;
        public static final int notification_template_part_time = 2130968655;
        public static final int uninstall_confirm = 2130968662;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131558405;
        public static final int data_sms_port = 2131558406;
        public static final int enrollment_cryptosuite = 2131558407;
        public static final int enrollment_retry_timeout = 2131558408;
        public static final int google_play_services_version = 2131558410;
        public static final int max_accepted_time = 2131558411;
        public static final int session_handle_retry_interval = 2131558414;
        public static final int session_handle_retry_timeout = 2131558415;
        public static final int session_token_valid_timeout = 2131558416;
        public static final int status_bar_notification_info_maxnum = 2131558417;
        public static final int web_service_timeout = 2131558418;
    }

    public static final class id {
        public static final int action0 = 2131689708;
        public static final int action_container = 2131689705;
        public static final int action_divider = 2131689712;
        public static final int action_image = 2131689706;
        public static final int action_text = 2131689707;
        public static final int actions = 2131689720;
        public static final int adjust_height = 2131689537;
        public static final int adjust_width = 2131689538;
        public static final int async = 2131689531;
        public static final int auto = 2131689512;
        public static final int blocking = 2131689532;
        public static final int buttonChat = 2131689703;
        public static final int buttonEnd = 2131689704;
        public static final int buttonPause = 2131689702;
        public static final int cancel_action = 2131689709;
        public static final int chronometer = 2131689717;
        public static final int dark = 2131689547;
        public static final int end_padder = 2131689723;
        public static final int forever = 2131689533;
        public static final int icon = 2131689559;
        public static final int icon_group = 2131689721;
        public static final int icon_only = 2131689544;
        public static final int imageIcon = 2131689700;
        public static final int info = 2131689718;
        public static final int italic = 2131689534;
        public static final int light = 2131689548;
        public static final int line1 = 2131689478;
        public static final int line3 = 2131689479;
        public static final int media_actions = 2131689711;
        public static final int none = 2131689495;
        public static final int normal = 2131689491;
        public static final int notification_background = 2131689719;
        public static final int notification_main_column = 2131689714;
        public static final int notification_main_column_container = 2131689713;
        public static final int right_icon = 2131689722;
        public static final int right_side = 2131689715;
        public static final int standard = 2131689545;
        public static final int status_bar_latest_event_content = 2131689710;
        public static final int text = 2131689483;
        public static final int text2 = 2131689484;
        public static final int textStatus = 2131689701;
        public static final int textTitle = 2131689684;
        public static final int time = 2131689716;
        public static final int title = 2131689485;
        public static final int uninstallCancel = 2131689733;
        public static final int uninstallOk = 2131689734;
        public static final int uninstall_confirm_text = 2131689732;
        public static final int uninstall_confirm_title = 2131689731;
        public static final int wide = 2131689546;
    }

    public static final class drawable {
        public static final int button_white_selector = 2130837605;
        public static final int button_white_text_selector = 2130837606;
        public static final int common_full_open_on_phone = 2130837615;
        public static final int common_google_signin_btn_icon_dark = 2130837616;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837617;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837618;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2130837619;
        public static final int common_google_signin_btn_icon_disabled = 2130837620;
        public static final int common_google_signin_btn_icon_light = 2130837621;
        public static final int common_google_signin_btn_icon_light_focused = 2130837622;
        public static final int common_google_signin_btn_icon_light_normal = 2130837623;
        public static final int common_google_signin_btn_icon_light_normal_background = 2130837624;
        public static final int common_google_signin_btn_text_dark = 2130837625;
        public static final int common_google_signin_btn_text_dark_focused = 2130837626;
        public static final int common_google_signin_btn_text_dark_normal = 2130837627;
        public static final int common_google_signin_btn_text_dark_normal_background = 2130837628;
        public static final int common_google_signin_btn_text_disabled = 2130837629;
        public static final int common_google_signin_btn_text_light = 2130837630;
        public static final int common_google_signin_btn_text_light_focused = 2130837631;
        public static final int common_google_signin_btn_text_light_normal = 2130837632;
        public static final int common_google_signin_btn_text_light_normal_background = 2130837633;
        public static final int edit_default_selector = 2130837639;
        public static final int edit_default_text_selector = 2130837640;
        public static final int googleg_disabled_color_18 = 2130837647;
        public static final int googleg_standard_color_18 = 2130837648;
        public static final int icon = 2130837656;
        public static final int icon_chat = 2130837661;
        public static final int icon_dialog = 2130837676;
        public static final int icon_error = 2130837677;
        public static final int icon_notification = 2130837680;
        public static final int icon_notification_chat = 2130837681;
        public static final int icon_notification_end = 2130837682;
        public static final int icon_notification_pause = 2130837683;
        public static final int icon_notification_play = 2130837684;
        public static final int icon_notification_white = 2130837685;
        public static final int material_button_red = 2130837693;
        public static final int material_edit = 2130837694;
        public static final int material_edit_over = 2130837695;
        public static final int material_edit_pressed = 2130837696;
        public static final int material_grey = 2130837697;
        public static final int material_red_stroked = 2130837698;
        public static final int material_red_stroked_hover = 2130837699;
        public static final int material_white_stroked = 2130837700;
        public static final int notification_action_background = 2130837704;
        public static final int notification_bg = 2130837705;
        public static final int notification_bg_low = 2130837706;
        public static final int notification_bg_low_normal = 2130837707;
        public static final int notification_bg_low_pressed = 2130837708;
        public static final int notification_bg_normal = 2130837709;
        public static final int notification_bg_normal_pressed = 2130837710;
        public static final int notification_icon_background = 2130837711;
        public static final int notification_template_icon_bg = 2130837739;
        public static final int notification_template_icon_low_bg = 2130837740;
        public static final int notification_tile_bg = 2130837712;
        public static final int notify_panel_notification_icon_bg = 2130837713;
        public static final int valet_notification_icon = 2130837738;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131296370;
        public static final int compat_button_inset_vertical_material = 2131296371;
        public static final int compat_button_padding_horizontal_material = 2131296372;
        public static final int compat_button_padding_vertical_material = 2131296373;
        public static final int compat_control_corner_material = 2131296374;
        public static final int notification_action_icon_size = 2131296417;
        public static final int notification_action_text_size = 2131296418;
        public static final int notification_big_circle_margin = 2131296419;
        public static final int notification_content_margin_start = 2131296308;
        public static final int notification_large_icon_height = 2131296420;
        public static final int notification_large_icon_width = 2131296421;
        public static final int notification_main_column_padding_top = 2131296309;
        public static final int notification_media_narrow_margin = 2131296310;
        public static final int notification_right_icon_size = 2131296422;
        public static final int notification_right_side_padding_top = 2131296306;
        public static final int notification_small_icon_background_padding = 2131296423;
        public static final int notification_small_icon_size_as_large = 2131296424;
        public static final int notification_subtext_size = 2131296425;
        public static final int notification_top_pad = 2131296426;
        public static final int notification_top_pad_large_text = 2131296427;
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2131492967;
        public static final int common_google_signin_btn_text_dark_default = 2131492889;
        public static final int common_google_signin_btn_text_dark_disabled = 2131492890;
        public static final int common_google_signin_btn_text_dark_focused = 2131492891;
        public static final int common_google_signin_btn_text_dark_pressed = 2131492892;
        public static final int common_google_signin_btn_text_light = 2131492968;
        public static final int common_google_signin_btn_text_light_default = 2131492893;
        public static final int common_google_signin_btn_text_light_disabled = 2131492894;
        public static final int common_google_signin_btn_text_light_focused = 2131492895;
        public static final int common_google_signin_btn_text_light_pressed = 2131492896;
        public static final int common_google_signin_btn_tint = 2131492969;
        public static final int notification_action_color_filter = 2131492867;
        public static final int notification_icon_bg_color = 2131492927;
        public static final int notification_material_background_media_default_color = 2131492928;
        public static final int primary_text_default_material_dark = 2131492933;
        public static final int ripple_material_light = 2131492938;
        public static final int secondary_text_default_material_dark = 2131492939;
        public static final int secondary_text_default_material_light = 2131492940;
    }

    public static final class bool {
        public static final int AUTO_CONNECT = 2131427337;
        public static final int abc_action_bar_embed_tabs = 2131427328;
        public static final int additional_device_info = 2131427341;
        public static final int disable_launcher_for_preloaded = 2131427342;
        public static final int force_device_info_update = 2131427343;
        public static final int isTablet = 2131427330;
        public static final int keep_old_bundles = 2131427344;
    }

    public static final class attr {
        public static final int buttonSize = 2130772229;
        public static final int circleCrop = 2130772195;
        public static final int colorScheme = 2130772230;
        public static final int font = 2130772187;
        public static final int fontProviderAuthority = 2130772180;
        public static final int fontProviderCerts = 2130772183;
        public static final int fontProviderFetchStrategy = 2130772184;
        public static final int fontProviderFetchTimeout = 2130772185;
        public static final int fontProviderPackage = 2130772181;
        public static final int fontProviderQuery = 2130772182;
        public static final int fontStyle = 2130772186;
        public static final int fontWeight = 2130772188;
        public static final int imageAspectRatio = 2130772194;
        public static final int imageAspectRatioAdjust = 2130772193;
        public static final int scopeUris = 2130772231;
    }

    public static final class array {
        public static final int white_listed_apps = 2131623940;
    }
}
