// Stand-in for the distance library's measures: Euclidean distance.
package distance.dissimilarity;

public class DissimilarityFactory {

    public enum DissimilarityType { EUCLIDEAN }

    public static AbstractDissimilarity getInstance(DissimilarityType type) {
        return switch (type) {
            case EUCLIDEAN -> (a, b) -> {
                float[] x = a.toArray(), y = b.toArray();
                double sum = 0;
                for (int i = 0; i < x.length; i++) sum += (x[i] - y[i]) * (x[i] - y[i]);
                return (float) Math.sqrt(sum);
            };
        };
    }
}
