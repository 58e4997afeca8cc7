package com.norviria.wlyxh100yjy.view;

/**
 * The menu that a SwipeMenuCreator fills. No screen builds one, so it has no items yet.
 */
public class SwipeMenu {
}
