// Stand-in for the game's GoalSelector: runs a mob's goals by priority. Each tick it stops the running goals that
// may not go on, starts the goals that may run and whose flags are free or held by an interruptable goal of lower
// priority (stopping that one), then ticks the running goals.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.List;

public class GoalSelector {
    private final List<Entry> entries = new ArrayList<>();

    public void addGoal(int priority, Goal goal) {
        entries.add(new Entry(priority, goal));
        entries.sort((first, second) -> Integer.compare(first.priority, second.priority));
    }

    public void tick() {
        for (Entry entry : entries) {
            if (entry.running && !entry.goal.canContinueToUse()) {
                entry.running = false;
                entry.goal.stop();
            }
        }
        for (Entry entry : entries) {
            if (!entry.running && flagsAvailableTo(entry) && entry.goal.canUse()) {
                for (Entry other : entries) {
                    if (other.running && shareFlags(entry, other)) {
                        other.running = false;
                        other.goal.stop();
                    }
                }
                entry.running = true;
                entry.goal.start();
            }
        }
        // The game ticks goals every other tick unless they require every tick; this stub ticks
        // every running goal each tick.
        for (Entry entry : entries) {
            if (entry.running) {
                entry.goal.tick();
            }
        }
    }

    private boolean flagsAvailableTo(Entry candidate) {
        for (Entry other : entries) {
            if (other.running && shareFlags(candidate, other)
                    && (other.priority <= candidate.priority || !other.goal.isInterruptable())) {
                return false;
            }
        }
        return true;
    }

    private static boolean shareFlags(Entry first, Entry second) {
        for (Goal.Flag flag : first.goal.getFlags()) {
            if (second.goal.getFlags().contains(flag)) {
                return true;
            }
        }
        return false;
    }

    private static final class Entry {
        private final int priority;
        private final Goal goal;
        private boolean running;

        private Entry(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }
}
