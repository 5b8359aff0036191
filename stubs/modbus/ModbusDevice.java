/*
 * Stand-in for a Modbus TCP device: a PLC of sys_equipment (polled by EquipmentClient) or the lift of
 * sys_lift (polled by LiftClient). It is not a real device; it only holds four tables of 65536 entries
 * (coils, discrete inputs, holding registers, input registers, all 0 at start) and answers functions
 * 1, 2, 3, 4, 5, 6, 15 and 16 on them, for any unit id.
 *
 * Start:  java stubs/modbus/ModbusDevice.java <port> [host, default 127.0.0.1]
 * It prints "listening <host>:<port>" once it accepts connections. Commands on stdin, one a line:
 *   coil|di|hr|ir <address> [value]   sets the entry when a value is given, then prints "<table> <address> <value>"
 * It keeps serving after stdin ends.
 */

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;

public class ModbusDevice {

    static final int[] coil = new int[65536], di = new int[65536], hr = new int[65536], ir = new int[65536];
    static final Map<String, int[]> tables = Map.of("coil", coil, "di", di, "hr", hr, "ir", ir);

    public static void main(String[] args) throws IOException {
        String host = args.length > 1 ? args[1] : "127.0.0.1";
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getByName(host));
        new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket)).start();
                } catch (IOException e) {
                    return;
                }
            }
        }).start();
        System.out.println("listening " + host + ":" + args[0]);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split("\\s+");
            int[] table = tables.get(w[0]);
            if (table == null || w.length < 2) {
                System.out.println("? coil|di|hr|ir <address> [value]");
                continue;
            }
            int address = Integer.parseInt(w[1]);
            synchronized (ModbusDevice.class) {
                if (w.length > 2) {
                    int value = Integer.parseInt(w[2]);
                    table[address] = table == hr || table == ir ? value & 0xFFFF : (value != 0 ? 1 : 0);
                }
                System.out.println(w[0] + " " + address + " " + table[address]);
            }
        }
    }

    /** One connection: MBAP header (transaction, protocol, length, unit), PDU; the answer keeps the header. */
    static void serve(Socket socket) {
        try (socket; DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
             DataOutputStream out = new DataOutputStream(socket.getOutputStream())) {
            while (true) {
                int transaction = in.readUnsignedShort(), protocol = in.readUnsignedShort();
                byte[] pdu = new byte[in.readUnsignedShort() - 1];
                int unit = in.readUnsignedByte();
                in.readFully(pdu);
                byte[] reply = answer(ByteBuffer.wrap(pdu));
                out.writeShort(transaction);
                out.writeShort(protocol);
                out.writeShort(reply.length + 1);
                out.writeByte(unit);
                out.write(reply);
                out.flush();
            }
        } catch (IOException e) {
            // peer closed the connection
        }
    }

    static synchronized byte[] answer(ByteBuffer p) {
        int fc = p.get() & 0xFF;
        int address = p.getShort() & 0xFFFF, n = p.getShort() & 0xFFFF; // n: quantity, or the value for 5 and 6
        int limit = switch (fc) {
            case 1, 2 -> 2000;
            case 3, 4 -> 125;
            case 15 -> 1968;
            case 16 -> 123;
            case 5, 6 -> 65535;
            default -> -1;
        };
        if (limit < 0) {
            return new byte[]{(byte) (fc | 0x80), 1};
        }
        if (fc != 5 && fc != 6 && (n < 1 || n > limit)) {
            return new byte[]{(byte) (fc | 0x80), 3};
        }
        if (fc != 5 && fc != 6 && address + n > 65536) {
            return new byte[]{(byte) (fc | 0x80), 2};
        }
        ByteBuffer o = ByteBuffer.allocate(253).put((byte) fc);
        switch (fc) {
            case 1, 2 -> {
                int[] table = fc == 1 ? coil : di;
                byte[] bits = new byte[(n + 7) / 8];
                for (int i = 0; i < n; i++) {
                    bits[i / 8] |= table[address + i] << (i % 8);
                }
                o.put((byte) bits.length).put(bits);
            }
            case 3, 4 -> {
                int[] table = fc == 3 ? hr : ir;
                o.put((byte) (2 * n));
                for (int i = 0; i < n; i++) {
                    o.putShort((short) table[address + i]);
                }
            }
            case 5 -> {
                coil[address] = n == 0xFF00 ? 1 : 0;
                o.putShort((short) address).putShort((short) n);
            }
            case 6 -> {
                hr[address] = n;
                o.putShort((short) address).putShort((short) n);
            }
            case 15 -> {
                for (int i = 0; i < n; i++) {
                    coil[address + i] = (p.get(6 + i / 8) >> (i % 8)) & 1;
                }
                o.putShort((short) address).putShort((short) n);
            }
            default -> {
                for (int i = 0; i < n; i++) {
                    hr[address + i] = p.getShort(6 + 2 * i) & 0xFFFF;
                }
                o.putShort((short) address).putShort((short) n);
            }
        }
        return Arrays.copyOf(o.array(), o.position());
    }
}
