// Stand-in for the labeled-projection library's image collection: only its type is used.
package labeledprojection.util;

public class ImageCollection {
}
