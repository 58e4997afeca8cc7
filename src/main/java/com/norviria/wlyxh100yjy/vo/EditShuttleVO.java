package com.norviria.wlyxh100yjy.vo;

import java.io.Serializable;

/**
 * Posted after a shuttle person is saved; id is 0 when one was added rather than edited.
 */
public class EditShuttleVO implements Serializable {
	private int id;//接送人id

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
