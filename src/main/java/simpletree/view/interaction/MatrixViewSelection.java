/*
 * Opens a table window with the data-matrix rows of the chosen tree nodes, then marks those nodes
 * as selected in the frame's model. A single picked node is widened to its whole subtree through
 * selectHierarchy. The rows for the resulting ids are cloned into a fresh matrix of the same
 * concrete class, and that matrix is handed to a MatrixView. Until the frame has both a model and
 * a matrix, only an error dialog is shown.
 */
package simpletree.view.interaction;

import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import matrix.AbstractMatrix;
import matrix.AbstractVector;
import matrix.MatrixFactory;

import simpletree.model.SimpleTreeInstance;
import simpletree.view.SimpleTreeFrame;
import simpletree.view.forms.MatrixView;

import visualizationbasics.model.AbstractInstance;
import visualizationbasics.view.ModelViewer;

public class MatrixViewSelection extends TreeAbstractSelection 
{
    private  SimpleTreeFrame frame;

    public MatrixViewSelection(ModelViewer v) 
    {
        super(v);
        // The cast requires the viewer to be a SimpleTreeFrame; the frame is kept because
        // getMatrix and the dialog owner come from it, not from the generic viewer interface.
        frame = (SimpleTreeFrame) v;
    }
    
    @Override
    public void selected(ArrayList<AbstractInstance> selinst) 
    {
        if(frame.getModel() == null || frame.getMatrix() == null)
        {
            JOptionPane.showMessageDialog(frame, "You must first provide a matrix to the view componet", "Error", 
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        if(viewer.getModel() != null)
        {
            
            if (selinst.size() == 1) 
                selinst = selectHierarchy((SimpleTreeInstance) selinst.get(0));

            AbstractMatrix matrix = frame.getMatrix();
            
            try {
                // If cloning or the matrix factory throws, the exception is only logged, and
                // neither the window nor the selection change happens.
                AbstractMatrix newMatrix = getSubMatrix(matrix, selinst);

                MatrixView sMatrix = new MatrixView(frame);
                sMatrix.refreshTableData(newMatrix);
                sMatrix.setVisible(true);

                frame.getModel().setSelectedInstances(selinst);
            } catch (CloneNotSupportedException ex) {
                Logger.getLogger(MatrixViewSelection.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                Logger.getLogger(MatrixViewSelection.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Rows follow the order of selinst, and an instance whose id is not in the matrix's id list is
     * dropped, so row i always matches label i. Example: ids [7,3,9] with 3 absent give two rows,
     * for 7 then 9.
     */
    private AbstractMatrix getSubMatrix(AbstractMatrix matrix, ArrayList<AbstractInstance> selinst) 
            throws CloneNotSupportedException, IOException
    {
        ArrayList<String> labels = new ArrayList<String>();
        AbstractMatrix newMatrix = MatrixFactory.getInstance(matrix.getClass());
        
        for (AbstractInstance instance : selinst) 
        {
            int id =instance.getId();
            int instanceIndex = matrix.getIds().indexOf(id);

            if (instanceIndex != -1) 
            {
                String label = matrix.getLabels().get(instanceIndex);
                labels.add(label);

                // Cloning keeps edits made through the table away from the source matrix's row
                // objects.
                AbstractVector vector = (AbstractVector) matrix.getRow(instanceIndex).clone();
                newMatrix.addRow(vector);
            }
        }
        newMatrix.setLabels(labels);
        // The attribute list is passed as the source's own list, so both matrices share the same
        // column names.
        newMatrix.setAttributes(matrix.getAttributes());

        return newMatrix;
    }

    @Override
    public ImageIcon getIcon() {
        return new ImageIcon(this.getClass().getResource("/resources/Table16.png"));
    }

    @Override
    public String toString() {
        return "Attributes Visualization";
    }
    
}
