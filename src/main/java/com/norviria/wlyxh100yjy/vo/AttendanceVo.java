package com.norviria.wlyxh100yjy.vo;

import java.io.Serializable;

/**
 * 考勤记录, parsed from the "data" list of the attendance request. No code reads a field of it
 * yet (the list goes to ShuttleAdapter as a whole), so it has none.
 */
public class AttendanceVo implements Serializable {
}
