/*
 * File helpers for resource extraction: creating a subdirectory under the app's internal files
 * dir, deleting a directory's children except one, checking a path for content, and computing a
 * file's MD5 as lowercase hex. Most failures are logged or printed rather than thrown. The MD5
 * helpers return an empty string for an empty path, a missing file or a read error.
 */
package com.garlavel.resources;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件操作助手类
 */
public class RD_FileHelper
{
    private static final String TAG = "Resources";
    /**
     * Read buffer size for hashing: 262144 bytes is 256 KiB.
     */
    private static final int BYTE_MAX = 262144;

    /**
     * 获取应用内部 files 目录下的子目录，不存在时创建
     * @param context 上下文
     * @param dirName 子目录名
     * @return 子目录
     */
    public static File getInternalFilesDir(Context context, String dirName)
    {
        String ret;
        // With no files dir the path becomes just the separator plus dirName, such as "/res".
        if (context.getFilesDir() != null)
            ret = context.getFilesDir().getPath();
        else
            ret = "";
        ret = ret + File.separator + dirName;
        return mkdir(ret);
    }

    /**
     * 创建文件夹并返回文件夹
     */
    private static File mkdir(String path)
    {
        File dir = new File(path);
        try
        {
            // A plain file at the path is deleted first so a directory can be created there; the
            // File is returned even if creation fails, so callers must check it.
            if ((dir.exists()) && (dir.isFile()))
            {
                boolean result = dir.delete();
                Log.v(TAG, "mkdir with delete success: " + result);
            }
            if (!dir.exists())
            {
                Log.i(TAG, "mkdir " + dir.getPath());
                boolean result = dir.mkdirs();
                Log.v(TAG, "mkdir with mkdirs success: " + result);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return dir;
    }

    /**
     * 删除冗余数据
     * 
     * @param name
     *            : 保留文件夹
     */
    public static void deleteRedundancy(String path, String name)
    {
        // Deletes each direct child of path whose name differs from name, recursing into
        // directories; children v1, v2, v3 with name "v2" leave only v2.
        if ((TextUtils.isEmpty(path)) || (TextUtils.isEmpty(name)))
        {
            return;
        }
        Log.d(TAG, "delete redundancy path:" + path + ", keep directory:" + name);
        File dir = new File(path);
        if (dir.isDirectory())
        {
            File[] files = dir.listFiles();
            if ((files == null) || (files.length == 0))
            {
                return;
            }
            for (int i = 0; i < files.length; i++)
            {
                File f = files[i];
                if (!TextUtils.equals(f.getName(), name))
                {
                    delete(f);
                }
            }
        }
    }

    public static void delete(String path)
    {
        if (TextUtils.isEmpty(path))
        {
            Log.e(TAG, "file delete:" + path);
            return;
        }
        Log.e(TAG, "file delete:" + path);
        delete(new File(path));
    }

    /**
     * Depth-first: a file is deleted directly, and a directory is emptied by recursion before it
     * is removed itself. Results are only logged, so a child that cannot be deleted also makes the
     * parent's delete fail.
     */
    public static void delete(File file)
    {
        if (file == null)
        {
            Log.e(TAG, "failed to delete empty file");
            return;
        }
        if (file.isFile())
        {
            boolean result = file.delete();
            Log.d(TAG, "delete file:" + file.getAbsolutePath() + ",result:" + result);
            return;
        }
        if (file.isDirectory())
        {
            Log.d(TAG, "delete directory:" + file.getAbsolutePath());
            File[] files = file.listFiles();
            if ((files == null) || (files.length == 0))
            {
                boolean result = file.delete();
                Log.d(TAG, "file delete directory:" + file.getAbsolutePath() + ",result:" + result);
                return;
            }
            for (int i = 0; i < files.length; i++)
            {
                delete(files[i]);
            }
            boolean result = file.delete();
            Log.d(TAG, "finally delete directory:" + file.getAbsolutePath() + ",result:" + result);
        }
    }

    public static boolean isExists(String path)
    {
        if (TextUtils.isEmpty(path))
        {
            return false;
        }
        File file = new File(path);
        // A directory counts as present only when it lists at least one entry; any other path just
        // has to exist.
        if (file.isDirectory())
        {
            return !checkFolderNullOrEmpty(path);
        }
        return file.exists();
    }

    /**
     * 检查文件夹是否为空
     */
    private static boolean checkFolderNullOrEmpty(String path)
    {
        if (TextUtils.isEmpty(path))
        {
            return true;
        }
        File dir = new File(path);
        if (!dir.exists())
        {
            return false;
        }
        String[] fileList = dir.list();
        // A null listing, returned when the directory cannot be read, is treated as empty.
        if ((fileList == null) || (fileList.length == 0))
        {
            return true;
        }
        return false;
    }

    public static String file2MD5(String path)
    {
        if (TextUtils.isEmpty(path))
        {
            Log.e(TAG, "failed to md5 with empty path.");
            return "";
        }
        String ret = file2MD5(new File(path));
        Log.d(TAG, "md5 path:" + path + " -> " + ret);
        return ret;
    }

    public static String file2MD5(File file)
    {
    	byte[] hash;
    	try
    	{
    		if ((file == null) || (!file.exists()))
            {
                return "";
            }

            byte[] buffer = new byte[BYTE_MAX];

            MessageDigest md5 = MessageDigest.getInstance("MD5");
            FileInputStream fis = new FileInputStream(file);
            try
            {
                int length;
                // Only the bytes actually read go into the digest, so a final partial chunk is
                // hashed correctly.
                for (; (length = fis.read(buffer)) != -1;)
                {
                    md5.update(buffer, 0, length);
                }
            }
            finally
            {
                // Closing in finally releases the stream even when a read throws.
                fis.close();
            }
            hash = md5.digest();
    		
    	}
    	catch (NoSuchAlgorithmException e)
    	{
    		// A missing MD5 algorithm is rethrown unchecked instead of returning an empty string.
    		throw new RuntimeException("NoSuchAlgorithmException", e);
    	}
    	catch (UnsupportedEncodingException e)
    	{
    		throw new RuntimeException("UnsupportedEncodingException", e);
    	}
    	catch (IOException e)
        {
            e.printStackTrace();
            return "";
        }

        // Each byte is masked to 0..255 and values below 16 get a leading zero: byte 0x0A gives
        // "0a" and -1 gives "ff", so a 16-byte digest becomes 32 characters.
        StringBuilder builder = new StringBuilder(hash.length * 2);
        for (int i = 0; i < hash.length; i++)
        {
            int iCh = hash[i] & 0xFF;
            if (iCh < 16)
            {
                builder.append("0");
            }
            builder.append(Integer.toHexString(iCh));
        }
        return builder.toString();
    }
}
