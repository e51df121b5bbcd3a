// Stand-in for the visualization library's settings store: one java.util.Properties file per name in the user's home folder.
package visualizationbasics.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Properties;

public class PropertiesManager {

    private static final HashMap<String, PropertiesManager> instances = new HashMap<>();

    private final File file;
    private final Properties properties = new Properties();

    private PropertiesManager(String name) throws IOException {
        file = new File(System.getProperty("user.home"), name);
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            }
        }
    }

    /** The store of that name, read from its file the first time. */
    public static synchronized PropertiesManager getInstance(String name) throws IOException {
        PropertiesManager pm = instances.get(name);
        if (pm == null) {
            pm = new PropertiesManager(name);
            instances.put(name, pm);
        }
        return pm;
    }

    /** null when not set. */
    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    /** Sets the property and saves the file. */
    public void setProperty(String key, String value) throws IOException {
        properties.setProperty(key, value);
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, null);
        }
    }
}
