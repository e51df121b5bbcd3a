// Stand-in for the labeled projection library's stress curve: plots original distances against distances in the plane.
package labeledprojection.stress;

import distance.DistanceMatrix;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import projection.model.ProjectionInstance;
import visualizationbasics.model.AbstractInstance;

public class DistanceStressCurve {

    /**
     * One point per pair of instances: x is their original distance, y their Euclidean distance in
     * the plane, each scaled by its own range into [0,1]; y grows upward and the red diagonal
     * marks pairs whose two distances agree. Every instance id must be in dmat.getIds().
     */
    public BufferedImage generate(Dimension size, float alpha, ArrayList<AbstractInstance> instances, DistanceMatrix dmat) {
        int n = instances.size();
        int[] index = new int[n];
        for (int i = 0; i < n; i++) {
            index[i] = dmat.getIds().indexOf(instances.get(i).getId());
        }
        double minp = Double.MAX_VALUE;
        double maxp = 0;
        for (int i = 0; i < n; i++) {
            for (int j = i + 1; j < n; j++) {
                double d = planeDistance(instances.get(i), instances.get(j));
                minp = Math.min(minp, d);
                maxp = Math.max(maxp, d);
            }
        }
        double minrn = dmat.getMinDistance();
        double rangern = dmat.getMaxDistance() - minrn;
        double rangep = maxp - minp;

        BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = (Graphics2D) image.getGraphics();
        g2.setColor(Color.WHITE);
        g2.fillRect(0, 0, size.width, size.height);
        // Axes and diagonal drawn with y flipped, so y = 0 is the bottom row.
        int h = size.height - 1;
        g2.setColor(Color.BLACK);
        g2.setStroke(new BasicStroke(2));
        g2.drawLine(10, h - 20, size.width - 20, h - 20);
        g2.drawLine(20, h - 10, 20, h - size.height + 20);
        g2.setStroke(new BasicStroke(1));
        g2.setColor(Color.RED);
        g2.drawLine(10, h - 10, size.width - 20, h - size.height + 20);
        g2.dispose();

        int rgb = Color.BLUE.getRGB();
        for (int i = 0; i < n; i++) {
            for (int j = i + 1; j < n; j++) {
                double distrn = (dmat.getDistance(index[i], index[j]) - minrn) / (rangern > 0 ? rangern : 1);
                double distp = (planeDistance(instances.get(i), instances.get(j)) - minp) / (rangep > 0 ? rangep : 1);
                int x = 40 + (int) ((size.width - 60) * distrn);
                int y = 40 + (int) ((size.height - 60) * distp);
                simulateAlpha(image, alpha, x, h - y, rgb);
            }
        }
        return image;
    }

    /** Blends rgb with the given opacity into the pixels within radius 1 of (x, y); pixels outside the image are skipped. */
    protected void simulateAlpha(BufferedImage img, float alpha, int x, int y, int rgb) {
        for (int px = x - 1; px <= x + 1; px++) {
            for (int py = y - 1; py <= y + 1; py++) {
                if (px < 0 || py < 0 || px >= img.getWidth() || py >= img.getHeight()) {
                    continue;
                }
                int old = img.getRGB(px, py);
                int blend = 0;
                for (int shift = 0; shift <= 16; shift += 8) {
                    float c = alpha * ((rgb >> shift) & 0xFF) + (1 - alpha) * ((old >> shift) & 0xFF);
                    blend |= Math.round(c) << shift;
                }
                img.setRGB(px, py, blend);
            }
        }
    }

    private static double planeDistance(AbstractInstance a, AbstractInstance b) {
        ProjectionInstance pa = (ProjectionInstance) a;
        ProjectionInstance pb = (ProjectionInstance) b;
        return Math.hypot(pa.getX() - pb.getX(), pa.getY() - pb.getY());
    }
}
