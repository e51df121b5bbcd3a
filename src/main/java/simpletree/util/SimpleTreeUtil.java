package simpletree.util;

import java.awt.Rectangle;

public class SimpleTreeUtil {

    /**
     * Returns r reshaped to width/height = aspect around the same centre, by enlarging one side.
     * An aspect that is not a positive finite number (a zero-width or zero-height box gives 0, NaN
     * or infinity) gives a copy of r.
     */
    public static Rectangle TransformRectangle(Rectangle r, float aspect) {
        if (!(aspect > 0) || Float.isInfinite(aspect)) {
            return new Rectangle(r);
        }
        double w = r.width;
        double h = r.height;
        if (w < h * aspect) {
            w = h * aspect;
        } else {
            h = w / aspect;
        }
        return new Rectangle((int) Math.round(r.getCenterX() - w / 2), (int) Math.round(r.getCenterY() - h / 2),
                (int) Math.round(w), (int) Math.round(h));
    }
}
