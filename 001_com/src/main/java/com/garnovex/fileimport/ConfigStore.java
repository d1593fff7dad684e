/*
 * setConfigDirectory should run before reading or saving, since both resolve xmlName against that
 * folder.
 */
package com.garnovex.fileimport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Remembers a file name in a small XML file of the config folder:
 * {@code <Config><FileName>name</FileName></Config>}.
 */
public class ConfigStore {

    private static ConfigStore instance;
    private String directory = "";

    public static synchronized ConfigStore getInstance() {
        if (instance == null)
            instance = new ConfigStore();
        return instance;
    }

    public void setConfigDirectory(String directory) {
        this.directory = directory;
    }

    /** The remembered name, or "" when the file is missing or holds none. */
    public String readFileName(String xmlName) {
        File file = new File(directory, xmlName);
        try {
            FileInputStream in = new FileInputStream(file);
            // The buffer is sized from the file length. The loop is needed because one read may
            // return fewer bytes, and it stops early at end of stream.
            byte[] b = new byte[(int) file.length()];
            try {
                int read = 0;
                while (read < b.length) {
                    int n = in.read(b, read, b.length - read);
                    if (n < 0) break;
                    read += n;
                }
            } finally {
                in.close();
            }
            String s = new String(b, "UTF-8");
            int start = s.indexOf("<FileName>");
            int end = s.indexOf("</FileName>");
            // A missing tag, or a closing tag before the opening one, gives "".
            if (start < 0 || end < start)
                return "";
            // 10 is the length of "<FileName>". The entities are undone in the reverse order of
            // saveFileName, with &amp; last, so that "&amp;lt;" ends as "&lt;". For example,
            // "a<b&c" is saved as "a&lt;b&amp;c" and read back as "a<b&c".
            return s.substring(start + 10, end).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
        } catch (IOException e) {
            return "";
        }
    }

    public boolean saveFileName(String fileName, String xmlName) {
        // & is escaped first so the & of the entities added next is not escaped again. A null name
        // is saved as empty.
        String value = (fileName == null ? "" : fileName).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Config><FileName>" + value + "</FileName></Config>\n";
        try {
            // The whole file is replaced, not appended to.
            FileOutputStream out = new FileOutputStream(new File(directory, xmlName));
            try {
                out.write(xml.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
