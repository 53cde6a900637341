package com.lannotia.smartcare.events;

/**
 * Empty class with no fields or methods.
 */
public class SmsReceiver
{
}
