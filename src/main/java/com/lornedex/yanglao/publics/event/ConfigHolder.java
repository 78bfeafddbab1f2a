package com.lornedex.yanglao.publics.event;

import com.lornedex.yanglao.publics.model.Region;

public class ConfigHolder {
    public Region config;

    public ConfigHolder(Region config) {
        this.config = config;
    }
}
