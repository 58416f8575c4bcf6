// Stand-in for the game's StructureTemplate: a template's size and the entities it holds (the stand-in's templates
// are blank placeholders with no blocks), transformed by rotation and mirror when placed.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.Vec3;

public class StructureTemplate {
    private final Vec3i size;
    private final List<EntityInfo> entities;

    public StructureTemplate(Vec3i size, List<EntityInfo> entities) {
        this.size = size;
        this.entities = List.copyOf(entities);
    }

    /** A block position mirrored, then turned about the pivot; rotations turn north toward east as Rotation does. */
    public static BlockPos transform(BlockPos pos, Mirror mirror, Rotation rotation, BlockPos pivot) {
        int x = mirror == Mirror.FRONT_BACK ? -pos.getX() : pos.getX();
        int z = mirror == Mirror.LEFT_RIGHT ? -pos.getZ() : pos.getZ();
        int dx = x - pivot.getX();
        int dz = z - pivot.getZ();
        return switch (rotation) {
            case NONE -> new BlockPos(x, pos.getY(), z);
            case CLOCKWISE_90 -> new BlockPos(pivot.getX() - dz, pos.getY(), pivot.getZ() + dx);
            case CLOCKWISE_180 -> new BlockPos(pivot.getX() - dx, pos.getY(), pivot.getZ() - dz);
            case COUNTERCLOCKWISE_90 -> new BlockPos(pivot.getX() + dz, pos.getY(), pivot.getZ() - dx);
        };
    }

    /** A point inside the template moved with the block that holds it. */
    private static Vec3 transform(Vec3 point, Mirror mirror, Rotation rotation) {
        BlockPos block = BlockPos.containing(point);
        double fx = point.x - block.getX();
        double fz = point.z - block.getZ();
        BlockPos moved = transform(block, mirror, rotation, BlockPos.ZERO);
        // Corner of the moved block that the block's own (0, 0) corner went to, and the turned offsets inside it.
        fx = mirror == Mirror.FRONT_BACK ? 1.0D - fx : fx;
        fz = mirror == Mirror.LEFT_RIGHT ? 1.0D - fz : fz;
        double[] inside = switch (rotation) {
            case NONE -> new double[] {fx, fz};
            case CLOCKWISE_90 -> new double[] {1.0D - fz, fx};
            case CLOCKWISE_180 -> new double[] {1.0D - fx, 1.0D - fz};
            case COUNTERCLOCKWISE_90 -> new double[] {fz, 1.0D - fx};
        };
        return new Vec3(moved.getX() + inside[0], point.y, moved.getZ() + inside[1]);
    }

    public BoundingBox getBoundingBox(StructurePlaceSettings settings, BlockPos position) {
        BlockPos far = new BlockPos(size.getX() - 1, size.getY() - 1, size.getZ() - 1);
        return BoundingBox.fromCorners(
                transform(BlockPos.ZERO, settings.getMirror(), settings.getRotation(), BlockPos.ZERO).offset(position),
                transform(far, settings.getMirror(), settings.getRotation(), BlockPos.ZERO).offset(position));
    }

    /** Adds the template's entities at their turned positions, facing turned with the template. */
    public void placeInWorld(ServerLevelAccessor level, BlockPos position, StructurePlaceSettings settings, RandomSource random) {
        for (EntityInfo info : entities) {
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(Identifier.parse(info.nbt().getStringOr("id", ""))).orElse(null);
            Entity entity = type == null ? null : type.create(level.getLevel(), EntitySpawnReason.STRUCTURE);
            if (entity != null) {
                Vec3 at = transform(info.pos(), settings.getMirror(), settings.getRotation()).add(position.getX(), position.getY(), position.getZ());
                entity.load(new TagValueInput(info.nbt()));
                // Yaw is set to 90 times the rotation's ordinal, 270 for COUNTERCLOCKWISE_90, and
                // pitch to 0, dropping the saved facing; the game turns and mirrors the entity's
                // own yaw and keeps its pitch.
                entity.snapTo(at.x, at.y, at.z, 90.0F * settings.getRotation().ordinal(), 0.0F);
                level.getLevel().addFreshEntity(entity);
            }
        }
    }

    public record EntityInfo(Vec3 pos, CompoundTag nbt) {
    }
}
