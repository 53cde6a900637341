package com.dortatix.sdk;

import java.io.Serializable;

/** The launch options a caller passes to AppActivity in the "options" extra. */
public class LaunchOptions implements Serializable {
    private static final long serialVersionUID = 1L;
}
