package br.com.pritenix.api.guide;

import java.util.List;
import java.util.Objects;

import net.minecraft.resources.Identifier;

/**
 * One guide section: its id, the translation key of its title, its place among the sections
 * (lower sortOrder comes first), an ARGB accent colour such as 0xFF49D2A0, and its articles in
 * display order.
 */
public record GuideBookSection(
        Identifier id,
        String titleKey,
        int sortOrder,
        int color,
        List<GuideBookArticle> articles) {
    /**
     * The article list is copied, so later changes to the caller's list do not reach the section.
     */
    public GuideBookSection {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(titleKey, "titleKey");
        // List.copyOf throws on a null list or a null article, so every section holds a non-null,
        // unmodifiable article list.
        articles = List.copyOf(articles);
    }
}
