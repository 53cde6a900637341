/*
 * Stands in for the support library's AppCompatActivity (appcompat). The served AndroidX appcompat
 * needs its own AppCompat theme resources at run time, which the aapt here cannot compile, so this
 * is a plain Activity: the DH home screen asks for no action bar and uses no AppCompat feature.
 */
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
