package com.quavozo.landlord.soup.api.socket;

/**
 * socket api 协议常量
 * <br/>一次请求一个连接: 客户端写一帧请求, 服务端回一帧应答, 然后关闭连接
 * <br/>帧: 帧头(标识 4字节, 版本 int, 命令 int, 状态码 int, 内容长度 int, 整数均为大端) + 内容(UTF-8 JSON)
 */
public class Constants {

    /**
     * 帧头标识
     */
    public static final byte[] FRAME_FLAG = {'S', 'A', 'P', 'I'};

    /**
     * 协议版本
     */
    public static final int FRAME_VERSION = 1;

    /**
     * 连接超时, 毫秒
     */
    public static final int CONNECT_TIMEOUT = 10 * 1000;

    /**
     * 读取超时, 毫秒
     */
    public static final int READ_TIMEOUT = 30 * 1000;
}
