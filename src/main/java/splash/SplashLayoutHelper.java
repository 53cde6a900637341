package splash;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;

import logging.LogFormatter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds the splash from a splash.json entry (used when there is no splash.html):
 * {"backgroundColor":..., "images":[{"asset":"path in assets"}], "texts":[{"text":..., "color":
 * "#RRGGBB", "size":sp}], "fadeIn":ms, "loader":true}. Images, texts and the loader are shown in
 * that order in a column at the centre of the splash layout.
 */
public final class SplashLayoutHelper {

    private SplashLayoutHelper() {
    }

    public static void applyLayoutSize(Activity activity, JSONObject config, int width, int height,
                                       int orientation, RelativeLayout layout) {
        layout.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
    }

    public static void applyImages(Activity activity, JSONObject config, RelativeLayout layout) {
        JSONArray images = config.optJSONArray("images");
        for (int i = 0; images != null && i < images.length(); i++) {
            String asset = images.optJSONObject(i) == null ? null : images.optJSONObject(i).optString("asset", null);
            if (asset == null) {
                continue;
            }
            try (InputStream in = activity.getAssets().open(asset)) {
                ImageView image = new ImageView(activity);
                image.setImageBitmap(BitmapFactory.decodeStream(in));
                column(activity, layout).addView(image);
            } catch (Exception e) {
                Log.e("mce", LogFormatter.format("[SplashLayoutHelper] (applyImages) Exception: " + e));
            }
        }
    }

    public static void applyTexts(Activity activity, JSONObject config, RelativeLayout layout) {
        JSONArray texts = config.optJSONArray("texts");
        for (int i = 0; texts != null && i < texts.length(); i++) {
            JSONObject entry = texts.optJSONObject(i);
            if (entry == null) {
                continue;
            }
            TextView text = new TextView(activity);
            text.setText(entry.optString("text"));
            text.setGravity(Gravity.CENTER);
            text.setTextColor(Color.parseColor(entry.optString("color", "#000000")));
            text.setTextSize((float) entry.optDouble("size", 18));
            column(activity, layout).addView(text);
        }
    }

    public static void applyAnimations(Activity activity, JSONObject config, RelativeLayout layout) {
        int fadeIn = config.optInt("fadeIn", 0);
        if (fadeIn > 0) {
            layout.setAlpha(0F);
            layout.animate().alpha(1F).setDuration(fadeIn).start();
        }
    }

    public static void applyLoader(Activity activity, JSONObject config, RelativeLayout layout) {
        if (config.optBoolean("loader", false)) {
            column(activity, layout).addView(new ProgressBar(activity));
        }
    }

    /** The centred column the splash's items go in (made on first use). */
    private static LinearLayout column(Activity activity, RelativeLayout layout) {
        LinearLayout column = layout.findViewWithTag("splashColumn");
        if (column == null) {
            column = new LinearLayout(activity);
            column.setTag("splashColumn");
            column.setOrientation(LinearLayout.VERTICAL);
            column.setGravity(Gravity.CENTER_HORIZONTAL);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            layout.addView(column, params);
        }
        return column;
    }
}
