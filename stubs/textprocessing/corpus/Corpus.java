// Stand-in for the text-processing library's corpus: only its type is used.
package textprocessing.corpus;

import java.io.Serializable;

public class Corpus implements Serializable {

    private static final long serialVersionUID = 1L;
}
