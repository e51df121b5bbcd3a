// Stand-in for the graph library's model: a projection model with named connectivities, one of them selected.
package graph.model;

import java.util.ArrayList;

import projection.model.ProjectionModel;

public abstract class GraphModel extends ProjectionModel {

    private static final long serialVersionUID = 1L;

    protected ArrayList<Connectivity> connectivities = new ArrayList<>();
    protected Connectivity selsconn;

    public void addConnectivity(Connectivity conn) {
        if (conn != null && !connectivities.contains(conn)) {
            connectivities.add(conn);
            setChanged();
        }
    }

    public ArrayList<Connectivity> getConnectivities() {
        return connectivities;
    }

    public Connectivity getConnectivityByName(String name) {
        for (Connectivity conn : connectivities) {
            if (conn.getName().equals(name)) return conn;
        }
        return null;
    }

    public Connectivity getSelectedConnectivity() {
        return selsconn;
    }

    public void setSelectedConnectivity(Connectivity conn) {
        selsconn = conn;
        setChanged();
    }
}
