package com.garnovex.curvelib;

/** Road stake target: follow the centre line (road) or a fixed chainage and offset (point). */
public enum eStakeMode {
    SCD_STAKE_OUT_TYPE_ROAD,
    SCD_STAKE_OUT_TYPE_POINT
}
