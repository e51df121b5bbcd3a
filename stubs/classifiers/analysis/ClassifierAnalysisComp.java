// Stand-in for the classifiers library's analysis component: shows the per-class results of DataAnalysis in a window.
package classifiers.analysis;

import java.io.IOException;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import matrix.AbstractMatrix;
import vispipelinebasics.interfaces.AbstractComponent;
import vispipelinebasics.interfaces.AbstractParametersView;
import visualizationbasics.color.ColorTable;

public class ClassifierAnalysisComp implements AbstractComponent {

    private static final long serialVersionUID = 1L;

    private AbstractMatrix classified;
    private AbstractMatrix groundTruth;
    private String sourceLabel = "";
    private ColorTable colorTable;

    @Override
    public void execute() throws IOException {
        if (classified == null || groundTruth == null) {
            throw new IOException("A classified matrix and a ground-truth matrix should be provided.");
        }
        DataAnalysis analysis = new DataAnalysis();
        analysis.performDataAnalysis(classified, analysis.getClasses(groundTruth), colorTable);

        Object[][] rows = new Object[analysis.getResults().size() + 1][];
        int i = 0;
        for (Map.Entry<Float, float[]> e : analysis.getResults().entrySet()) {
            rows[i++] = row(e.getKey().toString(), e.getValue()[0], e.getValue()[1], e.getValue()[2]);
        }
        rows[i] = row("Average", analysis.getAvgAccuracy(), analysis.getAvgPrecision(), analysis.getAvgRecall());

        JFrame frame = new JFrame(sourceLabel);
        frame.add(new JScrollPane(new JTable(rows, new String[] {"Class", "Accuracy", "Precision", "Recall"})));
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.pack();
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }

    private static Object[] row(String name, float accuracy, float precision, float recall) {
        return new Object[] {name, percent(accuracy), percent(precision), percent(recall)};
    }

    private static String percent(float v) {
        return String.format("%.2f%%", v * 100);
    }

    public void input(AbstractMatrix classified) {
        this.classified = classified;
    }

    public void setGroundTruthMatrix(AbstractMatrix groundTruth) {
        this.groundTruth = groundTruth;
    }

    public void setSourceLabel(String sourceLabel) {
        this.sourceLabel = sourceLabel;
    }

    public void setColorTable(ColorTable colorTable) {
        this.colorTable = colorTable;
    }

    @Override
    public AbstractParametersView getParametersEditor() {
        return null;
    }

    @Override
    public void reset() {
        classified = null;
        groundTruth = null;
    }
}
