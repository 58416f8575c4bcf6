// Stand-in for the game's EntityDataSerializers: the value kinds this mod's entities sync.
package net.minecraft.network.syncher;

import net.minecraft.network.codec.ByteBufCodecs;

public final class EntityDataSerializers {
    public static final EntityDataSerializer<Boolean> BOOLEAN = new EntityDataSerializer<>(ByteBufCodecs.BOOL);
    public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<>(ByteBufCodecs.VAR_INT);
    public static final EntityDataSerializer<Long> LONG = new EntityDataSerializer<>(ByteBufCodecs.VAR_LONG);
    public static final EntityDataSerializer<Float> FLOAT = new EntityDataSerializer<>(ByteBufCodecs.FLOAT);

    private EntityDataSerializers() {
    }
}
