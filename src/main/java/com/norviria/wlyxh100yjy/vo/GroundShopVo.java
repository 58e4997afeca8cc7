package com.norviria.wlyxh100yjy.vo;

import java.io.Serializable;

/**
 * 广场商店的一行. The rows show their layout as defined and bind no data, so it has no fields.
 */
public class GroundShopVo implements Serializable {
}
