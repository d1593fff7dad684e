package com.garnovex.oda.south;

import com.garnovex.liboda.OdaDataBean;

import java.util.List;

/** What OdaDwgReader.read reports when its background read ends: always onCompleted, then the entities or the failure. */
public interface OnOdaReadListener {
    void onCompleted();

    void onSuccess(List<OdaDataBean> entities);

    void onFailure(String message);
}
