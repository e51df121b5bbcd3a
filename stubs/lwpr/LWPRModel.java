// Stand-in part of the LWPR library: what the one-against-all and the multi-class models share.
package lwpr;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import lwpr.util.LWPRSample;

/**
 * The learners share the class responses in order (one learner per class, or one for all), and
 * each learns a one-hot target: 1 for the sample's class, 0 for the others.
 */
abstract class LWPRModel implements LWPRInterface {

    protected ArrayList<Float> classes = new ArrayList<>();
    protected Learner[] learners = new Learner[0];
    private HashMap<Integer, LWPRSample> samples = new HashMap<>();

    LWPRModel() {
    }

    /** Reads a model written by saveBinary; a missing or bad file is logged and leaves an empty model. */
    @SuppressWarnings("unchecked")
    LWPRModel(String file) {
        try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            ArrayList<Float> c = (ArrayList<Float>) in.readObject();
            Learner[] l = (Learner[]) in.readObject();
            HashMap<Integer, LWPRSample> s = (HashMap<Integer, LWPRSample>) in.readObject();
            classes = c;
            learners = l;
            if (s != null) samples = s;
        } catch (IOException | ClassNotFoundException | ClassCastException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Cannot read the LWPR model " + file, ex);
        }
    }

    @Override
    public HashMap<Integer, LWPRSample> readSamples() {
        return samples;
    }

    @Override
    public void updateModel(float[] x, float y, HashMap<Integer, LWPRSample> samples) {
        double[] target = new double[classes.size()];
        int k = classes.indexOf(y);
        if (k >= 0) target[k] = 1;
        int width = learners.length == 0 ? 0 : target.length / learners.length;
        for (int i = 0; i < learners.length; i++) {
            learners[i].update(x, Arrays.copyOfRange(target, i * width, (i + 1) * width));
        }
    }

    @Override
    public void saveBinary(String file, HashMap<Integer, LWPRSample> samples) {
        try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
            out.writeObject(classes);
            out.writeObject(learners);
            out.writeObject(samples);
        } catch (IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Cannot write the LWPR model " + file, ex);
        }
    }

    @Override
    public double[] predict(float[] x, double cutoff) {
        if (learners.length == 0) return null;
        double[] response = new double[classes.size()];
        int width = response.length / learners.length;
        for (int i = 0; i < learners.length; i++) {
            double[] r = learners[i].predict(x, cutoff);
            if (r == null) return null;
            System.arraycopy(r, 0, response, i * width, width);
        }
        return response;
    }

    @Override
    public float getModelClass(int index) {
        return classes.get(index);
    }

    @Override
    public void setModelsParameters(double initD, double initAlpha, boolean diagOnly, double wGen, double wPrune,
            double metaRate, boolean useMeta, boolean updateD, String kernel) {
        for (Learner l : learners) {
            l.setParameters(initD, initAlpha, diagOnly, wGen, wPrune, metaRate, useMeta, updateD, kernel);
        }
    }
}
