/*
 * Polls Modbus TCP devices listed in the equipment table and turns raised flags into tasks.
 * serverRun loads the device rows once and, on a single scheduled thread, calls
 * getRegistersResponse for each row. That method reads either coils or holding registers. For each
 * address holding 1 it looks up the equipment row, inserts a task through TaskInsert, and then
 * writes the address back to 0. Every read and write goes through callModbusFunctionSync, which
 * opens a fresh connection on the shared static event loop group. It sends one frame whose header
 * carries the next transaction identifier, waits for the matching response and closes the channel.
 */
package com.jalvadex.netty.client;

import com.jalvadex.netty.client.common.TaskInsert;
import com.jalvadex.netty.client.entity.ModbusFrame;
import com.jalvadex.netty.client.entity.ModbusFunction;
import com.jalvadex.netty.client.entity.ModbusHeader;
import com.jalvadex.netty.client.entity.exception.ConnectionException;
import com.jalvadex.netty.client.entity.exception.ErrorResponseException;
import com.jalvadex.netty.client.entity.exception.NoResponseException;
import com.jalvadex.netty.client.entity.func.WriteSingleCoil;
import com.jalvadex.netty.client.entity.func.WriteSingleRegister;
import com.jalvadex.netty.client.entity.func.request.ReadCoilsRequest;
import com.jalvadex.netty.client.entity.func.request.ReadHoldingRegistersRequest;
import com.jalvadex.netty.client.entity.func.request.WriteMultipleCoilsRequest;
import com.jalvadex.netty.client.entity.func.response.ReadCoilsResponse;
import com.jalvadex.netty.client.entity.func.response.ReadHoldingRegistersResponse;
import com.jalvadex.netty.client.entity.func.response.WriteMultipleCoilsResponse;
import com.jalvadex.netty.client.handler.ModbusResponseHandler;
import com.jalvadex.netty.client.initializer.ModbusChannelInitializer;
import com.jalvadex.system.domain.SysEquipment;
import com.jalvadex.system.mapper.SysEquipmentMapper;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOption;
import io.netty.channel.group.ChannelGroup;
import io.netty.channel.group.DefaultChannelGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.util.concurrent.GlobalEventExecutor;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Assert;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EquipmentClient {

    private static final Logger log = LoggerFactory.getLogger(EquipmentClient.class);

	private ModbusChannelInitializer modbusChannelInitializer;

	private ModbusResponseHandler handler;

	@Autowired
	private SysEquipmentMapper sysEquipmentMapper;

	private SysEquipment sysEquipment = new SysEquipment();

	private Channel channel;

	/**
	 * Replaced by each call method, so it only holds the bootstrap of the latest connection
	 * attempt.
	 */
	private Bootstrap bootstrap;

	private ChannelHandlerContext ctx;

	/**
	 * unitIdentifier and protocolIdentifier go into the header of every frame built by the two
	 * call methods.
	 */
	private short unitIdentifier;

	private short protocolIdentifier;

    /**
     * The last identifier handed out; it is read and advanced only inside the synchronized
     * calculateTransactionIdentifier.
     */
    private int lastTransactionIdentifier = 0;

	/**
	 * A single TaskInsert instance receives every task this client creates.
	 */
	private TaskInsert taskInsert = new TaskInsert();

	/**
	 * Device rows, replaced on each serverRun call; each map must carry equipmentIp,
	 * equipmentName, projectName, readRegister, equipmentPort, registerType and registerNum.
	 */
	private List<Map<String, Object>> listMap = new ArrayList<>();

	private List<Map<String, Object>> listPLCMap = new ArrayList<>();

	private Timestamp activeTime;

	private static ChannelGroup group = new DefaultChannelGroup(GlobalEventExecutor.INSTANCE);

	/**
	 * Static, so every EquipmentClient shares one event loop group for all its connections.
	 */
	private static NioEventLoopGroup workerGroup = new NioEventLoopGroup();

	public EquipmentClient() {

	}

	/**
	 * Loads the equipment list once, then polls it on its own thread, a pass every 500 ms, and
	 * returns. Devices added later are not seen.
	 */
	public void serverRun(){
		listMap = sysEquipmentMapper.getSysEquipment();
		// With a fixed delay, the next pass starts 500 ms after the previous pass ends. A pass
		// also sleeps 500 ms after each successful device, so three responsive devices make a
		// cycle of at least 2 s.
		Executors.newSingleThreadScheduledExecutor().scheduleWithFixedDelay(() -> {
		// An exception escaping one run of a ScheduledExecutorService task cancels all later runs,
		// so this outer catch keeps the polling alive.
		try {
					for (Map<String, Object> map:listMap) {
						String host = (String) map.get("equipmentIp");
						String name = (String) map.get("equipmentName");
						String projName = (String) map.get("projectName");
						// These casts require Integer values in the row map. Any other numeric
						// type throws ClassCastException, which reaches the outer catch and ends
						// this pass.
						Integer readRegister = (Integer) map.get("readRegister");
						Integer port = (Integer) map.get("equipmentPort");
                        Integer regType =(Integer) map.get("registerType");
						Integer regNum = (Integer) map.get("registerNum");
						// When one device fails, it is logged and the loop moves to the next row
						// without the 500 ms pause, because the sleep comes after the call.
						try {
							// Unboxing readRegister for the int parameter throws
							// NullPointerException when the column is null; that is a
							// RuntimeException and is caught below.
							getRegistersResponse(readRegister,host,name,projName,regType,regNum,port);
							Thread.sleep(500);
						} catch (InterruptedException e) {
                            e.printStackTrace();
						} catch (ConnectionException e) {
                            e.printStackTrace();
						} catch (NoResponseException e) {
                            e.printStackTrace();
						} catch (ErrorResponseException e) {
                            e.printStackTrace();
						} catch (RuntimeException e) {
                            e.printStackTrace();
						}
					}
		}catch (Exception e) {
			e.printStackTrace();
		}
		}, 0, 500, TimeUnit.MILLISECONDS);
	}
	/** 
     * 读取寄存器，值为1的地址插入新任务并将该地址复位
     * 
     * @throws ErrorResponseException 
     * @throws ConnectionException 
     * @throws NoResponseException 
     * @throws InterruptedException 
     */  

    public void  getRegistersResponse(int readRegister,String host,String name,String projName,Integer type,Integer num,Integer port) throws ErrorResponseException, ConnectionException, NoResponseException, InterruptedException {  
       // num sizes the result: a null num throws NullPointerException, and a negative one throws
       // NegativeArraySizeException.
       int[] regValues = new int[num];  
       // Register type 2 resets coils, so it reads coils; any other type reads holding registers.
       if (type == 2) {
           BitSet coils = readCoils(readRegister, num, host, port).getCoilStatus();
           // Maps each coil bit to 1 or 0 so both branches yield the same int array; bits past the
           // reply's length read as false.
           for (int i = 0; i < num; i++) regValues[i] = coils.get(i) ? 1 : 0;
       } else {
    	ReadHoldingRegistersResponse readResponse = readHoldingRegisters(readRegister, num,host,port);
    	Assert.assertNotNull(readResponse);
       // The loop below reads num entries, so the reply must hold at least num registers.
       regValues = readResponse.getRegisters();  
       }
       System.out.println(regValues);
       for (int i = 0; i < num; i++)  
        {
            // Only a value of exactly 1 counts as a raised flag; any other value is ignored.
            if (regValues[i] == 1)
            {
				sysEquipment.setProjectName(projName+(i+1));
				// The row is fetched again for each flagged address, so every inserted task gets
				// its own lookup.
				SysEquipment sysEquipment = sysEquipmentMapper.selectSysEquipmentByEquipmentName(name);
				// The requested task is projName followed by the 1-based offset: with projName "A"
				// and a flag at i = 2, the task is "A3".
				sysEquipment.setRequireTask(projName+(i+1));
				// The task is inserted before the address is reset; if the reset write throws, the
				// value stays 1 and the next pass sees the flag again.
				taskInsert.insertNewTask(sysEquipment);
				// The reset targets readRegister + i, the address just read. Type 1 writes
				// register value 0 and type 2 clears the coil; other types read holding registers
				// but never reset them.
				if(type == 1)writeSingleRegister(readRegister+i, 0,host,port);
				else if(type == 2)writeSingleCoil(readRegister+i,false,host,port);
            } 
        }
    }  
  
    /** 
     * 计算TransactionIdentifier 
     */  
    private synchronized int calculateTransactionIdentifier() {
        // Cycles through 1 to 100: the first call returns 1, and the call after one that returned
        // 100 returns 1 again, so 0 is never handed out. synchronized keeps concurrent callers
        // from receiving the same value.
        if (lastTransactionIdentifier < 100) {
            lastTransactionIdentifier++;
        } else {
            lastTransactionIdentifier = 1;
        } 
        return lastTransactionIdentifier;
    }
  
    /** 
     * 初始modbus连接，调用modbus功能 
     * @param function ModbusFunction 
     * @return 事务标识 
     * @throws ConnectionException 
     */  
    public int callModbusFunction(ModbusFunction function,String host,Integer port) throws ConnectionException, InterruptedException {
        // A new Bootstrap per call means a new TCP connection per function, with the shared
        // workerGroup supplying its event loop.
        bootstrap = new Bootstrap();  
        bootstrap.group(workerGroup) 
                .channel(NioSocketChannel.class)
                .option(ChannelOption.SO_KEEPALIVE, true)
                .handler(new ModbusChannelInitializer(handler));
        //connect方法的两个参数是ip和port,不同的设备填不同的参数  
        ChannelFuture f = bootstrap.connect(host, port).sync();    
        // sync() above rethrows a connection failure, so an identifier is only taken once the
        // connection is up.
        int transactionIdentifier = calculateTransactionIdentifier();  //事务标识  
        int length = function.calculateLength();  
        ModbusHeader modbusHeader = new ModbusHeader(transactionIdentifier, protocolIdentifier, length,unitIdentifier);  //创建头  
        ModbusFrame modbusFrame = new ModbusFrame(modbusHeader, function); 
        f.channel().writeAndFlush(modbusFrame);
        // Blocks until the channel closes, so the method returns only after the connection ends;
        // it returns the identifier, not any response.
        f.channel().closeFuture().sync();  
        return transactionIdentifier;  
    }  
  
    /** 
     * 同步调用Modbus 
     * @param function ModbusFunction 
     * @return Modbus Response Function 各种响应类型 
     * @throws NoResponseException 
     * @throws ErrorResponseException 
     * @throws ConnectionException 
     */  
    public <V extends ModbusFunction> V callModbusFunctionSync(
            ModbusFunction function,String host,Integer port) throws NoResponseException, ErrorResponseException, ConnectionException, InterruptedException { 
        bootstrap = new Bootstrap();  
        bootstrap.group(workerGroup)    
                .channel(NioSocketChannel.class)  
                .option(ChannelOption.SO_REUSEADDR, true)
                .handler(new ModbusChannelInitializer(handler));  

        // await() waits for the attempt without rethrowing its failure, so unlike
        // callModbusFunction, a failed connect carries on to the handler check below.
        ChannelFuture f = bootstrap.connect(host, port).await();  
        int transactionIdentifier = calculateTransactionIdentifier();   
        int length = function.calculateLength();  
        ModbusHeader modbusHeader = new ModbusHeader(transactionIdentifier, protocolIdentifier, length,
                unitIdentifier);    
        ModbusFrame modbusFrame = new ModbusFrame(modbusHeader, function);  
        f.channel().writeAndFlush(modbusFrame);  
        // The response handler is looked up under the pipeline name "responseHandler" rather than
        // taken from the handler field; if it is absent, the call fails with ConnectionException
        // before any waiting.
        ModbusResponseHandler handler = (ModbusResponseHandler) f.channel()  
                .pipeline().get("responseHandler");  
        if (handler == null) {  
            throw new ConnectionException("Not connected!");  
        }  
        // The connection is closed whatever the outcome, also when no response comes.
        try {
            // Asks the handler for the reply with this transaction identifier. Because the cast to
            // V is unchecked, a reply of another function type fails with ClassCastException at
            // the caller's assignment.
            return   (V) handler.getResponse(transactionIdentifier).getFunction(); 
        } finally {
            f.channel().close();
        }
    }  
  
    /** 
     * 写单线圈 
     *  
     * @param address 
     *            线圈位置 
     * @param state 
     *            true-开 false-关 
     * @throws NoResponseException 
     * @throws ErrorResponseException 
     * @throws ConnectionException 
     */  
    public WriteSingleCoil writeSingleCoil(int address, boolean state,String host,Integer port) throws NoResponseException,
            ErrorResponseException, ConnectionException, InterruptedException { 
        // Like each wrapper below, this one opens, uses and closes its own connection through
        // callModbusFunctionSync; the declared return type fixes V.
        return callModbusFunctionSync(new WriteSingleCoil(address, state),host,port);  
    }  
  
    /** 
     * 写单寄存器 
     *  
     * @param address 
     *            寄存器位置 
     * @param value 
     *            寄存器值 
     * @throws NoResponseException 
     * @throws ErrorResponseException 
     * @throws ConnectionException 
     */  
    public WriteSingleRegister writeSingleRegister(int address, int value,String host,Integer port)
            throws NoResponseException, ErrorResponseException,
            ConnectionException, InterruptedException { 
        return callModbusFunctionSync(new WriteSingleRegister(address, value),host,port);
    }  
  
    /** 
     * 读线圈 
     *  
     * @param startAddress 
     *            开始位置 
     * @param quantityOfCoils 
     *            线圈数 
     * @return 线圈响应 
     * @throws NoResponseException 
     * @throws ErrorResponseException 
     * @throws ConnectionException 
     */  
    public ReadCoilsResponse readCoils(int startAddress, int quantityOfCoils,String host,Integer port)
            throws NoResponseException,ErrorResponseException, ConnectionException, InterruptedException 
    {
        return callModbusFunctionSync(new ReadCoilsRequest(startAddress,
                quantityOfCoils),host,port);  
    }  
  
    /** 
     * 读寄存器 
     *  
     * @param startAddress 
     *            开始寄存器位置 
     * @param quantityOfInputRegisters 
     *            寄存器数量 
     * @return 寄存器响应 
     * @throws NoResponseException 
     * @throws ErrorResponseException 
     * @throws ConnectionException 
     */  
    public ReadHoldingRegistersResponse readHoldingRegisters(int startAddress,
            int quantityOfInputRegisters,String host,Integer port)
            throws NoResponseException, ErrorResponseException,
            ConnectionException, InterruptedException {
        // getRegistersResponse uses this for every register type other than 2.
        return callModbusFunctionSync(new ReadHoldingRegistersRequest(
                startAddress, quantityOfInputRegisters),host,port);  
    }  
  
    /** 
     * 写多线圈 
     *  
     * @param address 
     *            开始位置 
     * @param quantityOfOutputs 
     *            输出数 
     * @param outputsValue 
     *            各线圈状态 
     * @throws NoResponseException 
     * @throws ErrorResponseException 
     * @throws ConnectionException 
     */  
    public WriteMultipleCoilsResponse writeMultipleCoils(int address,
            int quantityOfOutputs, BitSet outputsValue,String host,Integer port)
            throws NoResponseException, ErrorResponseException,
            ConnectionException, InterruptedException {
        // Follows the same single-connection path as the other wrappers, with outputsValue
        // carrying the coil states from address onward.
        return callModbusFunctionSync(new WriteMultipleCoilsRequest(address,
                quantityOfOutputs, outputsValue), host,port);  
    }
}
