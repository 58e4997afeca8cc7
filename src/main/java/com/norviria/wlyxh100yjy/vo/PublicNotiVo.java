package com.norviria.wlyxh100yjy.vo;

import java.io.Serializable;

/**
 * Posted after a notice is published; receivers only test its type and reload, so it carries
 * nothing.
 */
public class PublicNotiVo implements Serializable {
}
