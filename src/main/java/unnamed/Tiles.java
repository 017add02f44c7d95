/*
 * Binds each of thirteen constants to one drawable resource id, fixed at construction and read
 * through getDrawableId; declaration order fixes each constant's ordinal, so moving a constant
 * changes its position.
 */
package unnamed;

import br.com.wallfree.R;

/**
 * The thirteen tiles of the grid, in the order of the BlocoA and BlocoB lists.
 */
public enum Tiles
{
	I00(R.drawable.ic_00),
	I11(R.drawable.ic_11),
	I12(R.drawable.ic_12),
	I13(R.drawable.ic_13),
	I14(R.drawable.ic_14),
	I21(R.drawable.ic_21),
	I22(R.drawable.ic_22),
	I23(R.drawable.ic_23),
	I24(R.drawable.ic_24),
	I31(R.drawable.ic_31),
	I32(R.drawable.ic_32),
	I33(R.drawable.ic_33),
	I34(R.drawable.ic_34);

	private final int drawableId;

	Tiles(int drawableId) {
		this.drawableId = drawableId;
	}

	public int getDrawableId()
	{
		return drawableId;
	}
}
