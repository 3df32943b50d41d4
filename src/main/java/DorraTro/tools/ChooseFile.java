package DorraTro.tools;

import java.awt.Font;
import java.awt.Window;
import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Utility class for choosing files, dir
 */
public class ChooseFile {

    /**
     * Opens JFC for file selecting
     *
     * @param paParentWindow      parent window
     * @param paFileSelectionMode type of selecting
     * @param filter FileFilter
     * @param key Key for Preferences
     * @return Selected files, or null if the dialog was not approved
     */
    public static File[] getFilesFromChooser(Window paParentWindow, int paFileSelectionMode, FileNameExtensionFilter filter, String key) {
        // create new window if null parent given
        if (paParentWindow == null)
            paParentWindow = new JFrame();

        // Global UI default: it also applies to every chooser created later in this process.
        UIManager.put("FileChooser.readOnly", Boolean.TRUE);

        JFileChooser fileChooser = new JFileChooser(System.getProperty("user.dir"));
        // The last used folder is remembered per key in the user preferences root, so separate
        // dialogs keep separate folders.
        Preferences node = Preferences.userRoot();
        String dirPath = node.get(key, System.getProperty("user.dir"));
        fileChooser.setCurrentDirectory(new File(dirPath));
        fileChooser.setSelectedFile(new File(""));


        fileChooser.setCurrentDirectory(new File(dirPath));
        fileChooser.setMultiSelectionEnabled(true);

        fileChooser.setFileFilter(null);
        fileChooser.setFileSelectionMode(paFileSelectionMode);
        if (filter != null) {
            fileChooser.setFileFilter(filter);
        }
        // An always-on-top parent could otherwise cover the dialog, which is shown without a
        // parent; the setting is given back once the dialog closes.
        boolean onTop = paParentWindow.isAlwaysOnTop();
        paParentWindow.setAlwaysOnTop(false);
        fileChooser.setVisible(true);
        int returnValue = fileChooser.showDialog(null, "Select");
        paParentWindow.setAlwaysOnTop(onTop);

        // Only the folder of the primary selected file is remembered, even when several are
        // chosen.
        if (returnValue == JFileChooser.APPROVE_OPTION) {
            node.put(key, fileChooser.getSelectedFile().getParentFile().getAbsolutePath());
            return fileChooser.getSelectedFiles();
        }

        return null;
    }

    /**
     * Opens JFC for destination file
     *
     * @param title Window title
     * @param ext   Destination file extension
     * @param key   Key for user preferences
     * @return Selected destination file, or null if the dialog was not approved
     */
    public static File chooseDestFile(String title, String ext, String key) {
        JFileChooser fc = new JFileChooser();
        fc = new JFileChooser(System.getProperty("user.dir"));
        Preferences node = Preferences.userRoot();
        String dirPath = node.get(key, System.getProperty("user.dir"));
        fc.setCurrentDirectory(new File(dirPath));

        fc.setDialogTitle(title);
        fc.setFont(new Font("Dialog", Font.PLAIN, 25));
        fc.setMultiSelectionEnabled(true);

        int returnVal = fc.showSaveDialog(null);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File f = fc.getSelectedFile();
            node.put(key, fc.getSelectedFile().getParentFile().getAbsolutePath());
            // The _F entry keeps the full path as typed, before the extension below is added.
            node.put(key + "_F", fc.getSelectedFile().getAbsolutePath());

            String filePath = f.getAbsolutePath();
            // Case-sensitive: "map" becomes "map.png" and "map.PNG" becomes "map.PNG.png". A null
            // or empty ext leaves the name as is.
            if (ext != null && !ext.isEmpty() && !filePath.endsWith("." + ext))
                f = new File(filePath + "." + ext);

            return f;
        }
        return null;
    }

    /**
     * Opens JFC for folder
     *
     * @param title Window title
     * @param key   Key for user preferences
     * @return Selected folder, or null if the dialog was not approved
     */
    public static File chooseFolder(String title, String key) {
        JFileChooser fc = new JFileChooser();
        fc = new JFileChooser(System.getProperty("user.dir"));
        Preferences node = Preferences.userRoot();
        String dirPath = node.get(key, System.getProperty("user.dir"));
        fc.setCurrentDirectory(new File(dirPath));

        fc.setDialogTitle(title);
        fc.setFont(new Font("Dialog", Font.PLAIN, 25));
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);


        int returnVal = fc.showSaveDialog(null);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File f = fc.getSelectedFile();

            // Stores the chosen folder itself, not its parent, so the next dialog opens inside it.
            node.put(key, fc.getSelectedFile().getAbsolutePath());


            String filePath = f.getAbsolutePath();

            f = new File(filePath);

            return f;
        }
        return null;
    }


    /**
     * Creates FileFilter
     *
     * @param paFileSuffix      file extension
     * @param paFileDescription description
     * @return FileFilter object
     */
    public static FileFilter createFilter(final String paFileSuffix, final String paFileDescription) {
        FileFilter filter;

        filter = new FileFilter() {

            @Override
            public boolean accept(File f) {
                // Case-sensitive suffix test for files; directories are shown so they can be opened.
                return f.isDirectory() || f.getName().endsWith(paFileSuffix);
            }

            @Override
            public String getDescription() {
                return paFileDescription;
            }
        };
        return filter;
    }


}
