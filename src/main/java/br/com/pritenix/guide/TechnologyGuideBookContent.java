/*
 * Registers four technology sections with the guide-book registry, each built only from
 * translation keys that share one prefix. register gives each section an id, a title key, a number
 * that rises from 1000 to 1300 in steps of 100, a packed hex value and its articles. article then
 * derives each article's title key and page keys from its path and page count. Sections and
 * articles get their ids from the same path through id.
 */
package br.com.pritenix.guide;

import br.com.pritenix.api.guide.GuideBookArticle;
import br.com.pritenix.api.guide.GuideBookRegistry;
import br.com.pritenix.api.guide.GuideBookSection;
import br.com.pritenix.machine.TechnologyContentIds;

import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.resources.Identifier;

public final class TechnologyGuideBookContent {
    /**
     * Every section, title and page key built here starts with this prefix, so changing it changes
     * every key the guide looks up.
     */
    private static final String PREFIX = "guide.arcane_realms.technology.";

    private TechnologyGuideBookContent() {
    }

    public static void register() {
        GuideBookRegistry.registerSection(new GuideBookSection(
                id("technology_basics"),
                PREFIX + "section.basics",
                1000,
                0xFF49D2A0,
                List.of(
                        article("overview", 2),
                        article("getting_started", 3),
                        article("energy_sides", 2))));
        GuideBookRegistry.registerSection(new GuideBookSection(
                id("technology_machines"),
                PREFIX + "section.machines",
                1100,
                0xFFFFA24A,
                List.of(
                        article("crusher", 3),
                        article("arcane_furnace", 3),
                        article("energy_battery", 3),
                        article("energizer", 4),
                        article("crystal_growth_chamber", 3))));
        GuideBookRegistry.registerSection(new GuideBookSection(
                id("technology_automation"),
                PREFIX + "section.automation",
                1200,
                0xFF5FC9FF,
                List.of(
                        article("modules", 3),
                        article("specializations", 4),
                        article("arcane_current", 4))));
        GuideBookRegistry.registerSection(new GuideBookSection(
                id("technology_reference"),
                PREFIX + "section.reference",
                1300,
                0xFFC58CFF,
                List.of(
                        article("mana_drill", 4),
                        article("machine_recipes", 6),
                        article("module_recipes", 3),
                        article("processing_recipes", 4))));
    }

    /**
     * Page keys are numbered from 1 through pages inclusive. For example, article("overview", 2)
     * gives the title key PREFIX + "article.overview.title" and the page keys ending in "page_1"
     * and "page_2". A pages value below 1 gives an empty page list.
     */
    private static GuideBookArticle article(String path, int pages) {
        return new GuideBookArticle(
                id(path),
                PREFIX + "article." + path + ".title",
                IntStream.rangeClosed(1, pages)
                        .mapToObj(page -> PREFIX + "article." + path + ".page_" + page)
                        .toList());
    }

    /**
     * Section ids and article ids are both made here from a bare path. Two entries with the same
     * path therefore get the same id.
     */
    private static Identifier id(String path) {
        return TechnologyContentIds.id(path);
    }
}
