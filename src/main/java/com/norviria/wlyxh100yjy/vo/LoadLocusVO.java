package com.norviria.wlyxh100yjy.vo;

import java.io.Serializable;

/**
 * 历史轨迹的一个点, parsed from the "data" list of loadLocus. No code reads a field of it yet
 * (the list goes to HistoryRecoreAdapter as a whole), so it has none.
 */
public class LoadLocusVO implements Serializable {
}
