/*
 * Sorts HomeMenuVo modules by their sort value and checks that modules with equal values keep the
 * order they came in.
 */
package com.norviria.wlyxh100yjy.vo;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeMenuVoTest {

	private static HomeMenuVo module(String code, int sort) {
		HomeMenuVo vo = new HomeMenuVo();
		vo.setModuleCode(code);
		vo.setSort(sort);
		return vo;
	}

	@Test
	public void sortsBySortKeepingServerOrderForTies() {
		List<HomeMenuVo> modules = new ArrayList<HomeMenuVo>();
		modules.add(module("czq", 3));
		modules.add(module("xxtz", 1));
		modules.add(module("bjq", 2));
		modules.add(module("mzsp", 1));
		// Collections.sort is stable: xxtz and mzsp, both 1, stay in input order ahead of bjq (2)
		// and czq (3).
		Collections.sort(modules);
		List<String> codes = new ArrayList<String>();
		for (HomeMenuVo vo : modules) {
			codes.add(vo.getModuleCode());
		}
		assertEquals("[xxtz, mzsp, bjq, czq]", codes.toString());
	}
}
