/*
 * File-system helpers on java.io.File for creating files and folders, deleting recursively,
 * reading whole files into memory, summing folder sizes, formatting byte counts, and resolving the
 * external storage root. createFile and createDir replace an existing entry of the wrong kind by
 * calling deleteRecursively first. createFile also relies on createDirByPath to make missing
 * parent folders. appRootDir and cameraDir are computed once at class load from getStorageRoot,
 * which falls back to "/sdcard" when external storage is not mounted.
 */
package com.bratelio.cashier.utils;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;

/**
 * 文件操作
 */
@SuppressWarnings("WeakerAccess")
public class FileUtils {
    /**
     * Tag passed to LogUtils when createFile catches an IOException.
     */
    private static final String logTag = "p";

    /**
     * 应用根目录文件夹名称
     */
    private static String appFolderName = "BrateLioCashier";
    /**
     * 应用根目录
     */
    public static final String appRootDir = getStorageRoot() + File.separator + appFolderName;

    /**
     * 相机目录
     */
    public static final String cameraDir = getStorageRoot() + File.separator + "DCIM" + File.separator + "Camera" + File.separator;

    /**
     * 创建文件
     * <p>
     * <p>
     * 如果是文件夹存在则先删除子文件夹
     *
     * @param file
     * @return
     */
    public static boolean createFile(File file) {

        try {
            // An existing regular file returns true untouched. An existing folder is deleted with
            // its contents, then recreated as an empty file. An IOException is logged and the
            // method returns false.
            if (file.exists()) {
                if (file.isDirectory()) {
                    deleteRecursively(file);
                    return file.createNewFile();
                } else {
                    return true;
                }
            } else {
                // Parent folders are created before the file itself; if that fails, the method
                // returns false.
                if (createDirByPath(file.getParent())) {
                    return file.createNewFile();
                }
            }
        } catch (IOException e) {
            LogUtils.logErrorTagThrowable(logTag, e);
        }
        return false;
    }


    /**
     * @param filePath
     * @return
     */
    public static boolean createFileByPath(String filePath) {
        return createFile(new File(filePath));
    }

    /**
     * 删除所有子文件夹或文件
     *
     * @param file
     * @return
     */
    public static boolean deleteChildren(File file) {
        // Keeps the folder itself and removes only its entries. A null or missing folder returns
        // true. Deletion stops at the first failure and returns false, and entries already deleted
        // stay deleted.
        boolean result = true;
        if (file == null || !file.exists()) return result;
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null) return result;
            for (File f : files) {
                result = deleteRecursively(f);
                if (!result) return result;
            }
        }
        return result;
    }

    /**
     * 删除文件
     *
     * @param file 文件或者文件夹
     * @return
     */
    public static boolean deleteRecursively(File file) {
        boolean result = true;
        if (file == null || !file.exists()) return result;
        //进行递归删除
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    result = deleteRecursively(f);
                    if (!result) return result;
                }
            }
            result = file.delete();
        } else {
            result = file.delete();
        }
        return result;
    }

    public static byte[] readBytes(File file) throws IOException {
        // Returns null instead of throwing for a missing path or a folder. The file is copied
        // through a 1 KB buffer.
        if (!file.isFile() || !file.exists()) return null;
        FileInputStream fis = new FileInputStream(file);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] temp = new byte[1024];
        int len;
        try {
            while ((len = fis.read(temp)) != -1) {
                baos.write(temp, 0, len);
            }
        } finally {
            IoUtils.closeQuietly(baos, fis);
        }
        // Closing a ByteArrayOutputStream has no effect, so its bytes are still readable after the
        // finally block.
        return baos.toByteArray();
    }

    public static byte[] readBytesByPath(String filePath) throws IOException {
        return readBytes(new File(filePath));
    }

    /**
     * 获取sdcard
     */
    public static String getExternalStoragePath() {
        String SDCardPath = null;
        // Returns null unless the storage state is MEDIA_MOUNTED.
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            SDCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return SDCardPath;
    }


    /**
     * 获取文件夹大小
     *
     * @param file
     * @return
     */
    public static long getDirSize(File file) {
        // Sums file lengths, recursing into subfolders. A non-folder gives 0 because listFiles
        // returns null. Any exception is swallowed and the sum so far is returned.
        long size = 0;
        try {
            LogUtils.logError("文件路经--"+file.getAbsolutePath());
            File flist[] = file.listFiles();
            if (flist == null)
                return 0;

            for (int i = 0; i < flist.length; i++) {

                if (flist[i].isDirectory()) {
                    size = size + getDirSize(flist[i]);
                } else {
                    size = size + flist[i].length();
                }

            }
        } catch (Exception exception) {

        }
        return size;
    }

    /**
     * 传入的是size(filesize)
     *
     * @param size
     * @return
     */
    public static String formatFileSize(double size) {
        // Divides by 1024 until the value drops below 1 at the next unit. 500 gives "500.0B", and
        // 1536 gives "1.50KB".
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return size + "B";
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Going through Double.toString gives BigDecimal the short decimal form before
            // rounding HALF_UP to two places.
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "KB";
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "MB";
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB";
        }
        // Values of 1024 GB and above are reported in TB.
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                + "TB";
    }

    public static String getStorageRoot() {
        String storagePath = getExternalStoragePath();
        return storagePath != null ? storagePath : "/sdcard";
    }


    /**
     * 根据路径创建文件夹
     *
     * @param filePath
     * @return
     */
    public static boolean createDirByPath(String filePath) {
        return createDir(new File(filePath));
    }

    /**
     * 根据File创建文件夹
     *
     * @param file
     * @return
     */
    public static boolean createDir(File file) {
        // Null returns false, and a missing path is created with mkdirs. An existing file is
        // deleted, then recreated as a folder. An existing folder returns true.
        if (file == null) return false;
        if (!file.exists()) {
            return file.mkdirs();
        } else {
            if (file.isFile()) {
                deleteRecursively(file);
                return file.mkdirs();
            }
        }
        return true;
    }
}
