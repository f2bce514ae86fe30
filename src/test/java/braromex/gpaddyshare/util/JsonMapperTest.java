/*
 * Checks that a join Command keeps its command, phone name and IP after JsonMapper turns it into
 * JSON and parses it back.
 */
package braromex.gpaddyshare.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import braromex.gpaddyshare.model.Command;

public class JsonMapperTest {
    @Test
    public void controlMessageRoundTrips() {
        Command join = new Command();
        join.setCommand("join");
        join.setPhoneName("Pixel-7");
        join.setIp("192.168.43.5");

        Command read = JsonMapper.parseDevice(JsonMapper.deviceToJson(join));

        assertEquals("join", read.getCommand());
        assertEquals("Pixel-7", read.getPhoneName());
        assertEquals("192.168.43.5", read.getIp());
    }
}
