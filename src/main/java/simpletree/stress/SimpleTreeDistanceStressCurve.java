/*
 * Plots, for every pair of given ids, the pair's distance from a distance matrix (x axis) against
 * its distance along tree edges (y axis), both rescaled to [0, 1], and prints the mean absolute
 * gap between the two as a dispersion value. generate first makes a full pass over all pairs
 * through getMinMaxDistance to find the tree-distance range, then a second pass plots each pair
 * and adds up the gaps. Both passes ask the shared calculator, so each tree distance is computed
 * twice. The finished image is returned flipped vertically, so larger tree distances appear higher
 * up.
 */
package simpletree.stress;

import distance.DistanceMatrix;

import graph.model.Edge;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;

import labeledprojection.stress.DistanceStressCurve;

import simpletree.util.TreeDistanceCalculator;

public class SimpleTreeDistanceStressCurve extends DistanceStressCurve {

    /**
     * Shared by both passes; each call gets the edge distance between two ids, weighted or not as
     * the flag says.
     */
    TreeDistanceCalculator calculator = new TreeDistanceCalculator();

    public BufferedImage generate(Dimension size, float alpha,
                                  ArrayList<Edge> edges, ArrayList <Integer> ids,DistanceMatrix originalDmat, boolean useEdgeWeight) throws IOException {

        BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);

        Graphics2D g2 = (Graphics2D) image.getGraphics();
        g2.setColor(Color.WHITE);
        g2.fillRect(0, 0, size.width, size.height);

        // Each distance is rescaled as (d - min) / (max - min); for example, with min 1, max 9 and
        // d 5 this gives 0.5. The original distances use the matrix's own extremes, and the tree
        // distances use extremes measured over the given ids only.
        double minrn = originalDmat.getMinDistance();
        double [] minMax = getMinMaxDistance(edges,ids,useEdgeWeight);
        double minr2 = minMax[0] ;
        double maxrn = originalDmat.getMaxDistance();
        double maxr2 = minMax[1] ;

        g2.setColor(Color.BLACK);

        g2.setStroke(new BasicStroke(2));
        // The axes are drawn at image row 20 and column 20; after the flip at the end, the
        // horizontal axis sits near the bottom.
        g2.drawLine(10, 20, size.width-20, 20);
        g2.drawLine(20, 10, 20, size.height-20);

        g2.setStroke(new BasicStroke(1));
        g2.setColor(Color.RED);
        // For a square image, pairs whose two rescaled distances are equal land on this red
        // diagonal, so spread around it shows disagreement.
        g2.drawLine(10, 10, size.width-20, size.height-20);

        double dValues = 0;
        int rgbcolor = Color.BLUE.getRGB();
        int numRegs = 0;

        System.out.println("Calculating Stress values:");

        // progress is reported every 10% of the instances (at least every instance)
        int progressStep = Math.max(1, (int)(ids.size()*0.1));

        for (int i = 0; i < ids.size(); i++) {
            if (i%progressStep == 0)
                System.out.println("-- Processing instance "+i+" of "+ids.size());

            int id_i = ids.get(i);
            // The matrix is addressed by position, so each instance id is turned into its index in
            // the matrix's id list.
            int indexOriginal_i = originalDmat.getIds().indexOf(id_i);

            for (int j = i + 1; j < ids.size(); j++) {
                int id_j = ids.get(j);
                int indexOriginal_j = originalDmat.getIds().indexOf(ids.get(j));

                //instance i - instance j normalized distance :
                double distrn = (originalDmat.getDistance(indexOriginal_i, indexOriginal_j) - minrn) / (maxrn - minrn); //Original distances from Distance Matrix
                double distr2 = (calculator.getDistance(edges, id_i, id_j,useEdgeWeight) - minr2) / (maxr2 - minr2);

                // The plot area runs from 40 to size minus 20. With a width of 400 and distrn 0.5,
                // x = 40 + 340 * 0.5 = 210.
                int x = 40 + (int) ((size.width - 60) * distrn);
                int y = 40 + (int) ((size.height - 60) * distr2);

                simulateAlpha(image, 1.0F, x, y, rgbcolor);

                // Sums the absolute gap between the two rescaled distances, each lying in [0, 1].
                dValues = dValues + Math.abs(distr2 - distrn);

                numRegs++;
            }
        }

        // numRegs counts the pairs, n(n-1)/2; for example, 10 ids give 45 pairs.
        dValues = dValues / numRegs;
        System.out.println("Dispersion value: "+dValues+".");

        // vertically flipped copy of the plot
        BufferedImage refimage = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);

        // Output row i is copied from source row height-1-i, which mirrors the image top to
        // bottom.
        for (int i = 0; i < size.height; i++) {
            for (int j = 0; j < size.width; j++) {
                refimage.setRGB(j, i, image.getRGB(j, size.height - i - 1));
            }
        }

        return refimage;
    }

     /**
      * Scans every unordered pair once and keeps the smallest and largest tree distance; ret[0]
      * holds the minimum and ret[1] the maximum.
      */
     private double [] getMinMaxDistance(ArrayList<Edge> edges, ArrayList<Integer> ids, boolean useEdgeWeight){
         double [] ret = new double [2];
         // The sentinels are replaced by the first pair's distance whenever that distance is
         // positive.
         ret[0] = Double.MAX_VALUE; //min
         ret[1] = Double.MIN_VALUE; //max
         int progressStep = Math.max(1, (int)(ids.size()*0.1));
         for(int i = 0; i < ids.size(); i++){
             if(i%progressStep == 0)
                 System.out.println("-- Calculating distances for "+i+" of "+ids.size());
             for(int j = i+1; j < ids.size(); j++){
                  float dist = calculator.getDistance(edges, ids.get(i), ids.get(j), useEdgeWeight);
                  if(dist < ret[0])
                      ret[0] = dist;
                  if(dist > ret[1])
                      ret[1] = dist;
             }
         }
         return ret;
     }
}
