/*
 * Feeds a SAX handler a card's XML settings reply and checks that it fills in the EZDevice passed
 * to its constructor. The reply is built inline, parsed from its UTF-8 bytes by a namespace-aware
 * parser, and then each device field is compared with its tag's text.
 */
package com.lz.share;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The card's settings reply, as the card settings screen reads it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EZDeviceHandlerTest {

	@Test
	public void readsTheCardSettingsIntoTheGivenDevice() throws Exception {
		// The channel tag is spelled "chanel", as the handler reads it; repeater 1 should come
		// back as work mode 1, and repeater_ap1 as the first access point.
		String xml = "<?xml version=\"1.0\"?><response><device><ssid>ez Share</ssid><password>88888888</password>"
				+ "<auth>WPA2</auth><chanel>6</chanel><mac>00:11:22:33:44:55</mac><repeater>1</repeater>"
				+ "<repeater_ap1>home</repeater_ap1></device></response>";
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		EZDevice device = new EZDevice();
		EZDeviceHandler handler = new EZDeviceHandler(device);
		factory.newSAXParser().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
		// The handler should hand back a device equal to the one it was built with.
		assertEquals(device, handler.getDevice());
		assertEquals("ez Share", device.getSSID());
		assertEquals("88888888", device.getPass());
		// The channel's text "6" should come back as the number 6.
		assertEquals(6, device.getChanel());
		assertEquals("00:11:22:33:44:55", device.getMac());
		assertEquals(1, device.getWorkmode());
		assertEquals("home", device.getAp1());
	}
}
