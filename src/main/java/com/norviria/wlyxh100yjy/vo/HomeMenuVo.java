package com.norviria.wlyxh100yjy.vo;

import java.io.Serializable;

/**
 * 首页菜单模块, as the server lists them for a child or a teacher.
 */
public class HomeMenuVo implements Serializable, Comparable<HomeMenuVo> {
	private String moduleCode;//模块编码, picks a local entry when the app knows it
	private String moduleName;//模块名称
	private String pic;//图标地址, for codes the app doesn't know
	private String url;//网页地址, for codes the app doesn't know
	/**
	 * Position on the home grid, smallest first. 0 until set.
	 */
	private int sort;

	/**
	 * Orders by sort, smallest first; equal sorts compare equal, so a stable sort keeps the
	 * server's order for them.
	 */
	@Override
	public int compareTo(HomeMenuVo another) {
		return Integer.compare(sort, another.getSort());
	}

	public String getModuleCode() {
		return moduleCode;
	}

	public void setModuleCode(String moduleCode) {
		this.moduleCode = moduleCode;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}
}
