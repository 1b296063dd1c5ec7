package com.talvozo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Uses the same mod id and logger name as TalvoZo; init only logs.
 */
public final class TalvoZoCommon {
    public static final String MOD_ID = "cobblemon_routes";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    private TalvoZoCommon() {}

    public static void init() {
        LOGGER.info("[Cobblemon Routes] common init.");
    }
}
