/*
 * An immutable record of one expansion file; all three fields are fixed at construction.
 */
package com.pelbefen.niko.play;

/**
 * An expansion (OBB) file the app needs: main or patch, its version and its size in bytes.
 */
class ExpansionFile {
	final boolean isMain;
	final int fileVersion;
	final long fileSize;
	
	ExpansionFile(boolean isMain, int fileVersion, long fileSize) {
		this.isMain = isMain;
		this.fileVersion = fileVersion;
		this.fileSize = fileSize;
	}
}
