// Stand-in for the pipeline library's component type: the host feeds input(...), calls execute() and reads output().
package vispipelinebasics.interfaces;

import java.io.IOException;
import java.io.Serializable;

public interface AbstractComponent extends Serializable {

    void execute() throws IOException;

    AbstractParametersView getParametersEditor();

    void reset();
}
