/*
 * Holder of one K-line history reply: the symbol, a status code and the bars as KLineEntity
 * objects.
 */
package com.alpha.exmt.dao.kline;

import com.github.fujianlian.klinechart.KLineEntity;

import java.util.List;

/**
 * K-line history reply of the history socket: the symbol, a code (0 = success) and the bars, newest first.
 */
public class KLineListDao {
    public String symbol;
    public int code;
    public List<KLineEntity> list;
}
