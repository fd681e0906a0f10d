package com.torverio.stubs.device;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import net.wimpi.modbus.ModbusCoupler;
import net.wimpi.modbus.net.ModbusTCPListener;
import net.wimpi.modbus.procimg.Register;
import net.wimpi.modbus.procimg.SimpleProcessImage;
import net.wimpi.modbus.procimg.SimpleRegister;

/**
 * Stand-in for the Modbus TCP device (the panel) that OfficerActivity watches: a jamod slave on
 * 127.0.0.1 holding the registers that OfficerActivity reads, in a start state that shows on its
 * screen. Writing 65 to register 2111 reboots it: every register goes back to the start state.
 * jamod's slave answers from one JVM-wide process image (ModbusCoupler), so when several devices
 * run in one JVM, the one started last answers on all of them.
 */
public class StubDevice {
    static final int REBOOT_REG = 2111, REBOOT_VALUE = 65, REGISTERS = 2200;
    /** Start state, {register, value}; every other register is 0 (e.g. the 50 from 2112). */
    static final int[][] START = {
            {2191, 31}, {2192, 24},         // the two percentages: 31 × 3.226 = 100%, 24 → 77%
            {2108, 0x0105},                 // firmware version 1.5
            {2072, 5}, {2073, 3}, {2074, 4}, {2075, 2},   // G1–G8 zone states (itm/State codes 1–5)
            {2076, 1}, {2077, 5}, {2078, 5}, {2079, 3},
            {2070, 12}, {2071, 13},         // F1 fire loop ok, F2 fire loop triggered
    };

    private final SimpleProcessImage image = new SimpleProcessImage();
    private final ModbusTCPListener listener;
    private final int port;

    private StubDevice(int port) throws IOException {
        for (int i = 0; i < REGISTERS; i++)
            image.addRegister(i == REBOOT_REG ? new RebootRegister() : new SimpleRegister(0));
        reset();
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        if (port == 0) try (ServerSocket s = new ServerSocket(0, 1, loopback)) { port = s.getLocalPort(); }
        this.port = port;
        ModbusCoupler.getReference().setProcessImage(image);
        listener = new ModbusTCPListener(3, loopback);
        listener.setPort(port);
        listener.start();
        // The listener binds in its own thread: wait until it accepts.
        for (int i = 0; ; i++) {
            try (Socket s = new Socket(loopback, port)) { break; }
            catch (IOException e) {
                if (i == 100) throw e;
                try { Thread.sleep(50); } catch (InterruptedException ie) { throw new IOException(ie); }
            }
        }
    }

    /** port 0 picks a free port. */
    public static synchronized StubDevice start(int port) {
        try {
            return new StubDevice(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return port;
    }

    public void stop() {
        listener.stop();
    }

    void reset() {
        for (int i = 0; i < REGISTERS; i++) image.getRegister(i).setValue(0);
        for (int[] r : START) image.getRegister(r[0]).setValue(r[1]);
    }

    /** Register 2111: a Modbus write of 65 reboots the device (SimpleRegister's setters are final). */
    class RebootRegister implements Register {
        private int value;
        public int getValue() { return value; }
        public int toUnsignedShort() { return value; }
        public short toShort() { return (short) value; }
        public byte[] toBytes() { return new byte[]{(byte) (value >> 8), (byte) value}; }
        public void setValue(int v) { value = v & 0xFFFF; }
        public void setValue(short v) { setValue((int) v); }
        public void setValue(byte[] b) {             // the Modbus write
            setValue((b[0] & 0xFF) << 8 | b[1] & 0xFF);
            if (value == REBOOT_VALUE) reset();
        }
    }

    public static void main(String[] a) {
        StubDevice device = start(a.length > 0 ? Integer.parseInt(a[0]) : 0);
        System.out.println("StubDevice listening on 127.0.0.1:" + device.port());
    }
}
