/*
 * Runs OfficerActivity against a local Modbus device started afresh for each test on a free port;
 * the app reads the device's host and port from prefs. A second Modbus master, modbus(), writes
 * registers before launch to set what the screen shows. It also reads registers afterwards to see
 * what the app wrote. The tests pin the displayed percentages, loop resistances and states, the
 * firmware version and the reboot write.
 */
package com.torverio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.torverio.stubs.device.StubDevice;

import net.wimpi.modbus.io.ModbusTCPTransaction;
import net.wimpi.modbus.msg.ModbusRequest;
import net.wimpi.modbus.msg.ModbusResponse;
import net.wimpi.modbus.msg.ReadMultipleRegistersRequest;
import net.wimpi.modbus.msg.ReadMultipleRegistersResponse;
import net.wimpi.modbus.msg.WriteSingleRegisterRequest;
import net.wimpi.modbus.net.TCPMasterConnection;
import net.wimpi.modbus.procimg.SimpleRegister;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.InetAddress;
import java.util.List;

/** The device screen against the stand-in device (one per test: jamod holds one register set per JVM). */
public class OfficerActivityTest extends AppTest {
    private StubDevice device;

    @Before
    public void startDevice() {
        // Port 0 asks for any free port; the actual one comes back through port().
        device = StubDevice.start(0);
        // commit() writes the prefs synchronously, so they are in place before the activity reads
        // them.
        app.getPrefs().edit().putString(Constants.MODBUS_HOST, "127.0.0.1").putInt(Constants.MODBUS_PORT, device.port()).commit();
    }

    @After
    public void stopDevice() {
        // The device is stopped after every test, so the next one starts with a fresh device.
        device.stop();
    }

    /** One request to the device as another Modbus master. */
    private ModbusResponse modbus(ModbusRequest request) throws Exception {
        TCPMasterConnection c = new TCPMasterConnection(InetAddress.getByName("127.0.0.1"));
        c.setPort(device.port());
        c.connect();
        try {
            ModbusTCPTransaction t = new ModbusTCPTransaction(c);
            t.setRequest(request);
            t.execute();
            return t.getResponse();
        } finally {
            // The connection is closed in finally, so a failed transaction leaves none open.
            c.close();
        }
    }

    @Test
    public void valuesShownAndRebootWritten() throws Exception {
        OfficerActivity a = launch(OfficerActivity.class, new Intent(app, OfficerActivity.class));
        waitForText(a, "Версия прошивки 1.5");
        // the percentages, G1 (code 5: both loops), F1 (12) and F2 (13)
        assertTrue(texts(a).toString(), texts(a).containsAll(List.of("100%", "77%", "2,2кОм", "3,9кОм", "7,2 кОм", "Пожарный шлейф сработал")));

        // Writing 10 first means a 31 read after the reboot can only come from the app's own
        // write.
        modbus(new WriteSingleRegisterRequest(2191, new SimpleRegister(10)));
        shadowOf(a).clickMenuItem(R.id.reboot);
        waitFor(() -> lastToast().equals("Перезагрузка панели..."));
        assertEquals(31, ((ReadMultipleRegistersResponse) modbus(new ReadMultipleRegistersRequest(2191, 1))).getRegisterValue(0));
    }

    @Test
    public void percentRoundedFromTimes3226AndFirmwareHexHighDotLow() throws Exception {
        // 3 × 3.226 = 9.678, which the screen rounds to "10%".
        modbus(new WriteSingleRegisterRequest(2191, new SimpleRegister(3)));        // 9.678 %
        // The high byte 0x0A is 10 and the low byte 0x0C is 12, shown as "10.12".
        modbus(new WriteSingleRegisterRequest(2108, new SimpleRegister(0x0A0C)));
        OfficerActivity a = launch(OfficerActivity.class, new Intent(app, OfficerActivity.class));
        waitForText(a, "Версия прошивки 10.12");
        // The second percentage stays "77%" because its register was not written.
        assertTrue(texts(a).toString(), texts(a).containsAll(List.of("10%", "77%")));
    }
}
