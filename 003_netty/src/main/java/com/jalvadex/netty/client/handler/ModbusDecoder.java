/*
 * Decodes one Modbus TCP frame per call. It reads the MBAP header and the function code, then
 * picks a request class in server mode or a response class otherwise. That function object decodes
 * the remaining bytes. The header and function are emitted together as a ModbusFrame.
 */
package com.jalvadex.netty.client.handler;

import com.jalvadex.netty.client.entity.ModbusFrame;
import com.jalvadex.netty.client.entity.ModbusFunction;
import com.jalvadex.netty.client.entity.ModbusHeader;
import com.jalvadex.netty.client.entity.func.ModbusError;
import com.jalvadex.netty.client.entity.func.WriteSingleCoil;
import com.jalvadex.netty.client.entity.func.WriteSingleRegister;
import com.jalvadex.netty.client.entity.func.request.ReadCoilsRequest;
import com.jalvadex.netty.client.entity.func.request.ReadDiscreteInputsRequest;
import com.jalvadex.netty.client.entity.func.request.ReadHoldingRegistersRequest;
import com.jalvadex.netty.client.entity.func.request.ReadInputRegistersRequest;
import com.jalvadex.netty.client.entity.func.request.WriteMultipleCoilsRequest;
import com.jalvadex.netty.client.entity.func.request.WriteMultipleRegistersRequest;
import com.jalvadex.netty.client.entity.func.response.ReadCoilsResponse;
import com.jalvadex.netty.client.entity.func.response.ReadDiscreteInputsResponse;
import com.jalvadex.netty.client.entity.func.response.ReadHoldingRegistersResponse;
import com.jalvadex.netty.client.entity.func.response.ReadInputRegistersResponse;
import com.jalvadex.netty.client.entity.func.response.WriteMultipleCoilsResponse;
import com.jalvadex.netty.client.entity.func.response.WriteMultipleRegistersResponse;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

public class ModbusDecoder extends ByteToMessageDecoder {

	/**
	 * Fixed at construction: the same function codes map to request classes when true and to
	 * response classes when false.
	 */
	private final boolean serverMode;

	// when server mode is on, it decodes requests; otherwise it decodes responses
	public ModbusDecoder(boolean serverMode) {
		this.serverMode = serverMode;
	}

	/**
	 * Reads the header, then the one-byte function code, chooses a ModbusFunction for that code
	 * and lets it parse the PDU body. If fewer than 8 bytes are buffered it returns without
	 * reading, and ByteToMessageDecoder calls it again once more bytes arrive.
	 */
	@Override
	protected void decode(final ChannelHandlerContext ctx, final ByteBuf buffer, final List<Object> out) {
		// at least 7 bytes for MBAP header + 1 byte for PDU
		if (buffer.readableBytes() < 8) return;

		// The header decode consumes the 7 MBAP bytes, so the next read lands on the function
		// code.
		final ModbusHeader mbapHeader = ModbusHeader.decode(buffer);
		final short functionCode = buffer.readUnsignedByte();

		ModbusFunction function = null;
		switch (functionCode) {
		case 1:
			if (serverMode)
				function = new ReadCoilsRequest();
			else
				function = new ReadCoilsResponse();
			break;
		case 2:
			if (serverMode)
				function = new ReadDiscreteInputsRequest();
			else
				function = new ReadDiscreteInputsResponse();
			break;
		case 3:
			if (serverMode)
				function = new ReadHoldingRegistersRequest();
			else
				function = new ReadHoldingRegistersResponse();
			break;
		case 4:
			if (serverMode)
				function = new ReadInputRegistersRequest();
			else
				function = new ReadInputRegistersResponse();
			break;
		case 5:
			// Write-single-coil and write-single-register use one class in both modes.
			function = new WriteSingleCoil();
			break;
		case 15:
			if (serverMode)
				function = new WriteMultipleCoilsRequest();
			else
				function = new WriteMultipleCoilsResponse();
			break;
		case 6:
			function = new WriteSingleRegister();
			break;
		case 16:
			if (serverMode)
				function = new WriteMultipleRegistersRequest();
			else
				function = new WriteMultipleRegistersResponse();
			break;
		}

		// An error code discards whatever the switch chose. A code that matched no case becomes a
		// ModbusError carrying the extra value 1.
		if (ModbusFunction.isError(functionCode)) {
			function = new ModbusError(functionCode);
		} else if (function == null) {
			function = new ModbusError(functionCode, (short) 1);
		}

		// All remaining readable bytes go to this frame's function. The MBAP length is not used to
		// bound them. readSlice advances the reader index, so these bytes count as consumed.
		function.decode(buffer.readSlice(buffer.readableBytes()));
		final ModbusFrame frame = new ModbusFrame(mbapHeader, function);

		out.add(frame);
	}

}
