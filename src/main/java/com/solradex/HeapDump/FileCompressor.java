package com.solradex.HeapDump;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Zips a heap dump into its archive and then removes the dump. */
class FileCompressor {
    static void compress_file(String src_path, String zip_path) throws IOException {
        File src = new File(src_path);
        File tmp = new File(zip_path + ".tmp");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(tmp));
        try {
            out.putNextEntry(new ZipEntry(src.getName()));
            InputStream in = new FileInputStream(src);
            try {
                byte[] buffer = new byte[64 * 1024];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            } finally {
                in.close();
            }
            out.closeEntry();
        } finally {
            out.close();
        }
        // the archive appears whole or not at all, so a crash while zipping leaves only the dump
        if (!tmp.renameTo(new File(zip_path))) {
            throw new IOException("cannot rename " + tmp + " to " + zip_path);
        }
        src.delete();
    }
}
