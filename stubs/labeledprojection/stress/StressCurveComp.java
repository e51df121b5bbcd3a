// Stand-in for the labeled projection library's stress curve component: shows a projection's plane distances against the original ones.
package labeledprojection.stress;

import distance.DistanceMatrix;

import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

import projection.model.ProjectionModel;
import vispipelinebasics.annotations.Param;
import vispipelinebasics.interfaces.AbstractComponent;

public abstract class StressCurveComp implements AbstractComponent {

    private static final long serialVersionUID = 1L;

    /** Shows the image in a window, unless there is no display. */
    protected void show(BufferedImage image) {
        if (GraphicsEnvironment.isHeadless()) {
            return;
        }
        JFrame frame = new JFrame("Stress Curve");
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.getContentPane().add(new JLabel(new ImageIcon(image)));
        frame.pack();
        frame.setVisible(true);
    }

    public void input(@Param(name = "original distance matrix") DistanceMatrix dmat) {
        this.dmat = dmat;
    }

    @Override
    public void reset() {
        model = null;
        dmat = null;
    }

    protected transient ProjectionModel model;
    protected transient DistanceMatrix dmat;
}
