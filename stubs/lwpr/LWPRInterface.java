// Stand-in for the LWPR library's classifier interface: incremental training on (x, class), one response per class.
package lwpr;

import java.util.HashMap;

import lwpr.util.LWPRSample;

public interface LWPRInterface {

    /** The training samples stored with a loaded model (empty for a new one). */
    HashMap<Integer, LWPRSample> readSamples();

    /** One training step with x of class y; samples (the ones seen so far, may be null) is not used. */
    void updateModel(float[] x, float y, HashMap<Integer, LWPRSample> samples);

    /** Writes the model with the samples; an error is logged. */
    void saveBinary(String file, HashMap<Integer, LWPRSample> samples);

    /** One response per class (the largest is the predicted class), null while untrained. */
    double[] predict(float[] x, double cutoff);

    /** The class of the response at that index. */
    float getModelClass(int index);

    /** initAlpha, diagOnly, metaRate and useMeta are kept but not used by this stand-in. */
    void setModelsParameters(double initD, double initAlpha, boolean diagOnly, double wGen, double wPrune,
            double metaRate, boolean useMeta, boolean updateD, String kernel);
}
