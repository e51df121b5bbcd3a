// Stand-in for the visualization library's colour table: maps a value in [0,1] to a colour of its scale.
package visualizationbasics.color;

import java.awt.Color;
import java.io.Serializable;

public class ColorTable implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum ColorScaleType { PSEUDO_RAINBOW }

    private final ColorScaleType type;
    private final Color[] colors = new Color[256];

    public ColorTable() {
        this(ColorScaleType.PSEUDO_RAINBOW);
    }

    public ColorTable(ColorScaleType type) {
        this.type = type;
        for (int i = 0; i < colors.length; i++) {
            float v = i / (float) (colors.length - 1);
            colors[i] = Color.getHSBColor((1.0f - v) * 0.7f, 1.0f, 1.0f);
        }
    }

    public ColorScaleType getColorScaleType() {
        return type;
    }

    /** A value outside [0,1] throws ArrayIndexOutOfBoundsException. */
    public Color getColor(float value) {
        return colors[(int) (value * (colors.length - 1))];
    }
}
