// Stand-in for the LWPR library's helpers.
package lwpr.util;

import java.util.Arrays;
import java.util.Collections;

public class LWPRUtil {

    /** 0..n-1 in random order. */
    public static Integer[] randomPermutation(int n) {
        Integer[] p = new Integer[n];
        for (int i = 0; i < n; i++) {
            p[i] = i;
        }
        Collections.shuffle(Arrays.asList(p));
        return p;
    }
}
