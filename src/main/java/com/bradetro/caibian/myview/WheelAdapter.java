package com.bradetro.caibian.myview;

/**
 * Only declared as a field type by TestActivity.
 */
public class WheelAdapter {
}
