// Stand-in for the game's CollisionContext: who is asking for a shape (nobody, for the stand-in's own queries).
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    static CollisionContext empty() {
        return Empty.INSTANCE;
    }

    enum Empty implements CollisionContext {
        INSTANCE
    }
}
