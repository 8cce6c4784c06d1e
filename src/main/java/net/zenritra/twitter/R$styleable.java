package net.zenritra.twitter;

public final class R$styleable {
	/**
	 * These are attribute id arrays. Any index into them refers to the order listed here, so
	 * entries must not be reordered.
	 */
	public static final int[] attrIds = new int[] {
			0x010100f2, 0x7f04007c, 0x7f04007d, 0x7f040240, 0x7f040241, 0x7f04029e,
			0x7f04030f, 0x7f040311
	};
	public static final int[] extraAttrIds = new int[] {
			0x7f0401cc, 0x7f0402f7
	};
}
