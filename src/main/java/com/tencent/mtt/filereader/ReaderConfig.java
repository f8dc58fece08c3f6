package com.tencent.mtt.filereader;

/**
 * Reader options fixed when a reader dialog is built.
 */
public class ReaderConfig {
	final boolean dialogMode;

	public ReaderConfig(boolean dialogMode) {
		this.dialogMode = dialogMode;
	}
}
