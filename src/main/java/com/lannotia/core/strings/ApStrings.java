package com.lannotia.core.strings;

import java.util.Locale;

/**
 * Each constant names one localized string by a 64-bit id. The upper 32 bits hold a module root
 * (AP, RC, FM, CLI or GENIE) and the lower bits hold a per-module number. The text itself is
 * looked up through StringsManager, so the constant holds no text.
 */
public enum ApStrings {

    // Core application strings
    PRODUCT_NAME(((long)StringsManager.AP_MODULE_ROOT << 32) + 1),
    /**
     * The (long) cast must come before the shift. Java masks an int shift distance to five bits,
     * so an int shifted by 32 stays unchanged. The root would then just be added to the number,
     * and ids from different modules could collide. Example: with a root of 1, ARD_SMS is
     * 4294967296 + 2 = 4294967298. A number must stay below 2^32, or it carries into the root
     * bits.
     */
    ARD_SMS(((long)StringsManager.AP_MODULE_ROOT << 32) + 2),
    ENROLLMENT_MISMATCH(((long)StringsManager.AP_MODULE_ROOT << 32) + 3),
    INITIALIZING(((long)StringsManager.AP_MODULE_ROOT << 32) + 4),

    // progress dialog buttons
    OK(((long) StringsManager.AP_MODULE_ROOT << 32) + 51),
    /**
     * Numbers only have to be unique within one module. OK here is 51 and
     * APPLICATION_STATUS_SELECT_TO_ENTER_PIN is also 51, but their roots differ, so their ids
     * differ too.
     */
    CANCEL(((long) StringsManager.AP_MODULE_ROOT << 32) + 52),
    ACCEPT(((long) StringsManager.AP_MODULE_ROOT << 32) + 53),
    DECLINE(((long) StringsManager.AP_MODULE_ROOT << 32) + 54),
    YES(((long) StringsManager.AP_MODULE_ROOT << 32) + 55),
    NO(((long) StringsManager.AP_MODULE_ROOT << 32) + 56),
    CANCELLED(((long) StringsManager.AP_MODULE_ROOT << 32) + 57),
    STARTED(((long) StringsManager.AP_MODULE_ROOT << 32) + 58),
    PAUSED(((long) StringsManager.AP_MODULE_ROOT << 32) + 59),
    RESTARTED(((long) StringsManager.AP_MODULE_ROOT << 32) + 60),
    // Notification status icon
    NOTI_RUNNING(((long) StringsManager.AP_MODULE_ROOT << 32) + 61),
    // RC permission approve/deny
    APPROVE(((long) StringsManager.AP_MODULE_ROOT << 32) + 62),
    DENY(((long) StringsManager.AP_MODULE_ROOT << 32) + 63),
    INSTALL(((long) StringsManager.AP_MODULE_ROOT << 32) + 64),
    ENABLE(((long) StringsManager.AP_MODULE_ROOT << 32) + 65),

    /**
     * Gaps between numbers (65 to 100, 101 to 149) are allowed, since nothing here needs the
     * numbers to be consecutive.
     */
    DEVICE_ROOTED(((long) StringsManager.AP_MODULE_ROOT << 32) + 100),
    DEVICE_NOT_ROOTED(((long) StringsManager.AP_MODULE_ROOT << 32) + 101),
    RCSTUB_PACKAGE_INSTALL_CONTENT(((long) StringsManager.AP_MODULE_ROOT << 32) + 149),
    SOFTWARE_UPDATE_CONTENT(((long) StringsManager.AP_MODULE_ROOT << 32) + 150),
    SOFTWARE_UPDATE_NOW_BUTTON_TEXT(((long) StringsManager.AP_MODULE_ROOT << 32) + 151),
    SOFTWARE_UPDATE_TITLE(((long) StringsManager.AP_MODULE_ROOT << 32) + 152),

    RE_CONNECT_TITLE(((long) StringsManager.AP_MODULE_ROOT << 32) + 170),
    RE_CONNECT_TEXT(((long) StringsManager.AP_MODULE_ROOT << 32) + 171),
    RE_CONNECT_TEXT_ENSURE(((long) StringsManager.AP_MODULE_ROOT << 32) + 172),
    RE_CONNECT_START(((long) StringsManager.AP_MODULE_ROOT << 32) + 173),
    RE_CONNECT_END(((long) StringsManager.AP_MODULE_ROOT << 32) + 174),
    END_GUIDE_TEXT(((long) StringsManager.AP_MODULE_ROOT << 32) + 175),
    END_GUIDE_TITLE(((long) StringsManager.AP_MODULE_ROOT << 32) + 176),

    // main open/settings page strings
    SETTINGS_ENR_FAILED(((long) StringsManager.AP_MODULE_ROOT << 32) + 200),
    SETTINGS_ENR(((long) StringsManager.AP_MODULE_ROOT << 32) + 201),
    SETTINGS_WAITING(((long) StringsManager.AP_MODULE_ROOT << 32) + 202),
    SETTINGS_IDLE(((long) StringsManager.AP_MODULE_ROOT << 32) + 203),
    SETTINGS_CONNECTED(((long) StringsManager.AP_MODULE_ROOT << 32) + 204),
    SETTINGS_CONNECTION_FAILED_RETRY(((long) StringsManager.AP_MODULE_ROOT << 32) + 205),
    SETTINGS_CONNECT_BUTTON(((long) StringsManager.AP_MODULE_ROOT << 32) + 206),

    /**
     * Names keep their case as written. Renaming a constant changes what name() and valueOf()
     * give, but not its id.
     */
    tablet_status_text_idle(((long) StringsManager.AP_MODULE_ROOT << 32) + 209),
    tablet_id_text(((long) StringsManager.AP_MODULE_ROOT << 32) + 210),
    tablet_id(((long) StringsManager.AP_MODULE_ROOT << 32) + 211),
    tablet_connect(((long) StringsManager.AP_MODULE_ROOT << 32) + 212),
    tablet_cancel(((long) StringsManager.AP_MODULE_ROOT << 32) + 213),
    tablet_tiny_url_text(((long) StringsManager.AP_MODULE_ROOT << 32) + 214),
    tablet_server(((long) StringsManager.AP_MODULE_ROOT << 32) + 215),
    tablet_register(((long) StringsManager.AP_MODULE_ROOT << 32) + 216),
    tablet_status_obtain_server(((long) StringsManager.AP_MODULE_ROOT << 32) + 217),
    tablet_status_registration(((long) StringsManager.AP_MODULE_ROOT << 32) + 218),
    tablet_status_obtain_server_failed(((long) StringsManager.AP_MODULE_ROOT << 32) + 219),
    tablet_status_registration_failed(((long) StringsManager.AP_MODULE_ROOT << 32) + 220),
    tablet_status_connecting_failure(((long) StringsManager.AP_MODULE_ROOT << 32) + 221),
    tablet_status_connecting(((long) StringsManager.AP_MODULE_ROOT << 32) + 222),
    tablet_message_use_notification(((long) StringsManager.AP_MODULE_ROOT << 32) + 223),
    tablet_ok(((long) StringsManager.AP_MODULE_ROOT << 32) + 224),
    tablet_status_authenticating(((long) StringsManager.AP_MODULE_ROOT << 32) + 225),
    // About privacy link
    privacylink(((long) StringsManager.AP_MODULE_ROOT << 32) + 226),
    // About Terms
    terms_and_cond(((long) StringsManager.AP_MODULE_ROOT << 32) + 227),
    // uninstall confirmation dialog
    uninstall_confirm_text(((long) StringsManager.AP_MODULE_ROOT << 32) + 228),
    /**
     * Where an entry sits in the enum affects only ordinal(). The id comes from the explicit
     * number, so a new entry can go anywhere as long as its number is unused in its module.
     */
    privacyLinkUrl(((long) StringsManager.AP_MODULE_ROOT << 32) + 229),
    // menu strings
    tablet_status_disconnect(((long) StringsManager.AP_MODULE_ROOT << 32) + 230),
    tablet_status_about(((long) StringsManager.AP_MODULE_ROOT << 32) + 231),
    tablet_status_version(((long) StringsManager.AP_MODULE_ROOT << 32) + 232),
    tablet_status_send(((long) StringsManager.AP_MODULE_ROOT << 32) + 233),
    tablet_status_chat(((long) StringsManager.AP_MODULE_ROOT << 32) + 234),
    tablet_registering(((long) StringsManager.AP_MODULE_ROOT << 32) + 235),
    tablet_status_second(((long) StringsManager.AP_MODULE_ROOT << 32) + 236),
    tablet_status_seconds(((long) StringsManager.AP_MODULE_ROOT << 32) + 237),
    tablet_status_second_in(((long) StringsManager.AP_MODULE_ROOT << 32) + 238),
    acceptableUsePolicy(((long) StringsManager.AP_MODULE_ROOT << 32) + 239),
    ENDED(((long) StringsManager.AP_MODULE_ROOT << 32) + 240),
    END(((long) StringsManager.AP_MODULE_ROOT << 32) + 241),
    DONT_END(((long) StringsManager.AP_MODULE_ROOT << 32) + 242),
    END_TITLE(((long) StringsManager.AP_MODULE_ROOT << 32) + 243),
    END_TEXT(((long) StringsManager.AP_MODULE_ROOT << 32) + 244),
    APP_ENDED(((long) StringsManager.AP_MODULE_ROOT << 32) + 245),
    APP_CANCELLED(((long) StringsManager.AP_MODULE_ROOT << 32) + 246),
    // About Terms
    terms_and_cond_url(((long) StringsManager.AP_MODULE_ROOT << 32) + 247),
    acceptableUsePolicy_url(((long) StringsManager.AP_MODULE_ROOT << 32) + 248),
    AUTH_PROMPT_BLOCKED(((long) StringsManager.AP_MODULE_ROOT << 32) + 249),
    RUN_SCRIPTS_DIALOG_TITLE(((long) StringsManager.AP_MODULE_ROOT << 32) + 250),
    SCREEN_CONTROL_TEXT(((long) StringsManager.AP_MODULE_ROOT << 32) + 251),
    SCREEN_CONTROL_REQUESTED(((long) StringsManager.AP_MODULE_ROOT << 32) + 252),
    SCREEN_SHARE_REQUESTED(((long) StringsManager.AP_MODULE_ROOT << 32) + 253),
    SCREEN_SHARE_FAILURE_MSG(((long) StringsManager.AP_MODULE_ROOT << 32) + 254),
    SCREEN_SHARE_FAILURE_REASON_MSG(((long) StringsManager.AP_MODULE_ROOT << 32) + 255),
    SCREEN_SHARE_FAILURE_REASON_REGISTER(((long) StringsManager.AP_MODULE_ROOT << 32) + 256),
    CONN_ROAM_MSG(((long) StringsManager.AP_MODULE_ROOT << 32) + 257),
    SCREEN_VIEW_TEXT(((long) StringsManager.AP_MODULE_ROOT << 32) + 258),
    STUB_CANCEL_CONFIRM_TEXT(((long) StringsManager.AP_MODULE_ROOT << 32) + 259),
    RC_STUB_INSTALL_TEXT(((long) StringsManager.AP_MODULE_ROOT << 32) + 260),
    RC_STUB_CANCELLED_TEXT(((long) StringsManager.AP_MODULE_ROOT << 32) + 261),
    ACCESSIBILITY_ENABLE_TEXT(((long) StringsManager.AP_MODULE_ROOT << 32) + 262),
    OVERLAY_ENABLE_TEXT(((long) StringsManager.AP_MODULE_ROOT << 32) + 263),
    PERMS_CANCEL_TEXT(((long) StringsManager.AP_MODULE_ROOT << 32) + 264),
    // end session strings
    END_RC(((long) StringsManager.AP_MODULE_ROOT << 32) + 265),
    END_FM(((long) StringsManager.AP_MODULE_ROOT << 32) + 266),
    END_CLI(((long) StringsManager.AP_MODULE_ROOT << 32) + 267),
    END_RC_FM(((long) StringsManager.AP_MODULE_ROOT << 32) + 268),
    END_RC_CLI(((long) StringsManager.AP_MODULE_ROOT << 32) + 269),
    END_FM_CLI(((long) StringsManager.AP_MODULE_ROOT << 32) + 270),
    END_ALL(((long) StringsManager.AP_MODULE_ROOT << 32) + 271),

    // Accessiblity/Draw over apps
    TURN_ON_ACCESSIBILITY(((long) StringsManager.AP_MODULE_ROOT << 32) + 272),
    TURN_ON_DRAW_OVER_APPS(((long) StringsManager.AP_MODULE_ROOT << 32) + 273),
    PERMISSION_DENIED(((long) StringsManager.AP_MODULE_ROOT << 32) + 274),
    APP_NAME(((long) StringsManager.AP_MODULE_ROOT << 32) + 275),

    // RCApplication strings
    TERMS_AND_CONDITIONS(((long)StringsManager.RC_MODULE_ROOT << 32) + 1),
    /**
     * Same layout under RC_MODULE_ROOT: RC numbers restart at 1 and may repeat AP numbers.
     */
    PIN_TITLE(((long)StringsManager.RC_MODULE_ROOT << 32) + 2),
    PIN_TEXT(((long)StringsManager.RC_MODULE_ROOT << 32) + 3),
    AGREEMENT(((long)StringsManager.RC_MODULE_ROOT << 32) + 4),
    AGREEMENT_TEXT(((long)StringsManager.RC_MODULE_ROOT << 32) + 5),
    PIN_TITLE_RETRY(((long)StringsManager.RC_MODULE_ROOT << 32) + 6),
    PIN_ERROR(((long)StringsManager.RC_MODULE_ROOT << 32) + 7),
    AUTHENTICATION_RETRY(((long)StringsManager.RC_MODULE_ROOT << 32) + 8),
    TERMS_AND_CONDITIONS_VERSION(((long)StringsManager.RC_MODULE_ROOT << 32) + 9),
    IGNORE(((long)StringsManager.RC_MODULE_ROOT << 32) + 10),
    ABORT(((long)StringsManager.RC_MODULE_ROOT << 32) + 11),
    RETRY(((long)StringsManager.RC_MODULE_ROOT << 32) + 12),

    // Progress Dialog text
    APPLICATION_STATUS_CONNECTING(((long)StringsManager.RC_MODULE_ROOT << 32) + 50),
    APPLICATION_STATUS_SELECT_TO_ENTER_PIN(((long)StringsManager.RC_MODULE_ROOT << 32) + 51),
    APPLICATION_STATUS_IN_PROGRESS(((long)StringsManager.RC_MODULE_ROOT << 32) + 52),
    RC_SUSPENDED(((long)StringsManager.RC_MODULE_ROOT << 32) + 53),
    RC_STOPPED(((long)StringsManager.RC_MODULE_ROOT << 32) + 54),
    RC_STARTED(((long)StringsManager.RC_MODULE_ROOT << 32) + 55),
    RC_PAUSED(((long)StringsManager.RC_MODULE_ROOT << 32) + 56),
    RC_RESUMED(((long)StringsManager.RC_MODULE_ROOT << 32) + 57),
    CHAT_NOTIFY(((long)StringsManager.RC_MODULE_ROOT << 32) + 58),

    CLICK_TO_PAUSE(((long)StringsManager.RC_MODULE_ROOT << 32) + 59),
    CLICK_TO_RESUME(((long)StringsManager.RC_MODULE_ROOT << 32) + 60),
    APPLICATION_STATUS_IN_PROGRESS_RV(((long)StringsManager.RC_MODULE_ROOT << 32) + 61),

    // remote control ACL
    ACL_TAP_KEY(((long)StringsManager.RC_MODULE_ROOT << 32) + 100),
    ACL_SCREEN(((long)StringsManager.RC_MODULE_ROOT << 32) + 101),
    ACL_SHARE(((long)StringsManager.RC_MODULE_ROOT << 32) + 102),
    ACL_SHARE_SCREEN(((long)StringsManager.RC_MODULE_ROOT << 32) + 103),
    APP_ACL_SHARE(((long)StringsManager.RC_MODULE_ROOT << 32) + 104),

    SCREEN_VIEW(((long)StringsManager.RC_MODULE_ROOT << 32) + 150),
    PRIVACY_PROTECTED(((long)StringsManager.RC_MODULE_ROOT << 32) + 151),
    PRIVACY_UNPROTECTED(((long)StringsManager.RC_MODULE_ROOT << 32) + 152),
    PRIVACY_BLACKLIST_PROTECTED(((long)StringsManager.RC_MODULE_ROOT << 32) + 153),
    PRIVACY_BLACKLIST_UNPROTECTED(((long)StringsManager.RC_MODULE_ROOT << 32) + 154),
    KEYBOARD_TOAST(((long)StringsManager.RC_MODULE_ROOT << 32) + 155),
    AUDIT_STARTED(((long)StringsManager.RC_MODULE_ROOT << 32) + 156),
    AUDIT_STOPPED(((long)StringsManager.RC_MODULE_ROOT << 32) + 157),
    SCREEN(((long)StringsManager.RC_MODULE_ROOT << 32) + 158),
    OWNER_PROFILE(((long)StringsManager.RC_MODULE_ROOT << 32) + 159),
    OWNER_PROFILE_MSG(((long)StringsManager.RC_MODULE_ROOT << 32) + 160),
    STUB_NAME(((long)StringsManager.RC_MODULE_ROOT << 32) + 161),
    PROMPT_ACTIVITY_DECLINE_CONFIRM_TEXT(((long)StringsManager.RC_MODULE_ROOT << 32) + 162),
    SESSION_DECLINED_TOAST(((long)StringsManager.RC_MODULE_ROOT << 32) + 163),
    MEDIA_PROJECTION_NOTIFICATION(((long)StringsManager.RC_MODULE_ROOT << 32) + 164),

    // Permission Prompts - Accept Remote Management from Device Admin/KNOX
    MEDIA_PROJECTION_DIALOG_TEXT(((long)StringsManager.RC_MODULE_ROOT << 32) + 165),
    DEVICE_ADMIN_DESCRIPTION(((long)StringsManager.RC_MODULE_ROOT << 32) + 166),
    KNOX_LICENSE_ACCEPTENCE(((long)StringsManager.RC_MODULE_ROOT << 32) + 167),

    MEDIA_PROJECTION_UNAVAILABLE(((long) StringsManager.RC_MODULE_ROOT << 32) + 168),
    WHITEBOARD_UNAVAILABLE(((long) StringsManager.RC_MODULE_ROOT << 32) + 169),
    SCREEN_LAYOUT_SERVICE_TURNED_ON(((long) StringsManager.RC_MODULE_ROOT << 32) + 170),
    SCREEN_LAYOUT_SERVICE_TURNED_OFF(((long) StringsManager.RC_MODULE_ROOT << 32) + 171),

    // Messages tell user to check Knox status/Device Admin status
    KNOX_DENIED(((long)StringsManager.RC_MODULE_ROOT << 32) + 172),
    DEVICE_ADMIN_DENIED(((long)StringsManager.RC_MODULE_ROOT << 32) + 173),
    KNOX_ACCEPTED(((long)StringsManager.RC_MODULE_ROOT << 32) + 174),
    DEVICE_ADMIN_ACCEPTED(((long)StringsManager.RC_MODULE_ROOT << 32) + 175),
    KNOX_WAITING(((long)StringsManager.RC_MODULE_ROOT << 32) + 176),
    DEVICE_ADMIN_WAITING(((long)StringsManager.RC_MODULE_ROOT << 32) + 177),
    NO_REMOTE_CAPABILITY(((long)StringsManager.RC_MODULE_ROOT << 32) + 178),
    FAILURE_RESET(((long)StringsManager.RC_MODULE_ROOT << 32) + 179),
    INVALID_INPUTS(((long)StringsManager.RC_MODULE_ROOT << 32) + 180),
    INVALID_PARAMETERS(((long)StringsManager.RC_MODULE_ROOT << 32) + 181),
    SONY_SDK_UNAVAILABLE(((long)StringsManager.RC_MODULE_ROOT << 32) + 182),
    KNOX_UNAVAILABLE(((long)StringsManager.RC_MODULE_ROOT << 32) + 183),
    ENABLE_ACCESSIBILITY(((long) StringsManager.RC_MODULE_ROOT << 32) + 184),
    PLAY_GUIDE(((long) StringsManager.RC_MODULE_ROOT << 32) + 185),

    // Ask user for accessibility use privacy consent
    ACCESSIBILITY_PRIVACY(((long)StringsManager.RC_MODULE_ROOT << 32) + 186),

    // FileManager strings
    FM_AUTHENTICATION_TEXT(((long)StringsManager.FM_MODULE_ROOT << 32) + 1),
    FM_ALLOW(((long)StringsManager.FM_MODULE_ROOT << 32) + 2),
    FM_DENY(((long)StringsManager.FM_MODULE_ROOT << 32) + 3),
    FM_STOPPED(((long)StringsManager.FM_MODULE_ROOT << 32) + 4),
    FM_CANCELLED(((long)StringsManager.FM_MODULE_ROOT << 32) + 5),
    FM_ACCEPT_TOAST(((long)StringsManager.FM_MODULE_ROOT << 32) + 6),
    FM_PROGRESS(((long)StringsManager.FM_MODULE_ROOT << 32) + 7),
    FM_APPROVAL(((long)StringsManager.FM_MODULE_ROOT << 32) + 8),
    FM_CONNECTED(((long)StringsManager.FM_MODULE_ROOT << 32) + 9),
    FM_ESTABLISHING(((long)StringsManager.FM_MODULE_ROOT << 32) + 10),
    FM_COPY_LOCAL(((long)StringsManager.FM_MODULE_ROOT << 32) + 11),
    FM_RECEIVING(((long)StringsManager.FM_MODULE_ROOT << 32) + 12),
    FM_FILE(((long)StringsManager.FM_MODULE_ROOT << 32) + 13),
    FM_SENDING(((long)StringsManager.FM_MODULE_ROOT << 32) + 14),
    FM_FAILED(((long)StringsManager.FM_MODULE_ROOT << 32) + 15),
    FM_DISCONNECTED(((long)StringsManager.FM_MODULE_ROOT << 32) + 16),
    FM_ABORTED(((long)StringsManager.FM_MODULE_ROOT << 32) + 17),
    FM_COMPLETED(((long)StringsManager.FM_MODULE_ROOT << 32) + 18),
    FM_RESUMED(((long)StringsManager.FM_MODULE_ROOT << 32) + 19),
    FM_FOLDER_IS_NOT_EMPTY(((long)StringsManager.FM_MODULE_ROOT << 32) + 20),
    FM_RENAME(((long)StringsManager.FM_MODULE_ROOT << 32) + 21),
    FM_CREATING(((long)StringsManager.FM_MODULE_ROOT << 32) + 22),
    FM_DELETING(((long)StringsManager.FM_MODULE_ROOT << 32) + 23),
    FM_SUCCESS(((long)StringsManager.FM_MODULE_ROOT << 32) + 24),
    FM_FOLDER(((long)StringsManager.FM_MODULE_ROOT << 32) + 25),
    FM_STARTED(((long)StringsManager.FM_MODULE_ROOT << 32) + 26),
    FM_ACCEPTED(((long)StringsManager.FM_MODULE_ROOT << 32) + 27),
    FM_DECLINED(((long)StringsManager.FM_MODULE_ROOT << 32) + 28),
    FM_NOT_CREATE(((long)StringsManager.FM_MODULE_ROOT << 32) + 29),
    FM_NOT_DELETE(((long)StringsManager.FM_MODULE_ROOT << 32) + 30),
    FM_NOT_RENAME(((long)StringsManager.FM_MODULE_ROOT << 32) + 31),
    FM_USER_CONSENT(((long)StringsManager.FM_MODULE_ROOT << 32) + 32),

    // CLI strings
    CLI_AUTHENTICATION_TEXT(((long)StringsManager.CLI_MODULE_ROOT << 32) + 1),
    CLI_ACCEPT_TOAST(((long)StringsManager.CLI_MODULE_ROOT << 32) + 2),
    CLI_DENY(((long)StringsManager.CLI_MODULE_ROOT << 32) + 3),
    CLI_STOPPED(((long)StringsManager.CLI_MODULE_ROOT << 32) + 4),
    CLI_CANCELLED(((long)StringsManager.CLI_MODULE_ROOT << 32) + 5),
    CLI_ALLOW(((long)StringsManager.CLI_MODULE_ROOT << 32) + 6),
    CLI_PROGRESS(((long)StringsManager.CLI_MODULE_ROOT << 32) + 7),
    CLI_APPROVAL(((long)StringsManager.CLI_MODULE_ROOT << 32) + 8),


    //Settings Guide strings
    MORE_STRING_DATA(((long)StringsManager.GENIE_MODULE_ROOT << 32) + 1),
    /**
     * GENIE entries also start again from 1 under their own root.
     */
    LESS_STRING_DATA(((long)StringsManager.GENIE_MODULE_ROOT << 32) + 2),
    // No Internet Strings
    NO_INTERNET(((long)StringsManager.GENIE_MODULE_ROOT << 32) + 3),
    CHECK_INTERNET(((long)StringsManager.GENIE_MODULE_ROOT << 32) + 4),

    GUIDE_END(((long)StringsManager.GENIE_MODULE_ROOT << 32) + 5),
    NEW_GUIDE_CREATED(((long)StringsManager.GENIE_MODULE_ROOT << 32) + 6),
    GUIDE_CREATE_FAILED(((long)StringsManager.GENIE_MODULE_ROOT << 32) + 7),
    /**
     * The last constant has no trailing comma. A new entry after it needs a comma added here and
     * must go before the semicolon.
     */
    GUIDE_CREATE_TIMEOUT(((long)StringsManager.GENIE_MODULE_ROOT << 32) + 8)
    ;

    /**
     * Set only by the constructor, and used as the key passed to StringsManager.getString.
     */
    private long id;

    /**
     * @param id module root in the upper 32 bits, string number in the lower bits
     */
    private ApStrings( long id )
    {
        this.id = id;
    }

    /**
     * Looks the text up on every call and caches nothing in the enum. Repeated calls can return
     * different text if StringsManager's data changes in between.
     */
    public String get() {
        return StringsManager.getString( id );

    }

    /**
     * True only when the looked-up text, uppercased in the default locale, is longer than one
     * character. Empty and single-character strings count as invalid.
     */
    public boolean isValid ()
    {
        // Length is measured after uppercasing, which can lengthen some text: a lone "ß" becomes
        // "SS" and passes. get() is called twice here, so each check runs the lookup twice.
        return (this.get().toUpperCase(Locale.getDefault()) != null) && (this.get().toUpperCase(Locale.getDefault()).length() > 1);
    }
}
