/*
 * Holds the app-wide UI state as public static fields that any code can read or change: the main
 * working mode, the pending surface-edit command, whether point collection is running and its
 * collect type, and the selected surface and point indices. Each field starts with a default: the
 * original menu, no edit command, no collection running, and -1 for both indices.
 */
package com.garnovex.basiccommon;

public class UIStatePar {

    public enum main_status {
        main_original, // 原始选项菜单
        main_new_surface, // 新建点面
        main_edit_surface, // 编辑点面
        main_search_surface, // 查询或者编辑点面
        main_measurement, // 测量
        main_survey_surface,
        main_PointStakeout, // 点放样
        main_LineStakeout, // 线放样
        main_CurveStakeout, // 曲线放样
        main_RoadStakeout, // 线路扫平
        main_EPLineSurvey, // 电力线测量
        main_EPLineStake, // 电力线放样
        main_farming, // 农田
        main_new_detail_line, // 新建地物特征线
        main_edit_detail_line
    }

    public static main_status mainStatus = main_status.main_original;


    public enum edit_surface_command {
        edit_surface_none, // 默认没有进行查询、插入、移动、删除等操作
        edit_surface_move,  // 移动面
        edit_surface_pre_insert,
        edit_surface_aft_insert,
        edit_surface_del
    }

    public static edit_surface_command editSurfaceCommand = edit_surface_command.edit_surface_none;


    public enum collect_status {
        collect_none, // 未进行采集或者采集结束
        collect_running // 正在采集
    }

    public static collect_status collectStatus = collect_status.collect_none;
    public static ControlDataSourceGlobalUtil.collect_type collectType = ControlDataSourceGlobalUtil.collect_type.collect_type_immediately;
    public static int surfaceIndex = -1;
    public static int pointIndex = -1;

    public static boolean autoCollect = true;

    /**
     * Starts as collect_type_none, apart from collectType, which starts as
     * collect_type_immediately.
     */
    public static ControlDataSourceGlobalUtil.collect_type pendingCollectType = ControlDataSourceGlobalUtil.collect_type.collect_type_none;

}
