/*
 * Finds where the extension dot of a file name is, treating both slash kinds as separators. The
 * static block sets the platform separator and its alternate, and class loading fails with
 * IllegalArgumentException on any other separator.
 */
package com.tencent.tme.live.util2;

import java.io.File;
import java.util.regex.Pattern;

public class FileUtils {

    public static final char separatorChar;

    public static final char altSeparatorChar;

    static {
        Character.toString('.');
        separatorChar = File.separatorChar;
        switch (separatorChar) {
            case '\\':
                altSeparatorChar = '/';
                break;
            case '/':
                altSeparatorChar = '\\';
                break;
            default:
                throw new IllegalArgumentException(String.valueOf(separatorChar));
        }
        Pattern.compile("^(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})$");
        Pattern.compile("^[a-zA-Z0-9][a-zA-Z0-9-]*$");
    }

    // Returns the index of the extension dot, or -1 if a path separator follows it
    public static int indexOfExtension(String filename) {
        if (separatorChar == '\\') {
            int lastSeparator = filename.lastIndexOf(separatorChar);
            int lastAltSeparator = filename.lastIndexOf(altSeparatorChar);
            // Start of the last name part: one past the later of the two separators, or 0 when
            // neither is present.
            lastSeparator = lastSeparator == -1 ?
                    (lastAltSeparator == -1 ? 0 : lastAltSeparator + 1) :
                    ((lastAltSeparator == -1 ?
                            lastSeparator :
                            Math.max(lastSeparator, lastAltSeparator)) + 1);
            // On backslash platforms a colon in the final name part is rejected, since NTFS reads
            // it as an alternate data stream.
            if (filename.indexOf(':', lastSeparator) != -1) {
               throw new IllegalArgumentException("NTFS ADS separator ('" + ':' + "') in file name is forbidden.");
            }
        }
        int extensionPos = filename.lastIndexOf('.');
        // "dir/file.txt" gives dot 8 and separator 3, so 8; "a.b/c" gives dot 1 and separator 3,
        // so -1; a name with no dot also gives -1.
        int lastSeparator = Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\'));
        return lastSeparator > extensionPos ? -1 : extensionPos;
    }
}
