package br.com.pritenix.guide;

import static org.junit.jupiter.api.Assertions.assertEquals;

import br.com.pritenix.api.guide.GuideBookRegistry;
import br.com.pritenix.api.guide.GuideBookSection;
import java.util.List;
import org.junit.jupiter.api.Test;
import standin.StandInHost;

class TechnologyGuideBookContentTest {
    @Test
    void theStartRegistersTheTechnologySectionsAndTheirArticles() {
        StandInHost.boot();
        List<GuideBookSection> technology = GuideBookRegistry.sections().stream()
                .filter(section -> section.id().getPath().startsWith("technology_"))
                .toList();
        assertEquals(4, technology.size());
        assertEquals(15, technology.stream().mapToInt(section -> section.articles().size()).sum());
        // Only the second technology section's first article has its third page under the crusher
        // page_3 key, so both section order and article order are checked here.
        assertEquals("guide.arcane_realms.technology.article.crusher.page_3",
                technology.get(1).articles().get(0).pageKeys().get(2));
    }
}
