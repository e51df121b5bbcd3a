package simpletree.technique.packagenj;

import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.text.ParseException;

/**
 * Reads .dmat files: line 1 the element count n; line 2 the n ids separated by ';'; line 3 the n
 * classes; then for i = 1 .. n-1 one line with the distances from element i to elements 0 .. i-1.
 */
public class DistanceMatrixReader {

    /** A malformed file is a ParseException whose error offset is the line number. */
    public static PexMatrix loadPex(String file) throws IOException, ParseException {
        try (LineNumberReader in = new LineNumberReader(new FileReader(file))) {
            try {
                int n = Integer.parseInt(fields(in, 1)[0]);
                if (n < 0) {
                    throw new NumberFormatException("negative element count");
                }
                int[] ids = new int[n];
                float[] classes = new float[n];
                float[][] distances = new float[n][];
                String[] values = fields(in, n);
                for (int i = 0; i < n; i++) {
                    ids[i] = Integer.parseInt(values[i]);
                }
                values = fields(in, n);
                for (int i = 0; i < n; i++) {
                    classes[i] = Float.parseFloat(values[i]);
                }
                for (int i = 0; i < n; i++) {
                    values = i == 0 ? values : fields(in, i);
                    distances[i] = new float[i];
                    for (int j = 0; j < i; j++) {
                        distances[i][j] = Float.parseFloat(values[j]);
                    }
                }
                return new PexMatrix(ids, classes, distances);
            } catch (NumberFormatException ex) {
                throw new ParseException(file + ", line " + in.getLineNumber() + ": " + ex.getMessage(), in.getLineNumber());
            }
        }
    }

    private static String[] fields(LineNumberReader in, int count) throws IOException, ParseException {
        String line = in.readLine();
        if (line == null) {
            throw new ParseException("the file ends before line " + (in.getLineNumber() + 1), in.getLineNumber() + 1);
        }
        String[] values = line.trim().split("\\s*;\\s*");
        if (values.length != count) {
            throw new ParseException("line " + in.getLineNumber() + ": expected " + count + " values", in.getLineNumber());
        }
        return values;
    }
}
