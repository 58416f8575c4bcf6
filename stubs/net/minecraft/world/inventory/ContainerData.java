// Stand-in for the game's ContainerData: indexed int values a menu sends to its client copy (full ints here).
package net.minecraft.world.inventory;

public interface ContainerData {
    int get(int index);

    void set(int index, int value);

    int getCount();
}
