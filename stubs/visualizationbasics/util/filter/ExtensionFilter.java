// Stand-in for the visualization library's file filters: folders and files with one extension.
package visualizationbasics.util.filter;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class ExtensionFilter extends FileFilter {

    private final String extension;
    private final String description;

    /** extension with its dot, e.g. ".bin". */
    public ExtensionFilter(String extension, String description) {
        this.extension = extension;
        this.description = description;
    }

    @Override
    public boolean accept(File f) {
        return f.isDirectory() || f.getName().toLowerCase().endsWith(extension);
    }

    @Override
    public String getDescription() {
        return description + " (*" + extension + ")";
    }
}
