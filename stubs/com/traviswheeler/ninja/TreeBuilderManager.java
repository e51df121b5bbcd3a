// Stand-in for the NINJA tree builder: plain Saitou-Nei neighbor joining over a distance matrix, written as Newick text.
package com.traviswheeler.ninja;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;

import distance.DistanceMatrix;

public class TreeBuilderManager {

    /** Kept as given; the tree is built in memory. */
    private final File tmpDir;

    public TreeBuilderManager(File tmpDir) {
        this.tmpDir = tmpDir;
    }

    /**
     * The unrooted tree as Newick text: leaves named by label (by id when there are no labels),
     * every branch with its length, the last three subtrees joined at the top.
     */
    public String doJob(DistanceMatrix dmat) {
        int n = dmat.getElementCount();
        ArrayList<String> labels = dmat.getLabels();
        String[] names = new String[n];
        double[][] d = new double[n][n];
        ArrayList<Integer> active = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            names[i] = labels == null || labels.isEmpty() ? String.valueOf(dmat.getIds().get(i)) : labels.get(i);
            for (int j = 0; j < n; j++) d[i][j] = dmat.getDistance(i, j);
            active.add(i);
        }
        while (active.size() > 3) {
            int r = active.size();
            double[] sum = new double[n];
            for (int i : active) for (int k : active) sum[i] += d[i][k];
            int bi = -1, bj = -1;
            double best = Double.MAX_VALUE;
            for (int a = 0; a < r; a++) {
                for (int b = a + 1; b < r; b++) {
                    int i = active.get(a), j = active.get(b);
                    double q = (r - 2) * d[i][j] - sum[i] - sum[j];
                    if (q < best) {
                        best = q;
                        bi = i;
                        bj = j;
                    }
                }
            }
            double dij = d[bi][bj];
            double li = dij / 2 + (sum[bi] - sum[bj]) / (2 * (r - 2));
            names[bi] = "(" + branch(names[bi], li) + "," + branch(names[bj], dij - li) + ")";
            active.remove(Integer.valueOf(bj));
            for (int k : active) if (k != bi) d[bi][k] = d[k][bi] = (d[bi][k] + d[bj][k] - dij) / 2;
        }
        if (active.size() == 3) {
            int i = active.get(0), j = active.get(1), k = active.get(2);
            return "(" + branch(names[i], (d[i][j] + d[i][k] - d[j][k]) / 2) + "," + branch(names[j], (d[i][j] + d[j][k] - d[i][k]) / 2)
                    + "," + branch(names[k], (d[i][k] + d[j][k] - d[i][j]) / 2) + ");";
        }
        if (active.size() == 2) return "(" + branch(names[0], d[0][1] / 2) + "," + branch(names[1], d[0][1] / 2) + ");";
        return n == 1 ? names[0] + ";" : ";";
    }

    private static String branch(String name, double length) {
        return name + ":" + new BigDecimal(Float.toString((float) length)).toPlainString();
    }
}
