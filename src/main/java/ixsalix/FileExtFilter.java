/*
 * Narrows a folder listing to names that end with a fixed suffix; the match is case-sensitive and
 * ignores the directory.
 */
package ixsalix;

import java.io.File;
import java.io.FilenameFilter;

public class FileExtFilter implements FilenameFilter {

    private String suffix;

    public FileExtFilter(String suffix) {
        this.suffix = suffix;
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.endsWith(suffix);
    }
}
