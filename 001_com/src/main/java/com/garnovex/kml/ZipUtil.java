package com.garnovex.kml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtil {

    /**
     * Writes every file entry of zipFile under destDir, overwriting existing files, and returns
     * the files written. Folders are created from each entry's parent path.
     */
    public static ArrayList<File> unzip(File zipFile, String destDir) throws IOException {
        ArrayList<File> fileList = new ArrayList<>();
        File pathFile = new File(destDir);
        if (!pathFile.exists()) {
            pathFile.mkdirs();
        }
        ZipFile zip = new ZipFile(zipFile);
        for (Enumeration entries = zip.entries(); entries.hasMoreElements(); ) {
            ZipEntry entry = (ZipEntry) entries.nextElement();
            if(entry.isDirectory()){
                continue;
            }
            InputStream in = zip.getInputStream(entry);
            //指定解压后的文件夹+当前条目的名称
            String outPath = (destDir + File.separator + entry.getName());
            //以UTF-8重新解码路径
            outPath = new String(outPath.getBytes("8859_1"), "UTF-8");
            // The joined path is turned into ISO-8859-1 bytes and read back as UTF-8 before use.
            File file = new File(outPath);
            //跳过指向解压目录之外的条目
            if (!file.getCanonicalPath().startsWith(pathFile.getCanonicalPath() + File.separator)) {
                // The separator suffix stops a sibling such as destDir + "2" from passing the
                // prefix test. Skipped entries are left out of the returned list.
                in.close();
                continue;
            }
            // 判断路径是否存在,不存在则创建文件路径
            if (!file.exists()) {
                File fileParent = file.getParentFile();
                if (!fileParent.exists()) {
                    fileParent.mkdirs();
                }
                file.createNewFile();
            }
            // 写出文件内容
            OutputStream out = new FileOutputStream(file);
            // The copy runs in 1 MiB chunks; read returns -1 at end of stream, which ends the
            // loop.
            byte[] buffer = new byte[1024*1024];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            out.flush();
            out.close();
            in.close();
            fileList.add(file);
        }
        return fileList;
    }

}
