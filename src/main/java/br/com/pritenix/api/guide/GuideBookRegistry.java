package br.com.pritenix.api.guide;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.resources.Identifier;

/**
 * Global list of guide sections, filled by content modules during setup and read by the guide
 * screen. Sections are kept ordered by sortOrder.
 */
public final class GuideBookRegistry {
    /**
     * Insertion-ordered, so the stable sort breaks sortOrder ties by first registration; replacing
     * an existing id keeps its original position.
     */
    private static final Map<Identifier, GuideBookSection> BY_ID = new LinkedHashMap<>();
    /**
     * Rebuilt whole on each registration and published through volatile, so sections can read it
     * without the lock.
     */
    private static volatile List<GuideBookSection> ordered = List.of();

    private GuideBookRegistry() {
    }

    /**
     * Registering a section whose id is already present replaces it in place, so running a content
     * module's registration twice leaves one copy of each section.
     */
    public static synchronized void registerSection(GuideBookSection section) {
        Objects.requireNonNull(section, "section");
        BY_ID.put(section.id(), section);
        // The sort is stable, so sections with equal sortOrder keep their registration order.
        ArrayList<GuideBookSection> values = new ArrayList<>(BY_ID.values());
        values.sort(Comparator.comparingInt(GuideBookSection::sortOrder));
        // A fresh immutable list is published each time, so a reader holding the previous one
        // never sees it change.
        ordered = List.copyOf(values);
    }

    /** Immutable view, lowest sortOrder first. */
    public static List<GuideBookSection> sections() {
        // Reads the last published list without taking the lock.
        return ordered;
    }
}
