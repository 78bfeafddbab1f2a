package com.lornedex.yanglao.publics.event;

import com.lornedex.yanglao.publics.model.Region;

public class ConfigHolder {
    public Region.Config config;

    public ConfigHolder(Region.Config config) {
        this.config = config;
    }
}
