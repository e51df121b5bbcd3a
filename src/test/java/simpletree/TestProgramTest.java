/*
 * Runs the program in simpletree.Test on a seven-point distance file, then reads the Newick text
 * it writes to Tutorial.txt in the output folder. It checks the final semicolon, balanced
 * parentheses, and that the leaf names are exactly the seven ids.
 */
package simpletree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TestProgramTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void writesTheNewickTreeOfTheDistanceFile() throws Exception {
        int[] ids = {11, 12, 13, 14, 15, 16, 17};
        float[][] d = new float[7][7];
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < i; j++) {
                // Distances range from 1 to 5. For example, d[1][0] is 1 + 7 % 5 = 3 and d[3][0]
                // is 1 + 21 % 5 = 2.
                d[i][j] = 1 + (i * 7 + j * 3) % 5;
            }
        }
        // new float[7] gives every point class 0.
        File dmat = Fixtures.dmatFile(dir.getRoot(), ids, new float[7], d);
        // Written with the full name because the imported JUnit Test annotation takes the short
        // name.
        simpletree.Test.main(new String[]{dmat.getPath(), dir.getRoot().getPath()});

        String text = Files.readString(new File(dir.getRoot(), "Tutorial.txt").toPath()).trim();
        assertTrue(text.endsWith(";"));
        int depth = 0;
        for (char c : text.toCharArray()) {
            // Depth may never go below zero on the way through the text, and it must end at zero.
            depth += c == '(' ? 1 : c == ')' ? -1 : 0;
            assertTrue(depth >= 0);
        }
        assertEquals(0, depth);
        List<String> names = new ArrayList<>();
        // Only names right after "(" or "," count, so the lengths after ":" and any names after
        // ")" are left out.
        Matcher name = Pattern.compile("[(,]([^(),:;]+)").matcher(text);
        while (name.find()) {
            names.add(name.group(1));
        }
        Collections.sort(names);
        assertEquals(List.of("11", "12", "13", "14", "15", "16", "17"), names);
    }
}
