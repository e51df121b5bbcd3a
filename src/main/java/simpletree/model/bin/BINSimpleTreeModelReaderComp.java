/*
 * Reads a whole SimpleTreeModel from a file with Java object deserialization, in one readObject
 * call. The file name must be set through setFilename before execute. After a successful read,
 * output returns the model.
 */
package simpletree.model.bin;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

import simpletree.model.SimpleTreeModel;

import vispipelinebasics.annotations.VisComponent;
import vispipelinebasics.interfaces.AbstractComponent;
import vispipelinebasics.interfaces.AbstractParametersView;

/**
 * Pipeline component that reads a .bmodel file: a SimpleTreeModel written with an
 * ObjectOutputStream.
 */
@VisComponent(hierarchy = "Simple Tree.Input",
        name = "Simple Tree Model reader (BIN)",
        description = "Reads a simple tree model saved in binary format (.bmodel).")
public class BINSimpleTreeModelReaderComp implements AbstractComponent {

    private static final long serialVersionUID = 1L;

    @Override
    public void execute() throws IOException {
        // A null or blank name fails before any file is opened.
        if (filename == null || filename.trim().isEmpty()) {
            throw new IOException("A .bmodel file name should be provided.");
        }
        // The try-with-resources closes the stream on success and on failure alike.
        try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(filename)))) {
            // A file holding some other serialized type fails this cast with a ClassCastException,
            // which is not wrapped into an IOException.
            model = (SimpleTreeModel) in.readObject();
        } catch (ClassNotFoundException ex) {
            // A class that cannot be found while reading becomes an IOException naming the file,
            // with the original exception as its cause.
            throw new IOException("Not a simple tree model file: " + filename, ex);
        }
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public SimpleTreeModel output() {
        return model;
    }

    @Override
    public AbstractParametersView getParametersEditor() {
        return null;
    }

    @Override
    public void reset() {
        // The file name is kept, so execute can read the same file again.
        model = null;
    }

    private String filename;
    private transient SimpleTreeModel model;
}
