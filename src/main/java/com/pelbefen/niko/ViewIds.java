/*
 * A fixed id lets the root layout be found again with findViewById.
 */
package com.pelbefen.niko;

/**
 * Ids of the views NikoActivity builds in code.
 */
class ViewIds {
	static final int mainLayout = 0x00fa0001;
}
