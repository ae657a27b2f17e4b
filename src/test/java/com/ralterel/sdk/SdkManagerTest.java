package com.ralterel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ralterel.sdk.base.BusinessProxyData;
import com.ralterel.sdk.base.ProtocolDataHandler;
import com.ralterel.sdk.base.ProxyData;
import com.ralterel.sdk.base.ProxyHeader;
import com.ralterel.sdk.base.ScreenOnReciver;
import com.ralterel.sdk.data.CarNaviRemoteDataListener;
import com.ralterel.sdk.data.DeviceInfo;
import com.ralterel.sdk.model.ProtocolData;
import com.ralterel.sdk.update.UpdateHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The jobs through SdkManager and JniTransport as an app joins them. The test is the peer device,
 * a TCP client of the link stand-in, and the update and event server, an HttpServer on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkManagerTest {

	/**
	 * Device info as the peer sends it; in the uploads osType 3 comes back as vehicle_os "linux",
	 * and deviceId, wifiMac, model and appVersion come back as vehicle_id, vehicle_mac,
	 * vehicle_model and vehicle_link_version.
	 */
	private static final String DEVICE_INFO = "{\"deviceId\":\"HU-1\",\"wifiMac\":\"00:11:22:33:44:55\","
			+ "\"oem\":\"acme\",\"model\":\"X1\",\"osType\":3,\"osVersion\":\"4.2\",\"appVersion\":\"2.0\","
			+ "\"screenWidth\":1280,\"screenHeight\":720}";
	/**
	 * The peer's upgrade request; its extData becomes the checkUpdate form, with vendor as
	 * oem_code, model as hu_code, os as os_code and version as version_code.
	 */
	private static final String UPGRADE = "{\"command\":\"Upgrade\",\"extData\":{\"vendor\":\"acme\",\"ic\":\"ic1\","
			+ "\"model\":\"X1\",\"os\":\"linux\",\"osVersion\":\"4.2\",\"version\":\"3\"}}";

	private Application app;
	private SdkManager sdk;
	/**
	 * Thread-safe queues, filled from SDK callbacks, the peer reader thread and the HTTP handler;
	 * the test thread waits on them through next().
	 */
	private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
	private final BlockingQueue<String> peerLines = new LinkedBlockingQueue<>();
	private final BlockingQueue<Map<String, String>> posts = new LinkedBlockingQueue<>();
	private DeviceInfo deviceInfo;
	private Socket peer;
	private HttpServer server;
	/**
	 * The /checkUpdate reply body, set on the test thread and read on the HTTP handler's thread,
	 * hence volatile.
	 */
	private volatile String checkUpdateAnswer;

	/** Records each callback as a line of text */
	private class Recorder implements CarNaviRemoteDataListener {
		@Override
		public void remoteDataListener(byte[] data, int len) {
			// Raw packets are logged as uppercase hex plus the length argument, so a test can
			// compare them with the line it sent.
			events.add("raw " + hex(data) + " " + len);
		}

		@Override
		public void remoteDataListener(int keyid, int keyEvent, int keyCode) {
			events.add("event " + keyid + " " + keyEvent + " " + keyCode);
		}

		@Override
		public void onDeviceInfo(DeviceInfo info) {
			// Kept for field checks; the "deviceInfo" line only signals that the callback ran.
			deviceInfo = info;
			events.add("deviceInfo");
		}

		@Override
		public void NotifyConnectStatus(int connectStatus) {
			events.add("status " + connectStatus);
		}
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// one sdcard for all tests, as UpdateHandler keeps its paths from the first
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("target/sdcard").toAbsolutePath());
		// Port 0 lets the system pick a free port, which is read back below to build the base URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] body = new byte[0];
			// The one download, which the checkUpdate answer in upgradeRepliesToThePeer points at;
			// every other path is treated as a form post.
			if (path.equals("/pkg/5.zip")) {
				body = "zip bytes".getBytes();
			} else {
				Map<String, String> post = new HashMap<>();
				post.put("path", path);
				// Splits the urlencoded body on & and then on the first =; only values are
				// decoded, and a field without = maps to an empty string.
				for (String field : new String(exchange.getRequestBody().readAllBytes()).split("&")) {
					String[] pair = field.split("=", 2);
					post.put(pair[0], URLDecoder.decode(pair.length > 1 ? pair[1] : "", "UTF-8"));
				}
				posts.add(post);
				if (path.equals("/checkUpdate")) {
					body = checkUpdateAnswer.getBytes();
				}
			}
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		// Both server properties point at this HttpServer, so the SDK's event and update posts
		// reach it.
		System.setProperty("sdk.event.server", base);
		System.setProperty("sdk.update.server", base);
		sdk = SdkManager.getInstance(app);
	}

	@After
	public void tearDown() throws Exception {
		// Goes through getInstance rather than the sdk field, because startAndStop shows that
		// after unInitSdk getInstance returns a new manager.
		SdkManager.getInstance(app).unInitSdk();
		// Closing the peer ends the reader thread, which then queues EOF.
		if (peer != null) {
			peer.close();
		}
		server.stop(0);
	}

	/** initSdk, then the peer connects and brings the link up; gives the device-info request */
	private String linkUp() throws Exception {
		sdk.initSdk(new Recorder());
		peer = new Socket("127.0.0.1", Integer.parseInt(System.getenv().getOrDefault("LINK_PORT", "7300")));
		Socket socket = peer;
		// Each line the SDK sends to the peer goes to peerLines; EOF marks the end of the stream
		// or a closed socket, so tests can wait for the link to drop.
		Thread reader = new Thread(() -> {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				for (String line; (line = in.readLine()) != null;) {
					peerLines.add(line);
				}
			} catch (Exception e) {
				// the socket was closed
			}
			peerLines.add("EOF");
		});
		// Daemon, so a reader still blocked on the socket does not keep the JVM alive.
		reader.setDaemon(true);
		reader.start();
		// A state event whose first value is 0 brings the link up; the Recorder must report status
		// 0 before the SDK's first line, the device-info request, is read.
		send("state 0 0 0");
		assertEquals("status 0", next(events));
		return next(peerLines);
	}

	private void send(String line) throws Exception {
		// A new autoflushing writer per call sends each line at once; it is never closed, so the
		// socket stream stays open.
		PrintWriter out = new PrintWriter(peer.getOutputStream(), true);
		out.println(line);
	}

	/** The next item, turning the main looper, where Volley and broadcasts deliver, meanwhile */
	private static <T> T next(BlockingQueue<T> queue) throws InterruptedException {
		// Waits up to 10 seconds in 20 ms polls, idling the main looper before each poll; on
		// timeout it returns null, which then fails the caller's assertion.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			T item = queue.poll(20, TimeUnit.MILLISECONDS);
			if (item != null) {
				return item;
			}
		}
		return null;
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Two uppercase digits per byte, matching how the SDK writes bytes in its lines to the
			// peer, such as 0AFF00.
			sb.append(String.format("%02X", b));
		}
		return sb.toString();
	}

	private static byte[] unhex(String hex) {
		// Expects an even-length string; a trailing odd digit is dropped.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	/** A packet from the peer, encoded with the SDK's own codec */
	private static String packet(short appId, byte type, byte[] payload) {
		ProxyHeader header = new ProxyHeader();
		header.setAppId(appId);
		// A single packet, total 1 and index 1, with eight zero extend bytes and contentLen equal
		// to the payload size, so the encoded length is 21 plus the payload.
		header.setTotalNum((short) 1);
		header.setPacketIndex((short) 1);
		header.setType(type);
		header.setContentLen(payload.length);
		header.setExtend(new byte[8]);
		ProxyData data = new ProxyData();
		data.setProxyHeader(header);
		data.setData(payload);
		// The peer sends a packet as "data " followed by its bytes in hex.
		return "data " + hex(new BusinessProxyData().getProxyData(data));
	}

	private boolean screenReceiverRegistered() {
		// True while a ScreenOnReciver is registered with the application, which initSdk does and
		// unInitSdk undoes.
		return shadowOf(app).getRegisteredReceivers().stream()
				.anyMatch(w -> w.broadcastReceiver instanceof ScreenOnReciver);
	}

	@Test
	public void startAndStop() throws Exception {
		linkUp();
		assertTrue(screenReceiverRegistered());
		// a second initSdk keeps the first transport and its listener
		sdk.initSdk(null);
		send("state 7 8 9");
		assertEquals("event 7 8 9", next(events));

		sdk.unInitSdk();
		// unInitSdk unregisters the screen receiver and closes the link, so the peer reader
		// reaches EOF, and the singleton is replaced.
		assertFalse(screenReceiverRegistered());
		assertEquals("EOF", next(peerLines));
		assertNotSame(sdk, SdkManager.getInstance(app));
	}

	@Test
	public void commandAndCustomDataReachThePeer() throws Exception {
		// Calls made before initSdk leave no line on the peer: after the device-info request, the
		// next line is the START_AUDIO_RECORD command.
		sdk.notifyCommand(NotifyCommand.COMMAND_SHOW_POP, 1, 2);
		sdk.sendCustomData(0, new byte[] { 9 }, 1);
		linkUp();
		sdk.notifyCommand(NotifyCommand.START_AUDIO_RECORD, 1, 2);
		// START_AUDIO_RECORD reaches the peer as command 304 with both of its arguments.
		assertEquals("notifyCommand 304 1 2", next(peerLines));
		// Only len bytes go out: with len 3, the bytes 0A FF 00 are sent and the trailing 0x55 is
		// left off, and channel 1 is carried through.
		sdk.sendCustomData(1, new byte[] { 0x0A, (byte) 0xFF, 0x00, 0x55 }, 3);
		assertEquals("notifyCustomData 1 0AFF00", next(peerLines));
	}

	@Test
	public void screenBroadcastsReachThePeer() throws Exception {
		linkUp();
		// Screen broadcasts pass through the registered receiver: screen off becomes command 268,
		// screen on becomes 267, each with arguments 0 0.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		assertEquals("notifyCommand 268 0 0", next(peerLines));
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		assertEquals("notifyCommand 267 0 0", next(peerLines));
	}

	@Test
	public void linkUpAsksForDeviceInfo() throws Exception {
		PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
		// With a non-interactive screen, the link-up follows the device-info request with the
		// screen-off command.
		shadowOf(power).setIsInteractive(false);
		String request = linkUp();
		// The request travels as custom data on channel 0; its 34 bytes are the 21-byte header
		// plus the 13 bytes of getDeviceInfo.
		byte[] bytes = unhex(request.replaceFirst("^notifyCustomData 0 ", ""));
		assertEquals(34, bytes.length);
		ProxyData packet = new BusinessProxyData().getModelProxyData(bytes);
		assertEquals(ProxyHeader.APP_DEVICE_DATA, packet.getProxyHeader().getAppId());
		assertEquals(ProxyHeader.TYPE_STRING, packet.getProxyHeader().getType());
		assertEquals("getDeviceInfo", new String(packet.getData()));
		// the screen is off, so the peer is told so after the request
		assertEquals("notifyCommand 268 0 0", next(peerLines));

		// the link thread takes the next event once the first link-up has switched Bluetooth on
		shadowOf(power).setIsInteractive(true);
		// A second link-up sends the same request again.
		send("state 0 0 0");
		assertEquals(request, next(peerLines));
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
	}

	@Test
	public void linkDownUploadsTheLink() throws Exception {
		linkUp();
		// Device info is sent first so the link upload has vehicle fields to send; it also
		// triggers the /uploadNew post, drained here.
		send(packet(ProxyHeader.APP_DEVICE_DATA, ProxyHeader.TYPE_STRING, DEVICE_INFO.getBytes()));
		assertEquals("/uploadNew", next(posts).get("path"));
		// A state event whose first value is 1 takes the link down and posts /uploadLinks with the
		// device's fields and start and end times formatted yyyy-MM-dd HH:mm:ss.
		send("state 1 0 0");
		Map<String, String> post = next(posts);
		assertEquals("/uploadLinks", post.get("path"));
		assertEquals("HU-1", post.get("vehicle_id"));
		assertEquals("linux", post.get("vehicle_os"));
		assertEquals("1280", post.get("vehicle_screen_width"));
		assertTrue(post.get("timestamp_start").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertTrue(post.get("timestamp_end").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertTrue(events.contains("status 1"));
	}

	/** Other link events, and every packet, the unparsable too, reach the app */
	@Test
	public void otherEventsAndRawPacketsReachTheApp() throws Exception {
		linkUp();
		send("state 5 6 7");
		assertEquals("event 5 6 7", next(events));
		String packet = packet((short) 9, ProxyHeader.TYPE_DATA, new byte[] { 1, 2 });
		send(packet);
		// A packet for app id 9 reaches remoteDataListener whole: 21 header bytes plus 2 payload
		// bytes give length 23, and substring(5) drops the "data " prefix.
		assertEquals("raw " + packet.substring(5) + " 23", next(events));
		// Two bytes are too short for a 21-byte header, yet they still reach the app raw with
		// length 2.
		send("data 0102");
		assertEquals("raw 0102 2", next(events));
	}

	@Test
	public void deviceInfoIsParsedAndUploaded() throws Exception {
		linkUp();
		send(packet(ProxyHeader.APP_DEVICE_DATA, ProxyHeader.TYPE_STRING, DEVICE_INFO.getBytes()));
		// The upload carries the peer's fields as vehicle_* and this phone's id, model, app
		// version and a timestamp as the mobile fields.
		Map<String, String> post = next(posts);
		assertTrue(events.contains("deviceInfo"));
		assertEquals("acme", deviceInfo.getOem());
		assertEquals(720, deviceInfo.getScreenHeight());
		assertEquals("/uploadNew", post.get("path"));
		assertEquals("HU-1", post.get("vehicle_id"));
		assertEquals("00:11:22:33:44:55", post.get("vehicle_mac"));
		assertEquals("X1", post.get("vehicle_model"));
		assertEquals("linux", post.get("vehicle_os"));
		assertEquals("2.0", post.get("vehicle_link_version"));
		for (String field : new String[] { "mobile_id", "mobile_model", "mobile_app_version", "timestamp" }) {
			assertFalse(field, post.get(field).isEmpty());
		}
	}

	@Test
	public void keyControlAndAudioReachTheirListeners() throws Exception {
		linkUp();
		BlockingQueue<String> heard = new LinkedBlockingQueue<>();
		sdk.setKeyboardRemoteListener(value -> heard.add("key " + value));
		sdk.setCarAudioRecordListener(bytes -> heard.add("audio " + hex(bytes)));
		// The key value travels as a 4-byte little-endian int in an APP_CONTROL packet; 0x01020304
		// arrives as 16909060.
		byte[] key = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(0x01020304).array();
		send(packet(ProxyHeader.APP_CONTROL, ProxyHeader.TYPE_DATA, key));
		assertEquals("key " + 0x01020304, next(heard));
		// Audio comes as a stream line rather than a packet, and reaches the audio listener as the
		// same three bytes.
		send("stream 2 0A0B0C");
		assertEquals("audio 0A0B0C", next(heard));
	}

	/** The upgrade reply packet that the peer receives, as JSON */
	private JsonObject upgrade() throws Exception {
		send(packet(ProxyHeader.APP_UPGRADE, ProxyHeader.TYPE_STRING, UPGRADE.getBytes()));
		String line = next(peerLines);
		assertTrue(line, line.startsWith("notifyCustomData 0 "));
		// The reply is custom data on channel 0; substring(19) skips the "notifyCustomData 0 "
		// prefix to reach the hex, which ProtocolDataHandler then decodes.
		ProtocolData reply = new ProtocolDataHandler().getProtocolData(unhex(line.substring(19)));
		// App id 1, and type 1, which is the value TYPE_STRING encodes to, with a JSON body whose
		// extData names the request it answers.
		assertEquals(1, reply.getProtocolHeader().getAppId());
		assertEquals(1, reply.getProtocolHeader().getType());
		JsonObject root = new Gson().fromJson(new String(reply.getValidData()), JsonObject.class);
		assertEquals("Response", root.get("command").getAsString());
		JsonObject ext = root.getAsJsonObject("extData");
		assertEquals("Upgrade", ext.get("reqCommand").getAsString());
		return ext;
	}

	/** Up to date, a newer package, an answer that is not JSON, and an unreachable server */
	@Test
	public void upgradeRepliesToThePeer() throws Exception {
		linkUp();
		checkUpdateAnswer = "{\"code\":0}";
		assertEquals("0", upgrade().get("code").getAsString());
		Map<String, String> asked = next(posts);
		assertEquals("/checkUpdate", asked.get("path"));
		assertEquals("acme", asked.get("oem_code"));
		assertEquals("X1", asked.get("hu_code"));
		assertEquals("linux", asked.get("os_code"));
		assertEquals("3", asked.get("version_code"));
		// The request's version fields are saved as JSON in CURRENT_VERSION_FILE.
		assertTrue(new String(Files.readAllBytes(new File(UpdateHandler.CURRENT_VERSION_FILE).toPath()))
				.contains("\"vendor\":\"acme\""));

		// With a newer version, the SDK fetches the url, saves it as update.zip under
		// UpdateHandler.ZIP_FILE, which lies in the test's target/sdcard, and replies code 1 with
		// newVersion 5 and a fixed /sdcard path.
		checkUpdateAnswer = "{\"code\":1,\"data\":{\"newVersion\":5,\"url\":\""
				+ System.getProperty("sdk.update.server") + "/pkg/5.zip\"}}";
		JsonObject ext = upgrade();
		assertEquals("1", ext.get("code").getAsString());
		assertEquals("5", ext.get("newVersion").getAsString());
		assertEquals("/sdcard/ecolink/vt/download/update.zip", ext.get("filePath").getAsString());
		assertEquals("zip bytes", new String(Files.readAllBytes(
				new File(UpdateHandler.ZIP_FILE, "update.zip").toPath())));

		// Neither an HTML body nor an empty body parses as the expected JSON, and each still gets
		// a code 0 reply.
		for (String answer : new String[] { "<html>busy</html>", "" }) {
			checkUpdateAnswer = answer;
			assertEquals("0", upgrade().get("code").getAsString());
		}

		// With the server stopped the request fails, and the peer still gets code 0.
		server.stop(0);
		assertEquals("0", upgrade().get("code").getAsString());
	}
}
