/*
 * Parses a source table into a list of mount points, and each parse call replaces the previous
 * list. Valid indexes for getStreamDetails run from 0 to getSize() minus 1.
 */
package com.garnovex.network;

import java.util.ArrayList;
import java.util.List;

/**
 * The NTRIP source table a caster sends: one "STR;mountpoint;..." line per stream.
 */
public class SourecTableManage {

    public static class StreamDetails {
        public String strMountpoint = "";
    }

    private final List<StreamDetails> mStreams = new ArrayList<StreamDetails>();

    public void parse(String strTable) {
        mStreams.clear();
        for (String line : strTable.split("\r?\n")) {
            String[] fields = line.trim().split(";");
            // Only STR lines with a second field count, so "STR;RTCM3;..." adds the mount point
            // RTCM3, while CAS, NET and ENDSOURCETABLE lines are skipped.
            if (fields.length > 1 && fields[0].equals("STR")) {
                StreamDetails details = new StreamDetails();
                details.strMountpoint = fields[1];
                mStreams.add(details);
            }
        }
    }

    public int getSize() {
        return mStreams.size();
    }

    public StreamDetails getStreamDetails(int nIndex) {
        return mStreams.get(nIndex);
    }
}
