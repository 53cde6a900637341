package com.lannotia.sandy.sandbag.interactive;

/**
 * Chooses the buttons IDialog.show displays; the answer comes back as a DialogResult.
 */
@SuppressWarnings("unused")
public enum DialogTemplate {
        AbortRetryIgnore, // : The message box contains three push buttons: Abort, Retry, and Ignore.
        OK, // : The message box contains one push button: OK.
        OKCancel, // : The message box contains two push buttons: OK and Cancel.
        OKLater,
        RetryCancel, // : The message box contains two push buttons: Retry and Cancel.
        YesNo, // : The message box contains two push buttons: Yes and No.
        YesNoCancel, // : The message box contains three push buttons: Yes, No, and Cancel.
        None
}
