package com.garnovex.southgnssserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the serial device files for the serial link's picker. The kernel names each tty driver
 * in /proc/tty/drivers ("name  /dev/prefix  major  minors  type"); the device files of the
 * drivers whose type is "serial" are those in /dev whose path starts with the prefix.
 */
public class SerialPortFinder {

    /** Full paths, e.g. "/dev/ttyS0"; empty when the drivers list cannot be read. */
    public String[] getAllDevicesPath() {
        List<String> paths = new ArrayList<String>();
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/tty/drivers"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.trim().split("\\s+");
                if (fields.length < 5 || !fields[fields.length - 1].equals("serial"))
                    continue;
                File prefix = new File(fields[1]);
                File[] files = prefix.getParentFile() == null ? null : prefix.getParentFile().listFiles();
                if (files == null)
                    continue;
                for (File file : files) {
                    if (file.getAbsolutePath().startsWith(prefix.getAbsolutePath()) && !paths.contains(file.getAbsolutePath()))
                        paths.add(file.getAbsolutePath());
                }
            }
        } catch (IOException e) {
            // No drivers list: no serial devices.
        }
        return paths.toArray(new String[0]);
    }
}
