package ui;

/** The view that shows the splash page (splash.html). */
public class SplashHolder {
    public Object view;
}
