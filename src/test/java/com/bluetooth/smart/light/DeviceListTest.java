package com.bluetooth.smart.light;

import com.bluetooth.smart.light.stub.StandInLight;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The device list (Equipment, the launcher): J1 to J10.
 */
public class DeviceListTest extends LauncherTestBase {

    @Test
    public void scanListsOnlyTheMakersLights() throws Exception {
        StandInLight.bluetoothOn();
        StandInLight.add("AA:00:00:00:00:01", "Desk");
        StandInLight.add("AA:00:00:00:00:09", "Other").foreign();
        launch();
        assertEquals(string(R.string.light_list_nothing), text(equipment.getWindow().getDecorView(), R.id.equipment_center_rl_emptytext));
        waitUntil("the light listed", () -> row("AA:00:00:00:00:01") != null);
        assertEquals("Desk", text(row("AA:00:00:00:00:01"), R.id.equipment_adapter_item_tv));
        assertNull(row("AA:00:00:00:00:09"));
        assertEquals(1, list().getAdapter().getCount());
    }
}
