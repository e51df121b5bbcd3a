// Stand-in for the distance library's measures: Euclidean, city-block and cosine-based distances.
package distance.dissimilarity;

public class DissimilarityFactory {

    public enum DissimilarityType { EUCLIDEAN, CITY_BLOCK, COSINE_BASED }

    public static AbstractDissimilarity getInstance(DissimilarityType type) {
        return switch (type) {
            case EUCLIDEAN -> (a, b) -> {
                float[] x = a.toArray(), y = b.toArray();
                double sum = 0;
                for (int i = 0; i < x.length; i++) sum += (x[i] - y[i]) * (x[i] - y[i]);
                return (float) Math.sqrt(sum);
            };
            case CITY_BLOCK -> (a, b) -> {
                float[] x = a.toArray(), y = b.toArray();
                double sum = 0;
                for (int i = 0; i < x.length; i++) sum += Math.abs(x[i] - y[i]);
                return (float) sum;
            };
            // One minus the cosine of the angle; a zero vector counts as orthogonal to all.
            case COSINE_BASED -> (a, b) -> {
                float[] x = a.toArray(), y = b.toArray();
                double dot = 0, xx = 0, yy = 0;
                for (int i = 0; i < x.length; i++) {
                    dot += x[i] * y[i];
                    xx += x[i] * x[i];
                    yy += y[i] * y[i];
                }
                return xx * yy == 0 ? 1.0f : (float) (1.0 - dot / Math.sqrt(xx * yy));
            };
        };
    }
}
