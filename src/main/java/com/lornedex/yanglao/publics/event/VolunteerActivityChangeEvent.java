/*
 * Has the same fields as ActivityChangeEvent but for volunteer activities. Because it is a
 * separate type, EventBus delivers it only to subscribers of this type.
 */
package com.lornedex.yanglao.publics.event;

public class VolunteerActivityChangeEvent {
    public String activityId;
    public boolean joined;
    public int appraisalCount;
    public int praiseCount;

    public VolunteerActivityChangeEvent(String activityId, boolean joined, int appraisalCount, int praiseCount) {
        this.activityId = activityId;
        this.joined = joined;
        this.appraisalCount = appraisalCount;
        this.praiseCount = praiseCount;
    }
}
