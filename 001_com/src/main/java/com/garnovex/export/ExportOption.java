/*
 * Describes one export format: its type code, display name, extension and related settings.
 */
package com.garnovex.export;

public class ExportOption {
    public int type = -1; // 输出格式
    public boolean enabled = false;
    public String name = ""; // 显示名称
    public String extension = ""; // 扩展名
    public String header = "";
    public int scale = 1;
    public int mode = 0;
}
