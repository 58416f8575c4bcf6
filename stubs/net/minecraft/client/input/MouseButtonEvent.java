// Stand-in for the game's MouseButtonEvent: a press of button (0 left, 1 right, 2 middle) at GUI coordinates.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {
}
