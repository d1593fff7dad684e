package com.garnovex.gnssparse;

/**
 * Receives what CGnssParseManage decodes from the receiver's data.
 */
public abstract class GnssOutputListener {
    public abstract void OnGnssLocationCallBack(GnssLocationData gnssLocationData);

    public abstract void OnGnssRefStationCallBack(GnssRefStationData gnssRefStationData);

    public abstract void OnGnssGnssSateInfoBack(GnssSateInfoList gnssSateInfoList);
}
