/*
 * Orders the file picker's list with directories before files, and otherwise by name ignoring
 * case. For example, the folder "zeta" comes before the file "alpha", and "Beta.ini" comes before
 * "c.ini".
 */
package com.elleren.activity;

import java.io.File;
import java.util.Comparator;

final class FileComparator implements Comparator
{
    final FilePickerActivity activity;
    FileComparator(FilePickerActivity activity) {
        this.activity = activity;
    }

    public final int compare(Object object1, Object object2)
    {
        File file1 = (File) object1;
        File file2 = (File) object2;

        // File objects are same
        if (file1 == file2)
        {
            return 0;
        }
        else if (file1.isDirectory() && file2.isFile())
        {
            return -1;
        }
        else if (file1.isFile() && file2.isDirectory())
        {
            return 1;
        }
        else
        {
            return file1.getName().compareToIgnoreCase(file2.getName());
        }
    }
}
