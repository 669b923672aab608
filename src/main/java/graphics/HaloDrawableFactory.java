/*
 * Builds an oval radial gradient that runs from white at the given alpha in the centre to fully
 * transparent white at the radius, in a square twice the radius wide.
 */
package graphics;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/** The glow around the lamp: white fading out from the centre, alpha 0..255. */
public class HaloDrawableFactory {
    public static Drawable create(float radius, int alpha) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.OVAL);
        d.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        d.setGradientRadius(radius);
        // With alpha 128, the centre is half opaque and fades to nothing at the edge.
        d.setColors(new int[]{Color.argb(alpha, 255, 255, 255), Color.argb(0, 255, 255, 255)});
        d.setSize((int) (radius * 2), (int) (radius * 2));
        return d;
    }
}
