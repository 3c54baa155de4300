package com.cyvolia.utrac.main.live.model;

import com.google.gson.annotations.SerializedName;

/**
 * One leg of a route, between two stops.
 */
public class Leg {

    @SerializedName("duration")
    private Duration duration;

    @SerializedName("duration_in_traffic")
    private DurationInTraffic durationInTraffic;

    public Duration getDuration() {
        return duration;
    }

    public DurationInTraffic getDurationInTraffic() {
        return durationInTraffic;
    }
}
