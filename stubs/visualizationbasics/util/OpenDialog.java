// Stand-in for the visualization library's open dialog: a file chooser that starts in, and remembers, the last folder.
package visualizationbasics.util;

import java.awt.Component;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class OpenDialog {

    private static final String DIRECTORY = "last.directory";
    private static String filename = "";

    public static int showOpenDialog(PropertiesManager pm, FileFilter filter, Component parent) throws IOException {
        JFileChooser chooser = chooser(pm, filter);
        int result = chooser.showOpenDialog(parent);
        filename = chosen(pm, chooser, result, filename);
        return result;
    }

    /** The path chosen in the last approved dialog ("" before any). */
    public static String getFilename() {
        return filename;
    }

    /** A chooser in the folder remembered in pm (the home folder when none). */
    static JFileChooser chooser(PropertiesManager pm, FileFilter filter) {
        JFileChooser chooser = new JFileChooser(pm.getProperty(DIRECTORY));
        chooser.setFileFilter(filter);
        return chooser;
    }

    /** On approval remembers the chosen folder and returns the chosen path, else returns previous. */
    static String chosen(PropertiesManager pm, JFileChooser chooser, int result, String previous) throws IOException {
        if (result != JFileChooser.APPROVE_OPTION) return previous;
        pm.setProperty(DIRECTORY, chooser.getSelectedFile().getAbsoluteFile().getParent());
        return chooser.getSelectedFile().getPath();
    }
}
