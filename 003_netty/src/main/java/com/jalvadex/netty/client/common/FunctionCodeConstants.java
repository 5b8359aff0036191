package com.jalvadex.netty.client.common;

/**
 * Modbus function codes as placed in the one-byte function field of a request; every value fits in
 * a byte though declared as short.
 */
public class FunctionCodeConstants {
    /**
     * Read Coils for Status of Output
     */
    public static final short ReadCoils = 0x01;
    /**
     * Read Discrete Input for Status of Input
     */
    public static final short ReadDiscreteInputs = 0x02;
    /**
     * Read Holding Registers for Holding Output Word
     */
    public static final short ReadHoldingRegisters = 0x03;
    /**
     * Read input Registers for Holding Input Word
     */
    public static final short ReadInputRegisters = 0x04;
    /**
     * Write Single Coil for Sing Write of status
     */
    public static final short WriteSingleCoil = 0x05;
    /**
     * Write Single Register for Single Holding Output Word
     */
    public static final short WriteSingleRegister = 0x06;
    /**
     * Write Multiple Coils for Multiple Writes of States
     */
    public static final short WriteMultipleCoils = 0x0F;
    /**
     * Write Multiple Registers for Multiple Holding Output Words
     */
    public static final short WriteMultipleRegisters = 0x10;



}
