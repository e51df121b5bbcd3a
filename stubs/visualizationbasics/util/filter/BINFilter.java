// Stand-in for the visualization library's filter of binary model files.
package visualizationbasics.util.filter;

public class BINFilter extends ExtensionFilter {

    public BINFilter() {
        super(".bin", "Binary files");
    }
}
