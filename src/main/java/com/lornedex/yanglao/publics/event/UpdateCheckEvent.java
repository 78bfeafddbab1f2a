/*
 * Reports an update-check result, with a background flag and, when given, a
 * CheckUpdateService.UpdateInfo. The two-argument constructor leaves info null, so readers must
 * check for null.
 */
package com.lornedex.yanglao.publics.event;

import com.lornedex.yanglao.publics.update.CheckUpdateService;

public class UpdateCheckEvent {
    public boolean background;
    public int result;
    public CheckUpdateService.UpdateInfo info;

    public UpdateCheckEvent(boolean background, int result) {
        this.background = background;
        this.result = result;
    }

    public UpdateCheckEvent(boolean background, int result, CheckUpdateService.UpdateInfo info) {
        this.background = background;
        this.result = result;
        this.info = info;
    }
}
