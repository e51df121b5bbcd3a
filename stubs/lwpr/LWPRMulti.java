// Stand-in for the LWPR library's multi-class classifier: one regressor with one output per class, one-hot targets.
package lwpr;

import java.util.ArrayList;

public class LWPRMulti extends LWPRModel {

    /** Classes 0..numClasses-1 until setClasses; dims and the name are not used. */
    public LWPRMulti(int dims, int numClasses, String name) {
        for (int i = 0; i < numClasses; i++) {
            classes.add((float) i);
        }
        learners = new Learner[] {new Learner()};
    }

    /** Reads a model saved with saveBinary (.bin). */
    public LWPRMulti(String file) {
        super(file);
    }

    /** The class of each output, in output order. */
    public void setClasses(ArrayList<Float> classes) {
        this.classes = new ArrayList<>(classes);
    }
}
