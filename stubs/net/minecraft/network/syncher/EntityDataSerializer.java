// Stand-in for the game's EntityDataSerializer: how one kind of synced entity value is written.
package net.minecraft.network.syncher;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public record EntityDataSerializer<T>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
}
