/*
 * Abstracts user prompts: number, password and text input, short and long toasts, and message
 * boxes whose buttons come from a DialogTemplate and whose answer is a DialogResult.
 */
package com.lannotia.sandy.sandbag.interactive;

import com.lannotia.sandy.sandbag.Bool;
import com.lannotia.sandy.sandbag.string;

public interface IDialog {
    int inputNumber(string message, string title);

    /**
     * Cancellation is reported through the isCancelled argument, apart from the returned number.
     */
    int inputPasswordNumber(string message, string title, Bool isCancelled);

    void showShortToast(string message);
    void showLongToast(string message);

    string inputPasswprdString(string message, string title);

    string inputString(string message, string title);

    DialogResult show(string message, string title, DialogTemplate type);


    DialogResult show(string message, string title);
}
