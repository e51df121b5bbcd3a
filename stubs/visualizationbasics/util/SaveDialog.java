// Stand-in for the visualization library's save dialog: a file chooser that starts in, and remembers, the last folder.
package visualizationbasics.util;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class SaveDialog {

    private static String filename = "";

    public static int showSaveDialog(PropertiesManager pm, FileFilter filter, Component parent, String defaultName) throws IOException {
        JFileChooser chooser = OpenDialog.chooser(pm, filter);
        chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), defaultName));
        int result = chooser.showSaveDialog(parent);
        filename = OpenDialog.chosen(pm, chooser, result, filename);
        return result;
    }

    /** The path chosen in the last approved dialog ("" before any). */
    public static String getFilename() {
        return filename;
    }
}
