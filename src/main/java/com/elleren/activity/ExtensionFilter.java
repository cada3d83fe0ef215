/*
 * Filters file names for the file picker. Directories are always accepted so the user can
 * navigate. Other names pass only if they end with one of the configured extensions. A null or
 * empty extension array accepts every file.
 */
package com.elleren.activity;

import java.io.File;
import java.io.FilenameFilter;

/**
 * This {@link FilenameFilter} allows a list of wanted extensions to be set
 */
final class ExtensionFilter implements FilenameFilter
{
    final FilePickerActivity activity;
    public ExtensionFilter(FilePickerActivity activity, String[] extension) {
        this.activity = activity;
        this.extensions = extension;
    }

    private String[] extensions;
    public final boolean accept(File dir, String name)
    {
        File file = new File(dir, name);

        if (file.isDirectory())
        {
            return true;
        }

        if (extensions != null && extensions.length > 0)
        {
            for (int i = 0; i < extensions.length; i++)
            {
                // The test is a case-sensitive suffix match, so ".ini" accepts "a.ini" but not
                // "A.INI".
                if (name.endsWith(extensions[i]))
                {
                    return true;
                }
            }

            return false;
        }

        return true;
    }
}
