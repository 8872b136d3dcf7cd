package com.valravia.sku.device.services;

/**
 * Key backlight settings; each call targets the device at the given IP.
 */
public interface ITCPDeviceSettingService {

    /**
     * 修改设备面板上某个按键的灯的颜色
     * @param keyIndex 按键索引
     * @param color 要改成的颜色
     * @param ip 设备所在的ip地址
     * */
    void changeKeyBackgroundLampColor(byte keyIndex, byte color, String ip);

    /**
     * 修改按键背景灯效果
     * @param effect 背景灯的效果
     * @param ip 设备所在的ip地址
     * */
    void changeKeyBackgroundLampEffect(byte effect, String ip);

}
