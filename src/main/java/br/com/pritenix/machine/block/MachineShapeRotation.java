package br.com.pritenix.machine.block;

import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

final class MachineShapeRotation {
	static final VoxelShape FULL_BLOCK = Shapes.box(0, 0, 0, 1, 1, 1);

	private MachineShapeRotation() {
	}

	static Map<Direction, VoxelShape> horizontal(double[][] boxes) {
		// Joins stay unoptimized while the tree is built, and the result is optimized once at the
		// end.
		return horizontal(joinBoxes(boxes, 0, boxes.length).optimize());
	}

	static Map<Direction, VoxelShape> horizontal(VoxelShape north) {
		return Map.copyOf(Shapes.rotateHorizontal(north));
	}

	/**
	 * Joins the pixel boxes in [fromIndex, toIndex) by splitting the range in halves,
	 * so the union is built as a balanced tree instead of a long chain.
	 */
	private static VoxelShape joinBoxes(double[][] boxes, int fromIndex, int toIndex) {
		if (fromIndex >= toIndex)
			return Shapes.empty();
		if (toIndex - fromIndex == 1) {
			double[] box = boxes[fromIndex];
			if (box.length != 6)
				throw new IllegalArgumentException("Machine outline boxes require six coordinates");
			// Converts pixels to block units, so 14 becomes 0.875.
			return Shapes.box(box[0] / 16d, box[1] / 16d, box[2] / 16d, box[3] / 16d, box[4] / 16d, box[5] / 16d);
		}
		// The unsigned shift keeps the midpoint correct even if the index sum overflows int.
		int middle = (fromIndex + toIndex) >>> 1;
		return Shapes.joinUnoptimized(joinBoxes(boxes, fromIndex, middle), joinBoxes(boxes, middle, toIndex),
				BooleanOp.OR);
	}
}
