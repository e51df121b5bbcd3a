// Stand-in for the LWPR library's one-against-all classifier: one regressor per class, target 1 for its class and 0 otherwise.
package lwpr;

import java.util.ArrayList;
import java.util.TreeMap;

public class LWPROAA extends LWPRModel {

    /** One regressor per class key, responses in ascending key order; dims, the counts and the name are not used. */
    public LWPROAA(int dims, TreeMap<Float, Integer> samplesPerClass, String name) {
        classes = new ArrayList<>(samplesPerClass.keySet());
        learners = new Learner[classes.size()];
        for (int i = 0; i < learners.length; i++) {
            learners[i] = new Learner();
        }
    }

    /** Reads a model saved with saveBinary (.ind). */
    public LWPROAA(String file) {
        super(file);
    }
}
