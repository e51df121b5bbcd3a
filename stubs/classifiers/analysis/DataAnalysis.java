// Stand-in for the classifiers library's analysis: per-class accuracy, precision and recall of a classification against the ground truth.
package classifiers.analysis;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.TreeSet;

import matrix.AbstractMatrix;
import matrix.AbstractVector;
import visualizationbasics.color.ColorTable;

public class DataAnalysis {

    private final TreeMap<Float, float[]> results = new TreeMap<>();
    private final float[] averages = new float[3];

    /** Row id -> true class. */
    public HashMap<Integer, Float> getClasses(AbstractMatrix groundTruth) {
        HashMap<Integer, Float> classes = new HashMap<>();
        for (int i = 0; i < groundTruth.getRowCount(); i++) {
            classes.put(groundTruth.getRow(i).getId(), groundTruth.getRow(i).getKlass());
        }
        return classes;
    }

    /**
     * Compares each classified row with the true class of its id (rows of unknown ids are skipped),
     * one class against the rest: accuracy (TP+TN)/N, precision TP/(TP+FP) (0 when nothing is
     * predicted in the class), recall TP/(TP+FN). The averages are over the true classes. The
     * colour table is not used.
     */
    public void performDataAnalysis(AbstractMatrix classified, HashMap<Integer, Float> classes, ColorTable colorTable) {
        ArrayList<float[]> pairs = new ArrayList<>();
        TreeSet<Float> trueClasses = new TreeSet<>();
        for (int i = 0; i < classified.getRowCount(); i++) {
            AbstractVector row = classified.getRow(i);
            Float truth = classes.get(row.getId());
            if (truth != null) {
                pairs.add(new float[] {truth, row.getKlass()});
                trueClasses.add(truth);
            }
        }
        results.clear();
        Arrays.fill(averages, 0);
        for (float c : trueClasses) {
            int tp = 0, fp = 0, fn = 0;
            for (float[] p : pairs) {
                if (p[1] == c) {
                    if (p[0] == c) tp++;
                    else fp++;
                } else if (p[0] == c) {
                    fn++;
                }
            }
            int n = pairs.size();
            float[] r = {(n - fp - fn) / (float) n, tp + fp == 0 ? 0 : tp / (float) (tp + fp), tp / (float) (tp + fn)};
            results.put(c, r);
            for (int j = 0; j < 3; j++) {
                averages[j] += r[j] / trueClasses.size();
            }
        }
    }

    /** True class -> {accuracy, precision, recall}, ascending by class. */
    public TreeMap<Float, float[]> getResults() {
        return results;
    }

    public float getAvgAccuracy() {
        return averages[0];
    }

    public float getAvgPrecision() {
        return averages[1];
    }

    public float getAvgRecall() {
        return averages[2];
    }
}
