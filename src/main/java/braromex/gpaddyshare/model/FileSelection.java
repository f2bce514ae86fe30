package braromex.gpaddyshare.model;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * The Class FileSelection.
 */
public class FileSelection {

    String path;
    String name;
    List<String> files;
    List<String> folders;
    boolean selectAll = false;

    /**
     * Instantiates a new file selection.
     */
    public FileSelection() {
        files = new ArrayList<String>();
        folders = new ArrayList<String>();

    }

    /**
     * Sets the path.
     *
     * @param path the new path
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Sets the select all.
     *
     * @param selectAll the new select all
     */
    public void setSelectAll(boolean selectAll) {
        this.selectAll = selectAll;
    }

    /**
     * Checks if is select all.
     *
     * @return true, if is select all
     */
    public boolean isSelectAll() {
        return selectAll;
    }

    /**
     * Gets the path.
     *
     * @return the path
     */
    public String getPath() {
        return path;
    }

    /**
     * Sets the name.
     *
     * @param name the new name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gets the name.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Adds the file.
     *
     * @param filePath the file path
     */
    public void addFile(String filePath) {
        files.add(filePath);
    }

    /**
     * Gets the files.
     *
     * @return the files
     */
    public List<String> getFiles() {
        return files;
    }

    /**
     * Adds the folder.
     *
     * @param folderPath the folder path
     */
    public void addFolder(String folderPath) {
        folders.add(folderPath);
    }

    /**
     * Gets the folders.
     *
     * @return the folders
     */
    public List<String> getFolders() {
        return folders;
    }

    /**
     * Sets the files.
     *
     * @param paths the new files
     */
    public void setFiles(String paths) {
        List<String> files = new ArrayList<String>();
        StringTokenizer parser = new StringTokenizer(paths, ",");
        while (parser.hasMoreElements()) {
            String token = (String) parser.nextToken();
            files.add(token);
        }
        this.files = files;
    }

    /**
     * Sets the folders.
     *
     * @param paths the new folders
     */
    public void setFolders(String paths) {
        List<String> folders = new ArrayList<String>();
        StringTokenizer parser = new StringTokenizer(paths, ",");
        while (parser.hasMoreElements()) {
            String token = (String) parser.nextToken();
            folders.add(token);
        }
        this.folders = folders;
    }
}
