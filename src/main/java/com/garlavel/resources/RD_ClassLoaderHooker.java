/*
 * Places a folder at the front of a class loader's native library search path by rewriting the
 * loader's internal pathList fields through reflection, so libraries in that folder are found
 * before those in the other directories. installNativeLibraryPath picks a strategy by SDK level
 * and falls back once to the next older one when the newer one throws. Every strategy first
 * removes an existing entry equal to the folder, so the folder is listed once. The loader is
 * changed in place, and the caller sees any error from the fallback attempt.
 */
package com.garlavel.resources;

import android.os.Build;
import android.util.Log;

import com.garlavel.util.ReflectUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RD_ClassLoaderHooker
{
    private static final String TAG = "ClassLoaderUtils";

    /**
     * @param classLoader
     * @param folder  解压后的文件夹
     * @throws Throwable
     */
    public static void installNativeLibraryPath(ClassLoader classLoader, File folder)
            throws Throwable
    {
        // A null or missing folder is only logged; the loader is left unchanged.
        if ((folder == null) || (!folder.exists()))
        {
            Log.e(TAG, "installNativeLibraryPath, folder is illegal");
            return;
        }
        int sdk = Build.VERSION.SDK_INT;
        // SDK 25 counts as newer only on a preview build: SDK_INT 25 with PREVIEW_SDK_INT 0 takes
        // the V23 branch, while 26 or above takes V25.
        if (((sdk == 25) && (Build.VERSION.PREVIEW_SDK_INT != 0)) || (sdk > 25))
        {
            try
            {
                V25.install(classLoader, folder);
            }
            catch (Throwable ignored)
            {
                Log.e(TAG, "installNativeLibraryPath, v25 fail");
                // The fallback is not wrapped, so a Throwable from V23 here leaves the method
                // through its throws clause.
                V23.install(classLoader, folder);
            }
        }
        else if (sdk >= 23)
        {
            try
            {
                V23.install(classLoader, folder);
            }
            catch (Throwable ignored)
            {
                Log.e(TAG, "installNativeLibraryPath, v23 fail");
                // Same pattern one level down: a V14 failure propagates to the caller.
                V14.install(classLoader, folder);
            }
        }
        else
        {
            V14.install(classLoader, folder);
        }
    }

    /**
     * Handles a loader whose nativeLibraryDirectories is a File array, replacing the array with a
     * new one that has the folder first; for example old [a, f, b] with folder f becomes [f, a,
     * b].
     */
    private static final class V14
    {
        private static void install(ClassLoader classLoader, File folder) throws Throwable
        {
            Field pathListField = ReflectUtil.findField(classLoader, "pathList");
            Object dexPathList = pathListField.get(classLoader);
            Field nativeLibraryDirectoriesField = ReflectUtil.findField(dexPathList, "nativeLibraryDirectories");
            File[] oldNativeLibraryDirectories = (File[]) nativeLibraryDirectoriesField.get(dexPathList);
            List<File> newNativeLibraryDirectories = new ArrayList(oldNativeLibraryDirectories.length + 1);
            newNativeLibraryDirectories.add(folder);
            for (File oldNativeLibraryDirectory : oldNativeLibraryDirectories)
            {
                // Skipping entries equal to the folder stops it from appearing twice after it was
                // added at index 0.
                if (!folder.equals(oldNativeLibraryDirectory))
                {
                    newNativeLibraryDirectories.add(oldNativeLibraryDirectory);
                }
            }
            nativeLibraryDirectoriesField.set(dexPathList, newNativeLibraryDirectories.toArray(new File[0]));
        }
    }

    /**
     * Handles a loader that keeps its directories as a List and searches a separate
     * nativeLibraryPathElements array, which is rebuilt here with the makePathElements overload
     * that takes a List, a File and a List.
     */
    private static final class V23
    {
        private static void install(ClassLoader classLoader, File folder) throws Throwable
        {
            Field pathListField = ReflectUtil.findField(classLoader, "pathList");
            Object dexPathList = pathListField.get(classLoader);

            /* 移除旧解压文件路径 */
            Field nativeLibraryDirectoriesField = ReflectUtil.findField(dexPathList, "nativeLibraryDirectories");
            List<File> oldNativeLibraryDirectories = (List) nativeLibraryDirectoriesField.get(dexPathList);
            // When the field holds null, a fresh list is used only to build the elements below;
            // the field itself stays null.
            if (oldNativeLibraryDirectories == null)
            {
                oldNativeLibraryDirectories = new ArrayList(2);
            }
            // The loop stops at the first match, so only one earlier copy of the folder is removed
            // before it is reinserted at index 0.
            Iterator iterator = oldNativeLibraryDirectories.iterator();
            while (iterator.hasNext())
            {
                File oldNativeLibraryDirectory = (File) iterator.next();
                if (folder.equals(oldNativeLibraryDirectory))
                {
                    iterator.remove();
                    break;
                }
            }

            /* 加入新解压文件路径到最顶上，以及系统库路径 */
            oldNativeLibraryDirectories.add(0, folder);
            // System directories go after the app directories, giving the order folder, remaining
            // app directories, system directories.
            Field systemNativeLibraryDirectoriesField = ReflectUtil.findField(dexPathList, "systemNativeLibraryDirectories");
            List<File> systemNativeLibraryDirectories = (List) systemNativeLibraryDirectoriesField.get(dexPathList);
            if (systemNativeLibraryDirectories == null)
            {
                systemNativeLibraryDirectories = new ArrayList(2);
            }
            List<File> newNativeLibraryDirectories = new ArrayList(oldNativeLibraryDirectories.size() + systemNativeLibraryDirectories.size() + 1);
            newNativeLibraryDirectories.addAll(oldNativeLibraryDirectories);
            newNativeLibraryDirectories.addAll(systemNativeLibraryDirectories);

            Method makePathElements = ReflectUtil.findMethod(dexPathList, "makePathElements", List.class, File.class, List.class);
            // The File argument is null and the third argument is a fresh empty list; the
            // resulting array replaces nativeLibraryPathElements, and that array is what the new
            // order is stored in.
            Object[] newNativeLibraryPathElements = (Object[]) makePathElements.invoke(dexPathList, newNativeLibraryDirectories, null, new ArrayList<>());
            Field nativeLibraryPathElementsField = ReflectUtil.findField(dexPathList, "nativeLibraryPathElements");
            nativeLibraryPathElementsField.set(dexPathList, newNativeLibraryPathElements);
        }
    }

    /**
     * Same steps as V23, but calls the makePathElements overload that takes only the directory
     * list.
     */
    private static final class V25
    {
        private static void install(ClassLoader classLoader, File folder) throws Throwable
        {
            Field pathListField = ReflectUtil.findField(classLoader, "pathList");
            Object dexPathList = pathListField.get(classLoader);

            /* 移除旧解压文件路径 */
            Field nativeLibraryDirectoriesField = ReflectUtil.findField(dexPathList, "nativeLibraryDirectories");
            List<File> oldNativeLibraryDirectories = (List) nativeLibraryDirectoriesField.get(dexPathList);
            if (oldNativeLibraryDirectories == null)
            {
                oldNativeLibraryDirectories = new ArrayList(2);
            }
            Iterator iterator = oldNativeLibraryDirectories.iterator();
            while (iterator.hasNext())
            {
                File oldNativeLibraryDirectory = (File) iterator.next();
                if (folder.equals(oldNativeLibraryDirectory))
                {
                    iterator.remove();
                    break;
                }
            }

            /* 加入新解压文件路径到最顶上，以及系统库路径 */
            oldNativeLibraryDirectories.add(0, folder);
            Field systemNativeLibraryDirectoriesField = ReflectUtil.findField(dexPathList, "systemNativeLibraryDirectories");
            List<File> systemNativeLibraryDirectories = (List) systemNativeLibraryDirectoriesField.get(dexPathList);
            if (systemNativeLibraryDirectories == null)
            {
                systemNativeLibraryDirectories = new ArrayList(2);
            }
            List<File> newNativeLibraryDirectories = new ArrayList(oldNativeLibraryDirectories.size() + systemNativeLibraryDirectories.size() + 1);
            newNativeLibraryDirectories.addAll(oldNativeLibraryDirectories);
            newNativeLibraryDirectories.addAll(systemNativeLibraryDirectories);

            Method makePathElements = ReflectUtil.findMethod(dexPathList, "makePathElements", List.class);
            // Wrapping the list in an Object array passes it as the one argument of the reflective
            // call.
            Object[] newNativeLibraryPathElements = (Object[]) makePathElements.invoke(dexPathList, new Object[]{newNativeLibraryDirectories});
            Field nativeLibraryPathElementsField = ReflectUtil.findField(dexPathList, "nativeLibraryPathElements");
            nativeLibraryPathElementsField.set(dexPathList, newNativeLibraryPathElements);
        }
    }

    /**
     * Works on fields of the loader itself: a colon-separated libPath string and a
     * libraryPathElements list of path strings.
     */
    private static final class V4
    {
        private static void install(ClassLoader classLoader, File folder) throws Throwable
        {
            String folderPath = folder.getPath();
            Field libPathField = ReflectUtil.findField(classLoader, "libPath");
            String libPath = (String) libPathField.get(classLoader);
            String[] libPaths = libPath.split(":");
            // Rebuilds libPath with the folder first and every other old entry after it; libPath
            // "/a:/f" with folder "/f" becomes "/f:/a".
            StringBuilder libPathBuilder = new StringBuilder(folderPath);
            for (String oldPath : libPaths)
            {
                if ((oldPath != null) && (!folderPath.equals(oldPath)))
                {
                    libPathBuilder.append(':').append(oldPath);
                }
            }
            libPathField.set(classLoader, libPathBuilder.toString());
            Field libraryPathElementsField = ReflectUtil.findField(classLoader, "libraryPathElements");
            List<String> libraryPathElements = (List) libraryPathElementsField.get(classLoader);
            // Removes the first entry equal to the folder, then inserts it at the front of the
            // list.
            Iterator iterator = libraryPathElements.iterator();
            while (iterator.hasNext())
            {
                String oldPaths = (String) iterator.next();
                if (folderPath.equals(oldPaths))
                {
                    iterator.remove();
                    break;
                }
            }
            libraryPathElements.add(0, folderPath);
            libraryPathElementsField.set(classLoader, libraryPathElements);
        }
    }
}
