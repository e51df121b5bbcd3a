// Stand-in for the pipeline host program that loads these components (not rebuilt): it runs their pipelines as the host does.
package runner;

import datamining.clustering.multiscale.Cluster;
import datamining.clustering.multiscale.MultiscaleClusterData;

import distance.DistanceMatrix;
import distance.dissimilarity.AbstractDissimilarity;
import distance.dissimilarity.DissimilarityFactory;

import java.awt.Window;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JOptionPane;

import matrix.AbstractMatrix;
import matrix.AbstractVector;
import matrix.MatrixFactory;
import matrix.dense.DenseVector;

import simpletree.basics.SimpleTree;
import simpletree.layout.radial.RadialLayoutComp;
import simpletree.model.SimpleTreeModel;
import simpletree.model.SimpleTreeModelComp;
import simpletree.model.bin.BINSimpleTreeModelReaderComp;
import simpletree.stress.SimpleTreeStressCurveComp;
import simpletree.technique.minj.MultiInstancesNJConnectionComp;
import simpletree.technique.msnj.MultiScaleNJConnectionComp;
import simpletree.technique.packagenj.PackageNJConnectionComp;
import simpletree.view.SimpleTreeFrameComp;

import vispipelinebasics.interfaces.AbstractComponent;
import vispipelinebasics.interfaces.AbstractParametersView;

/**
 * Creates the components, shows each technique's parameter editor, feeds the inputs, executes them in pipeline order
 * and hands each output on. Arguments: nj file.data|file.dmat, msnj file.data, minj file.data, stress file.dmat,
 * model file.bmodel [file.data].
 */
public class Runner {

    private static final AbstractDissimilarity EUCLIDEAN = DissimilarityFactory.getInstance(DissimilarityFactory.DissimilarityType.EUCLIDEAN);

    public static void main(String[] args) throws Exception {
        String mode = args[0], file = args[1];
        AbstractMatrix matrix = file.endsWith(".data") ? MatrixFactory.getInstance(file) : null;
        MultiscaleClusterData clusters = null;
        SimpleTreeModel model;
        if (mode.equals("model")) {
            BINSimpleTreeModelReaderComp reader = new BINSimpleTreeModelReaderComp();
            reader.setFilename(file);
            run(reader);
            model = reader.output();
            matrix = args.length > 2 ? MatrixFactory.getInstance(args[2]) : null;
        } else {
            SimpleTree tree;
            if (mode.equals("msnj")) {
                MultiScaleNJConnectionComp ms = new MultiScaleNJConnectionComp();
                ms.input(matrix, clusters = clusters(matrix));
                tree = run(ms).output();
            } else if (mode.equals("minj")) {
                MultiInstancesNJConnectionComp mi = new MultiInstancesNJConnectionComp();
                mi.input(matrix, clusters = leaves(clusters(matrix)));
                tree = run(mi).output();
            } else {
                PackageNJConnectionComp nj = new PackageNJConnectionComp();
                if (matrix != null) {
                    nj.input(matrix);
                } else {
                    nj.setDmatFile(file);
                }
                tree = run(nj).output();
            }
            SimpleTreeModelComp mc = new SimpleTreeModelComp();
            mc.input(tree);
            RadialLayoutComp layout = new RadialLayoutComp();
            layout.input(run(mc).output());
            model = run(layout).output();
        }
        if (mode.equals("stress")) {
            SimpleTreeStressCurveComp stress = new SimpleTreeStressCurveComp();
            stress.input(model);
            stress.input(new DistanceMatrix(file));
            run(stress);
        } else {
            SimpleTreeFrameComp view = new SimpleTreeFrameComp();
            view.input(model);
            view.input(matrix);
            view.input(clusters);
            run(view);
        }
        // The host stays up while any of its windows is open.
        while (List.of(Window.getWindows()).stream().anyMatch(Window::isVisible)) {
            Thread.sleep(500);
        }
        System.exit(0);
    }

    /** Shows the component's parameter editor, if any, in a modal dialog (OK stores it, Cancel ends), then executes it. */
    static <C extends AbstractComponent> C run(C comp) throws IOException {
        AbstractParametersView editor = comp.getParametersEditor();
        if (editor != null) {
            if (JOptionPane.showConfirmDialog(null, editor, "Parameters", JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
                System.exit(0);
            }
            editor.finished();
        }
        comp.execute();
        return comp;
    }

    /** The clustering the host would hand in: leaf clusters of rows, grouped into top clusters, ids above the rows'. */
    public static MultiscaleClusterData clusters(AbstractMatrix m) {
        List<Integer> rows = new ArrayList<>();
        for (int i = 0; i < m.getRowCount(); i++) {
            rows.add(i);
        }
        int id = Collections.max(m.getIds());
        List<Cluster> leaves = new ArrayList<>();
        List<DenseVector> centroids = new ArrayList<>();
        for (List<Integer> items : group(rows, m.getRows())) {
            Cluster c = cluster(++id, items, m, 1);
            c.getItemList().addAll(items);
            leaves.add(c);
            centroids.add(c.getCentroidVector());
        }
        List<Cluster> tops = new ArrayList<>();
        for (List<Cluster> subs : group(leaves, centroids)) {
            List<Integer> items = new ArrayList<>();
            subs.forEach(s -> items.addAll(s.getItemList()));
            Cluster c = cluster(++id, items, m, 2);
            c.getSubClusterList().addAll(subs);
            tops.add(c);
        }
        MultiscaleClusterData data = new MultiscaleClusterData();
        data.setClusterList(tops);
        data.setMaxClusterId(id);
        return data;
    }

    /** The leaf clusters alone, as one level: the clustering handed to the multi-instance technique. */
    public static MultiscaleClusterData leaves(MultiscaleClusterData data) {
        List<Cluster> leaves = new ArrayList<>();
        data.getClusterList().forEach(c -> leaves.addAll(c.getSubClusterList()));
        MultiscaleClusterData oneLevel = new MultiscaleClusterData(null, leaves);
        oneLevel.setMaxClusterId(leaves.stream().mapToInt(Cluster::getId).max().getAsInt());
        return oneLevel;
    }

    /** Groups the items by the nearest of sqrt(n) seeds taken evenly from them; points.get(i) places items.get(i). */
    static <T> List<List<T>> group(List<T> items, List<? extends AbstractVector> points) {
        int k = (int) Math.ceil(Math.sqrt(items.size()));
        List<AbstractVector> seeds = new ArrayList<>();
        List<List<T>> groups = new ArrayList<>();
        for (int i = 0; i < k; i++) {
            seeds.add(points.get(i * items.size() / k));
            groups.add(new ArrayList<>());
        }
        for (int i = 0; i < items.size(); i++) {
            groups.get(nearest(points.get(i), seeds)).add(items.get(i));
        }
        groups.removeIf(List::isEmpty);
        return groups;
    }

    /** A cluster of these rows with its centroid, its medoid (the row nearest the centroid) and level height. */
    static Cluster cluster(int id, List<Integer> rows, AbstractMatrix m, float height) {
        float[] mean = new float[m.getDimensions()];
        List<AbstractVector> vectors = new ArrayList<>();
        for (int r : rows) {
            vectors.add(m.getRow(r));
            for (int d = 0; d < mean.length; d++) {
                mean[d] += m.getRow(r).getValue(d) / rows.size();
            }
        }
        Cluster c = new Cluster(id);
        c.setCentroidVector(new DenseVector(mean));
        c.getMedoidList().add(rows.get(nearest(c.getCentroidVector(), vectors)));
        c.setLevelHeight(height);
        return c;
    }

    static int nearest(AbstractVector v, List<? extends AbstractVector> among) {
        int best = 0;
        for (int i = 1; i < among.size(); i++) {
            if (EUCLIDEAN.calculate(v, among.get(i)) < EUCLIDEAN.calculate(v, among.get(best))) {
                best = i;
            }
        }
        return best;
    }
}
