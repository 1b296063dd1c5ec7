// Stand-in for RCT (plain stand-in): com.gitlab.srcmc.rctmod.api.RCTMod.
package com.gitlab.srcmc.rctmod.api;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Reached only by reflection (RctBridge); the nested types carry just the getters it calls. */
public final class RCTMod {
    private static final RCTMod INSTANCE = new RCTMod();
    private final TrainerManager trainerManager = new TrainerManager();

    public static RCTMod getInstance() { return INSTANCE; }

    public TrainerManager getTrainerManager() { return trainerManager; }

    /** Trainers by id, filled by the host or a test; RCTApi's trainer registry lists the same ids. */
    public static final class TrainerManager {
        public final Map<String, TrainerData> trainers = new LinkedHashMap<>();

        public TrainerData getData(String id) { return trainers.get(id); }
    }

    public record TrainerType(String id) {}

    public static final class TrainerData {
        private final TrainerType type;
        private final float spawnWeightFactor;
        private final Team team;

        public TrainerData(String typeId, float spawnWeightFactor, List<Member> team) {
            this.type = new TrainerType(typeId);
            this.spawnWeightFactor = spawnWeightFactor;
            this.team = new Team(team);
        }

        public TrainerType getType() { return type; }
        public float getSpawnWeightFactor() { return spawnWeightFactor; }
        public Team getTrainerTeam() { return team; }
    }

    public static final class Team {
        private final List<Member> members;

        Team(List<Member> members) { this.members = members; }

        public List<Member> getTeam() { return members; }
    }

    public static final class Member {
        private final String species;
        private final int level;
        private final boolean shiny;

        public Member(String species, int level, boolean shiny) {
            this.species = species;
            this.level = level;
            this.shiny = shiny;
        }

        public String getSpecies() { return species; }
        public int getLevel() { return level; }
        public boolean isShiny() { return shiny; }
    }
}
