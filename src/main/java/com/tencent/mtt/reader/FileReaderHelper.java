package com.tencent.mtt.reader;

/**
 * The reader slot MiniQbController keeps; the reader itself is com.tencent.mtt.filereader.
 */
public class FileReaderHelper {
}
