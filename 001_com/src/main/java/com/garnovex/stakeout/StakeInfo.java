/*
 * Plain record of a stakeout data type, name and flag, defaulting to null, empty, disabled.
 */
package com.garnovex.stakeout;

import com.garnovex.curvelib.eDataType;

public class StakeInfo
{
    public eDataType type;
    public String name;
    public boolean enabled;

    public StakeInfo()
    {
        type = eDataType.SCD_STAKEOUT_DATA_TYPE_NULL;
        name = "";
        enabled = false;
    }
}
