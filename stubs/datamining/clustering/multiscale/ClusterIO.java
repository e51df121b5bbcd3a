// Stand-in for the clustering library's cluster file reader: each cluster is serialized by its own ObjectOutputStream.
package datamining.clustering.multiscale;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

public class ClusterIO {

    /** The cluster written at that byte position; it is always read whole, whatever loadContent says. */
    public static Cluster readBinaryCluster(String filename, long position, boolean loadContent) throws IOException {
        try (FileInputStream in = new FileInputStream(filename)) {
            in.getChannel().position(position);
            return (Cluster) new ObjectInputStream(in).readObject();
        } catch (ClassNotFoundException | ClassCastException | IllegalArgumentException e) {
            throw new IOException(filename + ": no cluster at byte " + position, e);
        }
    }
}
