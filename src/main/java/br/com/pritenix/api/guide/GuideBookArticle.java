package br.com.pritenix.api.guide;

import java.util.List;
import java.util.Objects;

import net.minecraft.resources.Identifier;

/**
 * One guide article: its id, the translation key of its title, and one translation key per page
 * in reading order. An article with no pages is allowed and shows only its title.
 */
public record GuideBookArticle(Identifier id, String titleKey, List<String> pageKeys) {
    /**
     * The page list is copied, so later changes to the caller's list do not reach the article.
     */
    public GuideBookArticle {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(titleKey, "titleKey");
        // List.copyOf rejects nulls, so a null page list, or a null key inside it, throws
        // NullPointerException here.
        pageKeys = List.copyOf(pageKeys);
    }
}
