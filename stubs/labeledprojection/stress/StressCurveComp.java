// Stand-in for the labeled projection library's stress curve component: shows a projection's plane distances against the original ones.
package labeledprojection.stress;

import distance.DistanceMatrix;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

import projection.model.ProjectionModel;
import vispipelinebasics.annotations.Param;
import vispipelinebasics.annotations.VisComponent;
import vispipelinebasics.interfaces.AbstractComponent;
import vispipelinebasics.interfaces.AbstractParametersView;

@VisComponent(hierarchy = "Projection.Stress",
        name = "Stress Curve",
        description = "Plots the original distance of each pair of instances against their distance in the plane.")
public class StressCurveComp implements AbstractComponent {

    private static final long serialVersionUID = 1L;

    @Override
    public void execute() throws IOException {
        if (model == null || dmat == null) {
            throw new IOException("A projection model and a distance matrix should be provided.");
        }
        show(new DistanceStressCurve().generate(new Dimension(imageWidth, imageHeight), alpha, model.getInstances(), dmat));
    }

    /** Keeps the image (getImage) and shows it in a window, unless there is no display. */
    protected void show(BufferedImage image) {
        this.image = image;
        if (GraphicsEnvironment.isHeadless()) {
            return;
        }
        JFrame frame = new JFrame("Stress Curve");
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.getContentPane().add(new JLabel(new ImageIcon(image)));
        frame.pack();
        frame.setVisible(true);
    }

    public void input(@Param(name = "projection model") ProjectionModel model) {
        this.model = model;
    }

    public void input(@Param(name = "original distance matrix") DistanceMatrix dmat) {
        this.dmat = dmat;
    }

    @Override
    public AbstractParametersView getParametersEditor() {
        if (paramview == null) {
            paramview = new StressCurveParamView(this);
        }
        return paramview;
    }

    @Override
    public void reset() {
        model = null;
        dmat = null;
    }

    public BufferedImage getImage() {
        return image;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    /** Opacity of each plotted point, in [0,1]. */
    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    private int imageWidth = 600;
    private int imageHeight = 600;
    private float alpha = 1.0f;
    private transient StressCurveParamView paramview;
    private transient BufferedImage image;
    protected transient ProjectionModel model;
    protected transient DistanceMatrix dmat;
}
