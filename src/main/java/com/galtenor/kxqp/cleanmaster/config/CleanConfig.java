package com.galtenor.kxqp.cleanmaster.config;

import com.galtenor.kxqp.cleanmaster.data.CleanManager;

/** The WeChat clean's settings: where it was entered from (2: the user centre), and its ad state. */
public class CleanConfig {

    private static final CleanConfig INSTANCE = new CleanConfig();

    public static CleanConfig getInstance() {
        return INSTANCE;
    }

    public void setEntrance(int entrance) {
        CleanManager.getInstance().setSource(entrance);
    }

    /** The clean shows no ads in this build. */
    public int getAdState() {
        return 0;
    }
}
