// Stand-in for the LWPR library's training sample, saved with a model.
package lwpr.util;

import java.io.Serializable;

public class LWPRSample implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int id;
    private final float klass;
    private final float[] x;

    public LWPRSample(int id, float klass, float[] x) {
        this.id = id;
        this.klass = klass;
        this.x = x;
    }
}
