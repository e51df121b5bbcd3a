// Stand-in for the visualization library's filter of points files.
package visualizationbasics.util.filter;

public class DATAFilter extends ExtensionFilter {

    public DATAFilter() {
        super(".data", "Points files");
    }
}
