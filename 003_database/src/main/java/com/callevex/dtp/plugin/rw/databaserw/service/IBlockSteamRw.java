package com.callevex.dtp.plugin.rw.databaserw.service;

import com.callevex.dtp.plugin.reader.databasereader.service.AbstractBlockWriteStreamWriter;
import com.callevex.dtp.plugin.writer.databaseWriter.service.IBlockStreamReader;

/**
 * 读写同一数据流：读取器写入，写入器读取
 */
public interface IBlockSteamRw extends AbstractBlockWriteStreamWriter, IBlockStreamReader {
}
