package com.artfulbits.aiCharts.Base;

/**
 * Callback that receives a single integer value.
 */
interface IntCallback {
	void onInt(int state);
}
