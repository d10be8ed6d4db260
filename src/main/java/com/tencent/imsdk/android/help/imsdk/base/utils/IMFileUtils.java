/*
 * Persists lists of Java-serialized objects to a file, reads them back, and uses that to keep
 * per-conversation status records. objectRead opens the file as one object stream and reads until
 * the stream throws, returning whatever it collected. objectWrite rewrites the whole file through
 * one stream, first merging in what objectRead returns when asked to append. The nested
 * IMFileStatusUtils runs read-modify-write cycles on two status files under the current user's
 * directory, through a single shared IMFileUtils instance.
 */
package com.tencent.imsdk.android.help.imsdk.base.utils;

import com.tencent.imsdk.android.help.imsdk.base.beans.ConversationStatusBean;
import com.tencent.imsdk.android.help.imsdk.base.info.IMSDKHelpInfo;
import com.tencent.imsdk.android.tools.log.IMLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;

/**
 * T must be serializable for writeObject to succeed; otherwise the NotSerializableException is
 * caught as an IOException and only logged.
 */
public class IMFileUtils<T> {
    /**
     * Wraps the object in a new list so it goes through the list overload; with isAppend the file
     * then holds this object followed by those already stored.
     */
    public void objectWrite(
            T object, String fileName, boolean isAppend)
    {
        ArrayList<T> tmpList = new ArrayList<>();
        tmpList.add(object);
        objectWrite(tmpList, fileName, isAppend);
    }

    /**
     * The caller's list is changed in place: when appending, stored objects are added to its end,
     * so new objects precede old ones. The file is rewritten from its start because every object
     * must follow the single header ObjectOutputStream writes on creation; a second header
     * mid-file would stop objectRead there.
     */
    public void objectWrite(
            ArrayList<T> objectArrayList, String fileName, boolean isAppend)
    {
        FileOutputStream fileOutputStream = null;
        ObjectOutputStream objectOutputStream = null;
        try
        {
            if (isAppend)
            {
                // Read before the file is reopened for writing, since opening the FileOutputStream
                // truncates it and the stored objects would be gone.
                ArrayList<T> alreadyList = objectRead(fileName);
                if (alreadyList != null && alreadyList.size() > 0)
                {
                    logArrayList(alreadyList);
                    objectArrayList.addAll(alreadyList);
                }
            }
            File storeFile = Helper.createNewFile(fileName);

            fileOutputStream = new FileOutputStream(storeFile);
            objectOutputStream = new ObjectOutputStream(fileOutputStream);
            for(T tmpObject : objectArrayList)
            {
                objectOutputStream.writeObject(tmpObject);
            }
        }
        catch (FileNotFoundException fileNotFoundException)
        {
            IMLogger.e("FileNotFoundException : " + fileNotFoundException.getMessage());
        }
        catch (IOException ioException)
        {
            IMLogger.e("IOException : " + ioException.getMessage());
        }
        finally {
            try {
                if (fileOutputStream != null) {fileOutputStream.close();}
                if (objectOutputStream != null) {objectOutputStream.close();}
            }
            catch (IOException ioException)
            {
                IMLogger.e("IOException : " + ioException.getMessage());
            }
        }
    }

    /**
     * Never returns null: on a missing, empty or unreadable file it returns the objects read
     * before the failure, possibly none.
     */
    public ArrayList<T> objectRead(String fileName)
    {
        ArrayList<T> tmpList = new ArrayList<T>();
        FileInputStream fileInputStream = null;
        ObjectInputStream objectInputStream = null;
        try
        {
            File storeFile = Helper.createNewFile(fileName);
            fileInputStream = new FileInputStream(storeFile);
            objectInputStream = new ObjectInputStream(fileInputStream);

            // The loop has no exit of its own; reading past the last object raises EOFException,
            // an IOException, which ends it through the warning branch below, so even a normal
            // read logs a warning.
            while(true)
            {
                // Unchecked cast: a stored object of another type is not caught here and fails
                // later, where the caller uses it as T.
                T object = (T) objectInputStream.readObject();
                tmpList.add(object);
            }
        }
        catch (FileNotFoundException fileNotFoundException)
        {
            // a missing file silently yields the objects read so far
        }
        catch (StreamCorruptedException streamCorruptedException)
        {
            IMLogger.e("StreamCorruptedException : " + streamCorruptedException.getMessage());
        }
        catch (IOException ioException)
        {
            IMLogger.w("IOException : " + ioException.getMessage());
        }
        catch (ClassNotFoundException classNotFoundException)
        {
            IMLogger.e("ClassNotFoundException : " + classNotFoundException.getMessage());
        }
        finally {
            try{
                if (fileInputStream != null) {fileInputStream.close();}
                if (objectInputStream != null) {objectInputStream.close();}
            }
            catch (IOException ioException)
            {
                IMLogger.e("IOException : " + ioException.getMessage());
            }
        }
        return tmpList;
    }

    private void logArrayList(ArrayList<T> list)
    {
        for (T tmpObject : list)
        {
            IMLogger.d(tmpObject.toString());
        }
    }

    public static class IMFileStatusUtils
    {
        /**
         * One shared instance serves both status files below.
         */
        private static IMFileUtils<ConversationStatusBean> fileUtils = new IMFileUtils<>();
        /**
         * Passing -1 for status and unread leaves both unchanged, so only the date is set; e.g.
         * (7, "x") updates lastUpdate of conversation 7 and nothing else.
         */
        public static void updateLastDateByConversationID(int convID, String lastDate)
        {
            updateByConversationID(convID, lastDate, -1, -1);
        }
        /**
         * A null date keeps the stored date.
         */
        public static void updateStatusAndUnreadByConversationID(int convID, int status, int unread)
        {
            updateByConversationID(convID, null, status, unread);
        }
        /**
         * Only the first record with a matching ID is changed; if none matches, nothing is added
         * and the same records are written back. status is skipped only at exactly -1, while
         * unread is skipped at any negative value, so status -2 is stored but unread -2 is not.
         */
        public static void updateByConversationID(int convID, String lastDate, int status, int unread)
        {
            String fileName = Constants.FILES_STORE_ROOT_PATH + Constants.USERS_DIRECTORY + IMSDKHelpInfo.getOpenId() + File.separator + Constants.CONVERSATION_STATUS_FILE;
            ArrayList<ConversationStatusBean> tmpList = fileUtils.objectRead(fileName);
            ConversationStatusBean tmpBean;
            final int size = tmpList.size();
            for (int i = 0; i < size; i++) {
                tmpBean = tmpList.get(i);
                if (tmpBean.getConversationId() == convID) {
                    if (lastDate != null) {
                        tmpList.get(i).setLastUpdate(lastDate);
                    }
                    if (-1 != status) {
                        tmpList.get(i).setStatus(status);
                    }
                    if (unread > -1) {
                        tmpList.get(i).setUnreadMessageCount(unread);
                    }
                    break;
                }
            }
            // isAppend is false because tmpList already holds every stored record, and merging
            // would duplicate them.
            fileUtils.objectWrite(tmpList, fileName, false);
        }

        /**
         * 特殊更新服务器消息更新时间
         * */
        public static void updateLastSupportTimeByConversationID(int convID, String lastDate, int status, int unread) {
            // Same update as updateByConversationID, applied to the support-time file instead of
            // the conversation status file.
            String fileName = Constants.FILES_STORE_ROOT_PATH + Constants.USERS_DIRECTORY + IMSDKHelpInfo.getOpenId() + File.separator + Constants.CONVERSATION_SUPPORT_NEW_TIME;
            ArrayList<ConversationStatusBean> tmpList = fileUtils.objectRead(fileName);
            ConversationStatusBean tmpBean;
            final int size = tmpList.size();
            for (int i = 0; i < size; i++) {
                tmpBean = tmpList.get(i);
                if (tmpBean.getConversationId() == convID) {
                    if (lastDate != null) {
                        tmpList.get(i).setLastUpdate(lastDate);
                    }
                    if (-1 != status) {
                        tmpList.get(i).setStatus(status);
                    }
                    if (unread > -1) {
                        tmpList.get(i).setUnreadMessageCount(unread);
                    }
                    break;
                }
            }
            fileUtils.objectWrite(tmpList, fileName, false);
        }
    }
}
