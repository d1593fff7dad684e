/*
 * File-system helpers: copying assets, single files and streams to new paths without overwriting,
 * recursive deletion, renaming, and listing files by a case-insensitive name suffix. copyAssets
 * and moveFile tell MediaScannerNotifier about each resulting file; copyAssets relies on
 * writeStreamToFile, which refuses an existing target, and listFileNamesWithSuffix relies on
 * listFilesWithSuffix for one level of subdirectories.
 */
package com.garnovex.basiccommon;

import android.content.res.AssetManager;

import com.garnovex.fileimport.MediaScannerNotifier;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class FileUtil {

    /**
     * Copies every entry directly under the asset folder oldPath into newPath; nothing here
     * creates newPath, so if it is absent each write returns false.
     */
    public static void copyAssets(AssetManager assets, String oldPath, String newPath) {

        try {
            String fileNames[] = assets.list(oldPath);// 获取assets目录下的所有文件及目录名
            for (int i = 0; i < fileNames.length; i++) {
                InputStream input = assets.open(oldPath + "/" + fileNames[i]);
                // Only for the Dic folder (any case) are known template names swapped for the
                // display names they are saved under; other names keep their asset name.
                if (oldPath.compareToIgnoreCase("Dic") == 0) {
                    if (fileNames[i].compareToIgnoreCase("DefaultTemplet1.gdd") == 0) {
                        fileNames[i] = "默认点.gdd";
                    } else if (fileNames[i].compareToIgnoreCase("DefaultTemplet2.gdd") == 0) {
                        fileNames[i] = "默认点线面.gdd";
                    } else if (fileNames[i].compareToIgnoreCase("egstar.gdd") == 0) {
                        fileNames[i] = "工程之星断面信息.gdd";
                    } else if (fileNames[i].compareToIgnoreCase("epstarDH.gdd") == 0) {
                        fileNames[i] = "道亨数据采集模板.gdd";
                    } else if (fileNames[i].compareToIgnoreCase("epstarBAIHE.gdd") == 0) {
                        fileNames[i] = "百合数据采集模板.gdd";
                    } else if (fileNames[i].compareToIgnoreCase("epstarBS.gdd") == 0) {
                        fileNames[i] = "博世数据采集模板.gdd";
                    } else if (fileNames[i].compareToIgnoreCase("SHZHDM.gdd") == 0) {
                        fileNames[i] = "山洪灾害断面测量.gdd";
                    } else if (fileNames[i].compareToIgnoreCase("SHZHDC.gdd") == 0) {
                        fileNames[i] = "山洪灾害成果调查.gdd";
                    }
                }
                // The write result is not checked: an existing target is left as it was, yet the
                // scan still runs.
                writeStreamToFile(input, newPath + "/" + fileNames[i]);
                MediaScannerNotifier.scanFile(new File(newPath + "/" + fileNames[i]));

                // An IOException from list or open ends the whole loop, so the remaining assets
                // are skipped.
                input.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Children are deleted first because File.delete fails on a non-empty directory; failed
     * deletions are ignored and a path that does not exist is left alone.
     */
    public static void deleteRecursively(File file) {
        if (file.isFile()) {
            file.delete();
            return;
        }
        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            if (childFiles != null) {
                for (int i = 0; i < childFiles.length; i++)
                    deleteRecursively(childFiles[i]);
            }
            file.delete();
        }
    }

    /**
     * 复制单个文件
     *
     * @param oldFile 原文件
     * @param newFile 复制后文件
     * @return 是否复制成功
     */
    public static boolean copyFile(File oldFile, File newFile) {
        // Never overwrites: a missing or non-regular source, or an existing target, returns false
        // before anything is opened.
        if (!oldFile.exists() || !oldFile.isFile() || newFile.exists()) {
            return false;   //原始文件不存在|原始文件不是普通文件|新文件已存在
        } else {
            try (InputStream ins = new FileInputStream(oldFile);
                 FileOutputStream outs = new FileOutputStream(newFile)) {
                byte[] buf = new byte[1024];
                int len;
                while ((len = ins.read(buf)) != -1) {
                    outs.write(buf, 0, len);
                }
                ins.close();
                outs.close();
            } catch (Exception e) {
                return false;
            }
            return true;
        }
    }

    /**
     * The caller keeps ownership of stream, which is read to its end but not closed here; an
     * existing target returns false, and on a write error the partial file is deleted.
     */
    public static boolean writeStreamToFile(InputStream stream, String newFilePath) {
        File newFile = new File(newFilePath);

        if (stream == null || newFile.exists()) {
            return false;
        } else {
            try (FileOutputStream outs = new FileOutputStream(newFile)) {
                byte[] buf = new byte[1024];
                int len;
                while ((len = stream.read(buf)) != -1) {
                    outs.write(buf, 0, len);
                }
                outs.close();
            } catch (Exception e) {
                newFile.delete();
                return false;
            }
            return true;
        }
    }

    public static boolean copyFileByPath(String oldFilePath, String newFilePath) {
        return copyFile(new File(oldFilePath), new File(newFilePath));
    }

    public static boolean moveFile(String oldFilePath, String newFilePath) {
        File oldFile = new File(oldFilePath);
        File newFile = new File(newFilePath);
        // renameTo reports failure by returning false; the media scan runs for the new path either
        // way.
        boolean renamed = (oldFile.renameTo(newFile));
        MediaScannerNotifier.scanFile(newFile);

        return renamed;
    }

    /**
     * Lists only regular files directly in dirPath whose names end with suffix, ignoring case:
     * ".gdd" matches "A.GDD". An empty suffix or unreadable directory gives an empty array.
     */
    public static File[] listFilesWithSuffix(String dirPath, String suffix) {
        final ArrayList<File> files = new ArrayList<>();
        File tmpFiles[] = (new File(dirPath)).listFiles();
        if (tmpFiles != null && suffix.length() != 0) {
            for (int i = 0; i < tmpFiles.length; i++) {
                if (tmpFiles[i].isFile()) {
                    String tmpFileName = tmpFiles[i].getName();
                    String tmpSubStr = "";
                    // A name shorter than the suffix keeps tmpSubStr empty, so it cannot match a
                    // non-empty suffix.
                    if (tmpFileName.length() - suffix.length() >= 0)
                        tmpSubStr = tmpFileName.substring(tmpFileName.length() - suffix.length());
                    if (tmpSubStr.compareToIgnoreCase(suffix) == 0) files.add(tmpFiles[i]);
                }
            }
        }
        File[] filesArray = new File[files.size()];
        for (int i = 0; i < files.size(); i++) {
            filesArray[i] = files.get(i);
        }
        return filesArray;
    }

    /**
     * Returns names relative to dirPath and descends one level only: with a.gdd, t/b.gdd and
     * t/u/c.gdd it returns a.gdd and t/b.gdd, because listFilesWithSuffix does not recurse.
     */
    public static String[] listFileNamesWithSuffix(String dirPath, String suffix) {
        final ArrayList<String> files = new ArrayList<>();
        File tmpFiles[] = (new File(dirPath)).listFiles();
        if (tmpFiles != null && suffix.length() != 0) {
            for (int i = 0; i < tmpFiles.length; i++) {
                if (tmpFiles[i].isFile()) {
                    String tmpFileName = tmpFiles[i].getName();
                    String tmpSubStr = "";
                    if (tmpFileName.length() - suffix.length() >= 0)
                        tmpSubStr = tmpFileName.substring(tmpFileName.length() - suffix.length());
                    if (tmpSubStr.compareToIgnoreCase(suffix) == 0) files.add(tmpFileName);
                } else {
                    File[] tmpSubFiles = listFilesWithSuffix(dirPath + "/" + tmpFiles[i].getName(), suffix);
                    for (int k = 0; k < tmpSubFiles.length; k++) {
                        files.add(tmpFiles[i].getName() + "/" + tmpSubFiles[k].getName());
                    }
                }
            }
        }
        String[] filesArray = new String[files.size()];
        for (int i = 0; i < files.size(); i++) {
            filesArray[i] = files.get(i);
        }
        return filesArray;
    }
}
