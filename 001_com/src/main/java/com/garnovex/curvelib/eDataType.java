package com.garnovex.curvelib;

/** Kind of stake data loaded: none, a point file, a line file or a road (curve) file. */
public enum eDataType {
    SCD_STAKEOUT_DATA_TYPE_NULL,
    SCD_STAKEOUT_DATA_TYPE_POINT,
    SCD_STAKEOUT_DATA_TYPE_LINE,
    SCD_STAKEOUT_DATA_TYPE_CURVE
}
