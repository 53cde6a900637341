package com.dortatix.sdk;

/** The SDK configuration a JarvisWebView may be given (sdkConfig); none is set in this build. */
public class SdkConfig {
}
