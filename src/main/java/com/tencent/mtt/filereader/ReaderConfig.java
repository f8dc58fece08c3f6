/*
 * Holds no options; the constructor ignores dialogMode and keeps nothing.
 */
package com.tencent.mtt.filereader;

/**
 * Reader options fixed when a reader dialog is built; FileReaderView builds one and reads none of them.
 */
public class ReaderConfig {
	public ReaderConfig(boolean dialogMode) {
	}
}
