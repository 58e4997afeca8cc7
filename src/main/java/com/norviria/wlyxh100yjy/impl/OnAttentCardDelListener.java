package com.norviria.wlyxh100yjy.impl;

import com.norviria.wlyxh100yjy.vo.ShuttleVo;

/**
 * The user confirmed deleting a pick-up person of the attendance card.
 */
public interface OnAttentCardDelListener {

	void OnDelListener(ShuttleVo result);
}
