// Stand-in for the game's ContextKey: a named, typed key for render data.
package net.minecraft.util.context;

import net.minecraft.resources.Identifier;

public record ContextKey<T>(Identifier name) {
}
