package com.lannotia.tools;

public final class R
{
	public static final class xml
	{
		public static final int accessibilityservice = 2131099648;
	}
	
	public static final class style
	{
		public static final int Button = 2131362018;
		public static final int Button_White = 2131362019;
		public static final int Button_White_Page = 2131362020;
		public static final int Button_White_Page_Fill = 2131362021;
		public static final int Button_White_Page_Half = 2131362022;
		public static final int TextInput = 2131362084;
		public static final int TextInput_Block = 2131362085;
	}

	public static final class string
	{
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
		public static final int connect_prefix = 2131230828;
		public static final int description_deployment_pkoid = 2131230840;
		public static final int description_deployment_url = 2131230841;
		public static final int enrollment_prefix = 2131230851;
		public static final int error_changing_screen_layout_service_state = 2131230852;
		public static final int gcm_sender_id = 2131230861;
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
		public static final int status_chat = 2131230951;
		public static final int support_prefix = 2131230961;
		public static final int title_deployment_pkoid = 2131230969;
		public static final int title_deployment_url = 2131230970;
		public static final int uninstall_confirm_text = 2131230977;
	}

	public static final class mipmap
	{
		public static final int icon = 2130903041;
	}

	public static final class layout
	{
		public static final int notification = 2130968640;
		public static final int uninstall_confirm = 2130968662;
	}

	public static final class integer
	{
		public static final int enrollment_retry_timeout = 2131558408;
		public static final int max_accepted_time = 2131558411;
	}

	public static final class id
	{
		public static final int buttonChat = 2131689703;
		public static final int buttonEnd = 2131689704;
		public static final int buttonPause = 2131689702;
		public static final int imageIcon = 2131689700;
		public static final int textStatus = 2131689701;
		public static final int textTitle = 2131689684;
		public static final int uninstallCancel = 2131689733;
		public static final int uninstallOk = 2131689734;
		public static final int uninstall_confirm_text = 2131689732;
		public static final int uninstall_confirm_title = 2131689731;
	}

	public static final class drawable
	{
		public static final int button_white_selector = 2130837605;
		public static final int button_white_text_selector = 2130837606;
		public static final int edit_default_selector = 2130837639;
		public static final int edit_default_text_selector = 2130837640;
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
		public static final int valet_notification_icon = 2130837738;
	}

	public static final class bool
	{
		public static final int AUTO_CONNECT = 2131427337;
		public static final int disable_launcher_for_preloaded = 2131427342;
		public static final int isTablet = 2131427330;
	}

	public static final class array
	{
		public static final int white_listed_apps = 2131623940;
	}
}
