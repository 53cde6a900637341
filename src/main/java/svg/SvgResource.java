package svg;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.InputStream;

/**
 * One SVG image read by ResourcesLoader, drawn as a Drawable at its own size.
 */
public class SvgResource {
    private final SVG m_svg;

    public SvgResource(InputStream in) throws SVGParseException {
        m_svg = SVG.getFromInputStream(in);
    }

    public Drawable getDrawable() {
        return new PictureDrawable(m_svg.renderToPicture());
    }
}
