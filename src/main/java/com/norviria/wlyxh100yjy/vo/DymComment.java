/*
 * Pairs one circle post object with one comment object in public fields, with no accessors or
 * checks.
 */
package com.norviria.wlyxh100yjy.vo;

import java.io.Serializable;

public class DymComment implements Serializable{
	public CircleVo vo;
	public CircleCommVo commVo;
}
