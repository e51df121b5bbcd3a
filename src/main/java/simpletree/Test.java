/*
 * Times how long it takes to load a distance matrix file and build a tree from it with the NINJA
 * tree builder. The first argument is the matrix path and the second is a working folder, with
 * defaults for both. The matrix is first parsed by DistanceMatrixReader.loadPex, and only if that
 * succeeds is the same path handed to TreeBuilderManager. The resulting tree string is written to
 * "Tutorial.txt" in the working folder.
 */
package simpletree;

import com.traviswheeler.ninja.TreeBuilderManager;

import distance.DistanceMatrix;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;

import simpletree.technique.packagenj.DistanceMatrixReader;
import simpletree.technique.packagenj.PexMatrix;

public class Test {
    public static void main(String[] args) throws IOException, ParseException {
        long linit = System.currentTimeMillis();
        String dir = args.length > 0 ? args[0] : "E:\\Tutorial.dmat";
        PexMatrix pexMatrix = DistanceMatrixReader.loadPex(dir);
        if (pexMatrix != null) {
            File f = new File(args.length > 1 ? args[1] : "D:\\Temp");
            if (f != null) {
                TreeBuilderManager manager = new TreeBuilderManager(f);
                String treeString = manager.doJob(new DistanceMatrix(dir));
                // A null tree string means the build failed, and the message is printed instead of
                // writing the file.
                if (treeString == null) {
                    System.out.println("Erro ao gerar arvore");
                } else {
                    try {
                        BufferedWriter bw = new BufferedWriter(new FileWriter(new File(f, "Tutorial.txt")));
                        bw.write(treeString);
                        bw.flush();
                        bw.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        long lend = System.currentTimeMillis();
        long diff = lend - linit;
        // Milliseconds converted to seconds, so 2500 ms prints 2.5.
        System.out.println("Time spent calculating (NINJA) -> " + (float) diff / 1000.0f + " seconds.");
    }
    
}
