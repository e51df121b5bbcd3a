// Stand-in for the matrix library's factory: reads a points file (.data) or makes an empty matrix of a class.
package matrix;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import matrix.dense.DenseMatrix;
import matrix.dense.DenseVector;

public class MatrixFactory {

    /**
     * Reads `DY`, the row count, the dimension count, the attribute names by `;`, then one
     * `id;v1;...;vn;class` line a row; the id is also the row's label.
     */
    public static AbstractMatrix getInstance(String filename) throws IOException {
        try (BufferedReader in = new BufferedReader(new FileReader(filename))) {
            if (!line(in).trim().equals("DY")) throw new IOException(filename + ": not a DY points file");
            int rowCount = Integer.parseInt(line(in).trim());
            int dims = Integer.parseInt(line(in).trim());
            AbstractMatrix matrix = new DenseMatrix();
            matrix.setAttributes(new ArrayList<>(Arrays.asList(line(in).split(";"))));
            for (int i = 0; i < rowCount; i++) {
                String[] fields = line(in).split(";");
                if (fields.length != dims + 2) throw new IOException(filename + ": row " + i + " needs " + (dims + 2) + " fields");
                float[] values = new float[dims];
                for (int j = 0; j < dims; j++) values[j] = Float.parseFloat(fields[j + 1]);
                matrix.addRow(new DenseVector(values, Integer.parseInt(fields[0].trim()), Float.parseFloat(fields[dims + 1])));
            }
            return matrix;
        } catch (NumberFormatException | NegativeArraySizeException e) {
            throw new IOException(filename + ": " + e.getMessage(), e);
        }
    }

    public static AbstractMatrix getInstance(Class<? extends AbstractMatrix> type) throws IOException {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IOException(e);
        }
    }

    private static String line(BufferedReader in) throws IOException {
        String line = in.readLine();
        if (line == null) throw new EOFException("points file ends early");
        return line;
    }
}
