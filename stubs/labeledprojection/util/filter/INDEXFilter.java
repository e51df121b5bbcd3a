// Stand-in for the labeled-projection library's filter of one-against-all model index files.
package labeledprojection.util.filter;

import visualizationbasics.util.filter.ExtensionFilter;

public class INDEXFilter extends ExtensionFilter {

    public INDEXFilter() {
        super(".ind", "Index files");
    }
}
