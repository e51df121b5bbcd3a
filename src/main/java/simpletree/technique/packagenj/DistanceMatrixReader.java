package simpletree.technique.packagenj;

import distance.DistanceMatrix;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;

/**
 * Reads .dmat files: line 1 the element count n; line 2 the n ids separated by ';'; line 3 the n
 * classes; then for i = 1 .. n-1 one line with the distances from element i to elements 0 .. i-1.
 */
public class DistanceMatrixReader {

    /** The file is parsed as a DistanceMatrix; a file that cannot be opened is an IOException, a malformed one a ParseException. */
    public static PexMatrix loadPex(String file) throws IOException, ParseException {
        DistanceMatrix dmat;
        try {
            dmat = new DistanceMatrix(file);
        } catch (FileNotFoundException ex) {
            throw ex;
        } catch (IOException ex) {
            throw new ParseException(ex.getMessage(), 0);
        }
        int n = dmat.getElementCount();
        int[] ids = new int[n];
        float[][] distances = new float[n][];
        for (int i = 0; i < n; i++) {
            ids[i] = dmat.getIds().get(i);
            distances[i] = new float[i];
            for (int j = 0; j < i; j++) {
                distances[i][j] = dmat.getDistance(i, j);
            }
        }
        return new PexMatrix(ids, dmat.getClassData(), distances);
    }
}
