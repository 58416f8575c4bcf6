// Stand-in for the game's CharacterEvent: one typed character, sent to the focused text field.
package net.minecraft.client.input;

public record CharacterEvent(int codepoint) {
}
