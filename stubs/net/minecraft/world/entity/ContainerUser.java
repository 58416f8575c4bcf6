// Stand-in for the game's ContainerUser: an entity that can have a container open.
package net.minecraft.world.entity;

public interface ContainerUser {
    LivingEntity getLivingEntity();

    double getContainerInteractionRange();
}
