/*
 * Holds the single shared state of the opened coordinate-system file on top of CoordSystemConfig,
 * tracking whether it is opened, verified and active. openProject loads a file and marks it
 * verified at once when it is unencrypted. Encrypted files stay unverified until validate passes
 * both the machine check and the password check. setActive(true) refreshes nearestDistance from
 * the loaded parameters.
 */
package com.garnovex.project;

import com.garnovex.coordtransform.CoordSystemConfig;
import com.garnovex.coordtransform.CoordinateSystemParameter2;
import com.garnovex.coordtransform.ProjectType;

/**
 * @brief 存储工程状态和坐标转换相关的设置
 */
public class ProjectState extends CoordSystemConfig {
    private static ProjectState instance;
    private boolean active;
    private boolean opened;
    private boolean verified;

    private String currentPath;

    // 最近点的距离
    private double nearestDistance = 10000000000.0;

    public ProjectState() {
        this.active = false;
        this.opened = false;
        this.verified = false;

        this.currentPath = "";
    }

    public static ProjectState getInstance() {
        if (instance == null) {
            instance = new ProjectState();
        }
        return instance;
    }

    /**
     * 验证当前的状态是否有效
     */
    public int validate(String path, String pwd) {
        if (!isEncrypted()) {
            return 0;
        }

        if (!verifyMachine(path)) {
            return 1;
        }

        if (!checkPassword(pwd)) {
            reset();
            opened = false;
            verified = false;
            currentPath = "";
            return 2;
        }
        verified = true;
        return 0;
    }

    public void setActive(boolean active) {
        this.active = active;
        if (active) {
            // Turning active on recomputes nearestDistance as the central meridian of the current
            // parameters (1e10 without a projection); AddPointDialog checks longitudes against it.
            nearestDistance = getCentralMeridian();
        }
    }

    @Override
    public void reset() {
        opened = false;
        verified = false;
        currentPath = "";
        super.reset();
    }

    /**
     * 打开一个坐标系
     */
    public boolean openProject(String path) {
        // 正在打开的坐标系文件和当前的坐标系文件为同一个文件不用再打开
        if (this.opened && path.compareTo(currentPath) == 0) {
            return true;
        }

        // Flags are cleared before loading so a failed load leaves nothing marked opened or
        // verified.
        active = false;
        opened = false;
        verified = false;
        boolean success = load(path);
        if (success) {
            opened = true;
            // Encrypted files stay unverified here; only validate sets verified for them.
            if (!isEncrypted()) {
                verified = true;
                CoordinateSystemParameter2 scp = getCoordinateSystemParameter();
                // 投影类型无效时重置为PT_NULL
                try {
                    // fromValue throws IllegalArgumentException for an unknown value, and that
                    // value is replaced by PT_NULL and written back.
                    ProjectType.fromValue(scp.getProjectType().getValue());
                }
                catch (IllegalArgumentException e) {
                    scp.setProjectType(ProjectType.PT_NULL);
                    setCoordinateParameter(scp);
                }
            }
            currentPath = path;
        }
        else {
            // On failure the state stays inactive and nearestDistance is left as it was.
            setActive(false);
            currentPath = "";
        }
        return success;
    }

    /**
     * 重新打开当前打开的坐标系
     */
    public boolean reopenProject() {
        // Only an opened, unencrypted file is reloaded from currentPath, with the flags untouched;
        // in every other case this returns false.
        if (isOpened() && !isEncrypted()) {
            return load(currentPath);
        }
        return false;
    }

    public boolean isVerified() {
        return verified;
    }

    public boolean isOpened() {
        return opened;
    }

    public boolean isActive() {
        return active;
    }

    public double getNearestDistance() {
        return nearestDistance;
    }
}
