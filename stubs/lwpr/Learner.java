// Stand-in part of the LWPR library: a locally weighted learner, receptive fields each with a constant model.
package lwpr;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

class Learner implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Centre, diagonal distance metric and per-output weighted mean of the targets it saw. */
    private static class Field implements Serializable {

        private static final long serialVersionUID = 1L;

        final float[] centre;
        final double[] metric;
        final double[] mean;
        double weightSum = 1;

        Field(float[] x, double initD, double[] y) {
            centre = x.clone();
            metric = new double[x.length];
            Arrays.fill(metric, initD);
            mean = y.clone();
        }
    }

    private final ArrayList<Field> fields = new ArrayList<>();
    // The dialogs' defaults; initD, wGen, wPrune, updateD and kernel are used.
    private double initD = 0.25, initAlpha = 250, wGen = 0.1, wPrune = 0.9, metaRate = 250;
    private boolean diagOnly = true, useMeta, updateD = true;
    private String kernel = "Gaussian";

    void setParameters(double initD, double initAlpha, boolean diagOnly, double wGen, double wPrune,
            double metaRate, boolean useMeta, boolean updateD, String kernel) {
        this.initD = initD;
        this.initAlpha = initAlpha;
        this.diagOnly = diagOnly;
        this.wGen = wGen;
        this.wPrune = wPrune;
        this.metaRate = metaRate;
        this.useMeta = useMeta;
        this.updateD = updateD;
        this.kernel = kernel;
    }

    /**
     * Updates the fields x activates above wGen, or adds a field centred on x when there is none.
     * Of two fields both activated above wPrune, the one with less weight is pruned.
     */
    void update(float[] x, double[] y) {
        boolean activated = false;
        Field kept = null;
        ArrayList<Field> pruned = new ArrayList<>();
        for (Field f : fields) {
            double w = weight(distance2(f, x));
            if (w <= wGen) continue;
            activated = true;
            f.weightSum += w;
            boolean wrong = false;
            for (int k = 0; k < y.length; k++) {
                wrong |= Math.abs(y[k] - f.mean[k]) > 0.5;
                f.mean[k] += w / f.weightSum * (y[k] - f.mean[k]);
            }
            // With updateD, a field that predicted x badly narrows, so fields for other targets can start.
            for (int j = 0; updateD && wrong && j < f.metric.length; j++) {
                f.metric[j] *= 2;
            }
            if (w > wPrune) {
                if (kept == null) {
                    kept = f;
                } else if (f.weightSum > kept.weightSum) {
                    pruned.add(kept);
                    kept = f;
                } else {
                    pruned.add(f);
                }
            }
        }
        fields.removeAll(pruned);
        if (!activated) fields.add(new Field(x, initD, y));
    }

    /**
     * The activation-weighted mean of the fields activated above cutoff, else the nearest field's
     * means; null without fields.
     */
    double[] predict(float[] x, double cutoff) {
        if (fields.isEmpty()) return null;
        double[] sum = new double[fields.get(0).mean.length];
        double weightSum = 0, nearestDistance = Double.POSITIVE_INFINITY;
        Field nearest = null;
        for (Field f : fields) {
            double d2 = distance2(f, x);
            if (d2 < nearestDistance) {
                nearestDistance = d2;
                nearest = f;
            }
            double w = weight(d2);
            if (w > cutoff) {
                weightSum += w;
                for (int k = 0; k < sum.length; k++) {
                    sum[k] += w * f.mean[k];
                }
            }
        }
        if (weightSum == 0) return nearest.mean.clone();
        for (int k = 0; k < sum.length; k++) {
            sum[k] /= weightSum;
        }
        return sum;
    }

    private static double distance2(Field f, float[] x) {
        double d2 = 0;
        for (int j = 0; j < x.length; j++) {
            double v = x[j] - f.centre[j];
            d2 += f.metric[j] * v * v;
        }
        return d2;
    }

    private double weight(double d2) {
        if ("BiSquare".equals(kernel)) return d2 < 1 ? (1 - d2) * (1 - d2) : 0;
        return Math.exp(-0.5 * d2);
    }
}
