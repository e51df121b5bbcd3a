// Stand-in for the distance library's measure between two rows.
package distance.dissimilarity;

import matrix.AbstractVector;

public interface AbstractDissimilarity {

    float calculate(AbstractVector a, AbstractVector b);
}
