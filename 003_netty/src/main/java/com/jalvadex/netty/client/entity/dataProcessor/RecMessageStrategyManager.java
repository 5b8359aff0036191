/*
 * Maps the function code of a received Modbus response to a new strategy object that rebuilds the
 * reply from the channel, the MBAP header and the PDU payload through recMessage.
 */
package com.jalvadex.netty.client.entity.dataProcessor;

import com.jalvadex.netty.client.entity.strategy.ReadCoilsResMessageStrategy;
import com.jalvadex.netty.client.entity.strategy.ReadDiscreteInputsResMessageStrategy;
import com.jalvadex.netty.client.entity.strategy.ReadHoldingRegistersResMessageStrategy;
import com.jalvadex.netty.client.entity.strategy.ReadInputRegistersResMessageStrategy;
import com.jalvadex.netty.client.entity.strategy.WriteMultipleCoilsResMessageStrategy;
import com.jalvadex.netty.client.entity.strategy.WriteMultipleRegistersResMessageStrategy;
import com.jalvadex.netty.client.entity.strategy.WriteSingleCoilResMessageStrategy;
import com.jalvadex.netty.client.entity.strategy.WriteSingleRegisterResMessageStrategy;

/**
 * <p>description:一个策略管理类,通过报文的功能码获取相应策略  </p >
 */
public class RecMessageStrategyManager {


    /**
     * Builds a new instance on every call, so no strategy state is shared between responses. Only
     * codes 1 to 6, 15 and 16 get a strategy.
     */
    public static RecMessageStrategy getMessageStrategy(int functionCode){
        switch (functionCode){
            case 1:
                return new ReadCoilsResMessageStrategy();

            case 2:
                return new ReadDiscreteInputsResMessageStrategy();

            case 3:
                return new ReadHoldingRegistersResMessageStrategy();

            case 4:
                return new ReadInputRegistersResMessageStrategy();

            case 5:
                return new WriteSingleCoilResMessageStrategy();

            case 6:
                return new WriteSingleRegisterResMessageStrategy();

            case 15:
                return new WriteMultipleCoilsResMessageStrategy();

            case 16:
                return new WriteMultipleRegistersResMessageStrategy();

            // Any other code returns null, including a Modbus exception reply such as 0x83 (code 3
            // with its high bit set), so the result must be checked before calling recMessage.
            default:
                return null;
        }
    }
}
