package com.norviria.wlyxh100yjy.impl;

import android.content.BroadcastReceiver;

/**
 * Base of the app's system receivers (SystemBroadcast).
 */
public abstract class BaseReceviver extends BroadcastReceiver {
}
