/*
 * Per-frame snapshot filled by the altar renderer's extract step and read by its submit step;
 * sources holds positions relative to the altar block.
 */
package br.com.pritenix.client.ritual;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.world.phys.Vec3;

public final class RitualAltarRenderState extends BlockEntityRenderState {
    public final List<Vec3> sources = new ArrayList<>();
    public boolean channeling;
    public boolean paused;
    public float progress;
    public float time;
    public float completionPulse;
}
