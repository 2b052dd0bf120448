package com.obsatro.lbs.sdk.traffic;

/**
 * Optional query parameters of a traffic incidents request; toString gives them as "&name=value"
 * pairs to append after the key.
 */
public class TrafficParameters {
    private final String language;
    private final String projection;
    private final boolean sendDescription;

    public TrafficParameters(String language, String projection, boolean sendDescription) {
        this.language = language;
        this.projection = projection;
        this.sendDescription = sendDescription;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (language != null) {
            sb.append("&language=").append(language);
        }
        if (projection != null) {
            sb.append("&projection=").append(projection);
        }
        sb.append("&expandCluster=").append(sendDescription);
        return sb.toString();
    }
}
