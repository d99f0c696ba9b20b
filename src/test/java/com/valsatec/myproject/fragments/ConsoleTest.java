/*
 * Connects the phone to the simulated OBD adapter, sets the car's battery voltage and checks that
 * a raw command typed into the console comes back with the adapter's reply. The After hook passes
 * the phone to ObdPhone.exit, so the cleanup runs even when an assertion fails.
 */
package com.valsatec.myproject.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.valsatec.myproject.ObdPhone;
import com.valsatec.myproject.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class ConsoleTest {

    private Device phone;

    @After
    public void exit() throws Exception {
        ObdPhone.exit(phone);
    }

    /** Job 35: the Console row of Diagnostics opens the console, which shows a raw command's reply. */
    @Test
    public void echoesTheAdaptersReply() throws Exception {
        phone = ObdPhone.connected();
        // ATRV reads back this voltage, so 11.9 produces the reply line "11.9V".
        phone.command("car battery 11.9");
        // Tapping the field after typing in it sends its text to the adapter as a command.
        for (String line : new String[]{"menu", "tap lv_menu_list 5", "tap rv_pid_list 11", "type editDiagTextMsg ATRV",
                "tap editDiagTextMsg"}) {
            phone.command(line);
        }
        String log = ((TextView) phone.top().findViewById(R.id.textDiagView1)).getText().toString();
        // The log starts with the echoed command, then the reply and two carriage returns, ending
        // in the prompt character.
        assertTrue(log, log.startsWith("ATRV\n11.9V\r\r>"));
        phone.command("tap editDiagTextMsg"); // again: the field's prompt is not part of the command
        log = ((TextView) phone.top().findViewById(R.id.textDiagView1)).getText().toString();
        // A split limit of -1 keeps trailing empty pieces, so the piece count minus one equals the
        // number of matches even when the text ends with one; two replies give 3 pieces.
        assertEquals(log, 2, log.split("11.9V", -1).length - 1);
    }
}
