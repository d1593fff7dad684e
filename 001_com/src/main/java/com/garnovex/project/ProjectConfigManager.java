/*
 * Holds one ProjectConfig for the current project, read from and written to ProjectConfig.xml in
 * the project's config folder with XStream. load replaces the held config. When the file is
 * missing or cannot be read, a default config is created and written at once, so getConfig returns
 * null only before load has run.
 */
package com.garnovex.project;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ProjectConfigManager {
    private static XStream xstream;

    private static volatile ProjectConfigManager instance;

    private ProjectConfig config;

    /**
     * Fields are written to XML under their own names, so renaming a field changes the file
     * format.
     */
    public static class ProjectConfig {
        // 字段名即为XML中的节点名
        @SuppressWarnings("FieldCanBeLocal")
        private String a = "";
        @SuppressWarnings("FieldCanBeLocal")
        private int b = -10;
        // 精度
        private int c = 2;

        /**
         * A new config starts with precision 2.
         */
        public int getPrecision() {
            return c;
        }

        public void setPrecision(int precision) {
            this.c = precision;
        }
    }

    /**
     * Double-checked locking on the volatile instance: xstream is set up inside the lock before
     * instance is assigned, so a caller that sees the instance also sees the configured xstream.
     */
    public static ProjectConfigManager getInstance() {
        if (instance == null) {
            synchronized (ProjectConfigManager.class) {
                if (instance == null) {
                    xstream = new XStream();
                    // NONE clears every permission first. After that only null, primitives,
                    // ProjectConfig and String are allowed, so XML that names any other type is
                    // rejected when read.
                    xstream.addPermission(NoTypePermission.NONE);
                    xstream.addPermission(NullPermission.NULL);
                    xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
                    xstream.allowTypes(new Class[]{ProjectConfig.class, String.class});
                    // The root element is named ProjectConfig rather than the full class name.
                    xstream.alias("ProjectConfig", ProjectConfig.class);
                    xstream.autodetectAnnotations(true);
                    instance = new ProjectConfigManager();
                }
            }
        }
        return instance;
    }

    private void loadConfig(String filePath, String fileName) {
        // Cleared first so a failed read falls through to the default below instead of keeping the
        // previous config.
        this.config = null;
        try {
            File file = new File(filePath, fileName);
            if (file.exists()) {
                try (FileInputStream fis = new FileInputStream(file)) {
                    this.config = (ProjectConfig) xstream.fromXML(fis);
                }
            }
        }
        catch (Exception e) {
            // Any failure is only printed, including a root of another type that fails the cast.
            e.printStackTrace();
        }
        if (this.config == null) {
            this.config = new ProjectConfig();
            save();
        }
    }

    private void saveConfig(String filePath, String fileName) {
        try {
            File file = new File(filePath, fileName);
            try (FileOutputStream fos = new FileOutputStream(file)) {
                xstream.toXML(this.config, fos);
            }
        }
        catch (IOException e) {
            // On a write failure the in-memory config is kept and the error is only printed.
            e.printStackTrace();
        }
    }

    public void load() {
        String projectPath = ProjectManager.getInstance().getProjectConfigPath();
        String fileName = "ProjectConfig.xml";
        loadConfig(projectPath, fileName);
    }

    public void save() {
        String projectPath = ProjectManager.getInstance().getProjectConfigPath();
        String fileName = "ProjectConfig.xml";
        saveConfig(projectPath, fileName);
    }

    public ProjectConfig getConfig() {
        return this.config;
    }
}
