/*
 * Wraps one Region. ElderOrgListFragment reads its id and name as the new area.
 */
package com.lornedex.yanglao.publics.event;

import com.lornedex.yanglao.publics.model.Region;

public class OrgSelectEvent {
    public Region org;

    public OrgSelectEvent(Region org) {
        this.org = org;
    }
}
