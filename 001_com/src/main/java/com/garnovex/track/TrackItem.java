/*
 * Plain record for one listed track: its kind, file name in the track folder, visibility, and
 * loaded line and remarks.
 */
package com.garnovex.track;

import com.garnovex.draw.DrawLine;
import com.garnovex.southcxxlib.utility.TrackRemarkNode;

import java.util.List;

/*
  * 轨迹项
 *
 */
public class TrackItem {
    public int kind = -1;
    public String fileName = "";
    public boolean visible = false;
    public DrawLine line = null;

    public List<TrackRemarkNode> remarks = null;
}
