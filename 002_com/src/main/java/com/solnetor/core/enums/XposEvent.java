package com.solnetor.core.enums;

/**
 * Events passed to XposListener.onEvent, grouped by source: network connection, serial port, and
 * XPOS startup or certification.
 */
public enum XposEvent {

    /*
     * TCP/IP
     * */
    TCP_CONNECT_FAILURE,        //连接服务失败
    TCP_CONNECT_SUCCESS,        //连接服务成功
    TCP_DISCONNECT,             //连接服务断开
    TCP_MOUNT_POINT_ERROR,      //连接服务登录失败
    NETWORK_LATENCY,            //连接网络延时

    /*
     * Serial port
     * */
    SERIAL_PORT_OPEN_ERROR,             //串口连接失败
    SERIAL_PORT_DISCONNECT,             //串口连接断开
    SERIAL_PORT_BAUDRATE_ERROR,         //串口波特率错误

    /*
    * XPOS
    * */
    XPOS_REPEAT_START,          //XPOS正在运行，无需重复设置参数
    XPOS_START_FAILURE,         //XPOS运行失败
    CERTIFICATE_PARAMS_ERROR,           //XPOS码错误
    XPOS_NOT_CERTIFIED,                //XPOS未认证


}
