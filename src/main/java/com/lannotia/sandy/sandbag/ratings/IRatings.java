/*
 * Contract for rating actions: postpone the prompt, open the Play Store app or compose an email,
 * each returning an SResultValue.
 */
package com.lannotia.sandy.sandbag.ratings;

import com.lannotia.sandy.sandbag.ISandyContext;
import com.lannotia.sandy.sandbag.SResultValue;

public interface IRatings
{
    ISandyContext getSandyContext();

    SResultValue ratingsActionPostponed();
    SResultValue launchPlayStoreApp();

    SResultValue launchEmail(String to, String subject, String message);
}
