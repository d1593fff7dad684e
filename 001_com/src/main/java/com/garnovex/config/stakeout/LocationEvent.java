package com.garnovex.config.stakeout;

/**
 * A stakeout fix as the main screen posts it on the EventBus and the stakeout dialog shows it:
 * direction and distance to the target, the north and east offsets, heading and speed, each
 * already formatted.
 */
public class LocationEvent {
    private final String direction;
    private final String distance;
    private final String northOffset;
    private final String eastOffset;
    private final String heading;
    private final String speed;

    public LocationEvent(String direction, String distance, String northOffset, String eastOffset, String heading, String speed) {
        this.direction = direction;
        this.distance = distance;
        this.northOffset = northOffset;
        this.eastOffset = eastOffset;
        this.heading = heading;
        this.speed = speed;
    }

    public String getDirection() {
        return direction;
    }

    public String getDistance() {
        return distance;
    }

    public String getNorthOffset() {
        return northOffset;
    }

    public String getEastOffset() {
        return eastOffset;
    }

    public String getHeading() {
        return heading;
    }

    public String getSpeed() {
        return speed;
    }
}
