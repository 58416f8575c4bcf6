// Stand-in for the game's ChatFormatting: the text colours this mod names, with their legacy codes.
package net.minecraft;

public enum ChatFormatting {
    DARK_AQUA('3'),
    DARK_PURPLE('5'),
    GRAY('7'),
    RED('c'),
    LIGHT_PURPLE('d');

    private final char code;

    ChatFormatting(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
