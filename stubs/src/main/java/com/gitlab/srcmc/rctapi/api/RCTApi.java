// Stand-in for RCT (plain stand-in): com.gitlab.srcmc.rctapi.api.RCTApi.
package com.gitlab.srcmc.rctapi.api;

import com.gitlab.srcmc.rctmod.api.RCTMod;

import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

public final class RCTApi {
    private static final RCTApi INSTANCE = new RCTApi();

    public static Stream<Map.Entry<String, RCTApi>> getInstances() { return Stream.of(Map.entry("rctmod", INSTANCE)); }

    public TrainerRegistry getTrainerRegistry() { return new TrainerRegistry(); }

    public static final class TrainerRegistry {
        public Set<String> getIds() { return RCTMod.getInstance().getTrainerManager().trainers.keySet(); }
    }
}
