/*
 * Stand-in for androidx.window's WindowAreaSessionCallback (a session that moves the activity to
 * another area): here a session only ends, as no area exists.
 */
package androidx.window.area;

public interface WindowAreaSessionCallback {

    void onSessionEnded(Throwable t);
}
