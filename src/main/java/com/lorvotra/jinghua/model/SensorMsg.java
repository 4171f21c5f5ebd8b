/*
 * Two int message codes in the 8000 range for sensor-related messages.
 */
package com.lorvotra.jinghua.model;

public class SensorMsg {
	//重力侦测的开关
	public static final int MESSAGE_SENSOR = 8001;
	//提醒后台服务重新激活，停止或者重启摇一摇播放
	public static final int MESSAGE_SENSOR_STARTROCK_PLAYOVER = 8002;
}
