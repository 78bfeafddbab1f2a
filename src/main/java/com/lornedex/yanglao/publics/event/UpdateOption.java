package com.lornedex.yanglao.publics.event;

import com.lornedex.yanglao.publics.update.CheckUpdateService;

public class UpdateOption {
    public boolean enabled;
    public int mode;
    public CheckUpdateService.UpdateInfo info;

    public UpdateOption(boolean enabled, int mode) {
        this.enabled = enabled;
        this.mode = mode;
    }

    public UpdateOption(boolean enabled, int mode, CheckUpdateService.UpdateInfo info) {
        this.enabled = enabled;
        this.mode = mode;
        this.info = info;
    }
}
