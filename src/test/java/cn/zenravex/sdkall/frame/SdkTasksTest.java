/*
 * Robolectric tests of the SDK request tasks against a local SdkServer, which echoes each POSTed
 * JSON back as its reply, so the JSON a test sends is also the reply the task parses. Before each
 * test the active network is made a connected Wi-Fi one and a fresh server is started, and the
 * server is stopped after. The tests check that each task gives its listener the parsed reply,
 * that no network or unparsable text gives null, that a repeated doRequest drops the earlier
 * request, and that a failure record lands in the "exception" preferences.
 */
package cn.zenravex.sdkall.frame;

import static com.JalreVex.Android.GameTestBase.connectNetwork;
import static com.JalreVex.Android.GameTestBase.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;

import cn.zenravex.sdkall.frame.eneity.ChargeResult;
import cn.zenravex.sdkall.frame.eneity.ExceptionLog;
import cn.zenravex.sdkall.frame.eneity.PlatformInfo;
import cn.zenravex.sdkall.frame.eneity.Result;
import cn.zenravex.sdkall.frame.eneity.Session;
import cn.zenravex.sdkall.frame.request.GetDataImpl;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class SdkTasksTest {
	private Context context;
	private ConnectivityManager connectivity;
	private SdkServer server;
	private String url;

	@Before
	public void connect() throws Exception {
		context = RuntimeEnvironment.getApplication();
		connectivity = connectNetwork(context);
		// The server has no file to serve here; only its POST echo is used.
		server = new SdkServer(new byte[0]);
		// Every task posts to this one path; the server answers any path the same way.
		url = server.url("/sdk");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * GetDataImpl and the platform info task both write to this preferences file.
	 */
	private SharedPreferences exceptionPreferences() {
		return context.getSharedPreferences("exception", Context.MODE_PRIVATE);
	}

	@Test
	public void platformInfoIsGivenAfterItsExceptionFlagIsSaved() throws Exception {
		AtomicReference<PlatformInfo> info = new AtomicReference<PlatformInfo>();
		AtomicReference<String> savedFlag = new AtomicReference<String>();
		GetPlatformInfoTask.newInstance().doRequest(context, url, "{\"exlogFlag\":3}", platformInfo -> {
			// The flag is read inside the callback, so the assertion proves it was saved before
			// the listener ran, not merely before the test looked.
			savedFlag.set(exceptionPreferences().getString("exception_flag", null));
			info.set(platformInfo);
		});

		waitFor(() -> info.get() != null);
		// The numeric exlogFlag 3 in the reply is stored as the text 3 under exception_flag.
		assertEquals("3", savedFlag.get());
	}

	@Test
	public void orderIdComesBackInTheChargeResult() throws Exception {
		AtomicReference<ChargeResult> charge = new AtomicReference<ChargeResult>();
		GetOrderIdfromSdkServeTask.newInstance().doRequest(context, url, "{\"orderId\":\"A-17\"}", charge::set);

		waitFor(() -> charge.get() != null);
		assertEquals("A-17", charge.get().orderId);
	}

	@Test
	public void chargeDataArgsAndExceptionUploadReachTheServer() throws Exception {
		AtomicReference<Result> charged = new AtomicReference<Result>();
		AtomicReference<Result> args = new AtomicReference<Result>();
		SaveChargeDataTask.newInstance().doRequest(context, url, "{\"exlogFlag\":4}", charged::set);
		SubmitAgrsTask.newInstance().doRequest(context, url, "{\"exlogFlag\":5}", args::set);
		// The listener is null, so the server's record of the body is the only thing to check.
		SendExceptionToTask.newInstance().doRequest(context, url, "{\"msg\":\"boom\"}", null);

		// The received count is needed as well, because the exception upload has no listener to
		// wait on.
		waitFor(() -> charged.get() != null && args.get() != null && server.received.size() == 3);
		assertEquals(4, charged.get().exlogFlag);
		assertEquals(5, args.get().exlogFlag);
		// This expects the three bodies to reach the server in the order the tasks were called.
		assertEquals("{\"msg\":\"boom\"}", server.received.get(2));
	}

	@Test
	public void sdkInfoGivesASessionAndNullForAReplyThatIsNotJsonOrNone() throws Exception {
		List<Session> notJson = new ArrayList<Session>();
		AtomicReference<Session> session = new AtomicReference<Session>();
		// The server echoes "not json" back, and that reply does not parse, so this listener gets
		// null.
		SaveSdkInfoTask.newInstance().doRequest(context, url, "not json", notJson::add);
		SaveSdkInfoTask.newInstance().doRequest(context, url, "{\"id\":1}", session::set);

		// The tasks run one after the other, so the first has answered when the second does.
		waitFor(() -> session.get() != null);
		assertEquals(1, notJson.size());
		assertNull(notJson.get(0));

		// With the active network removed, the next request must answer its listener with null.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		List<Session> offline = new ArrayList<Session>();
		SaveSdkInfoTask.newInstance().doRequest(context, url, "{\"id\":1}", offline::add);
		waitFor(() -> !offline.isEmpty());
		assertNull(offline.get(0));
	}

	@Test
	public void aNewRequestCancelsTheLastOne() throws Exception {
		GetOrderIdfromSdkServeTask task = GetOrderIdfromSdkServeTask.newInstance();
		// A task that has sent nothing has nothing to cancel, so doCancel gives false.
		assertFalse(task.doCancel());

		List<ChargeResult> first = new ArrayList<ChargeResult>();
		AtomicReference<ChargeResult> second = new AtomicReference<ChargeResult>();
		task.doRequest(context, url, "{\"orderId\":\"first\"}", first::add);
		task.doRequest(context, url, "{\"orderId\":\"second\"}", second::set);

		waitFor(() -> second.get() != null);
		assertEquals("second", second.get().orderId);
		// The second doRequest on the same instance dropped the first request, so the first
		// listener was never called.
		assertTrue(first.isEmpty());
	}

	@Test
	public void wireFormatRoundTripsAndOfflineSendsNothing() throws Exception {
		byte[] body = "{\"orderId\":\"x\"}".getBytes("UTF-8");
		// Bytes passed through compress come back unchanged from unzip.
		assertArrayEquals(body, BaseSdkHttpTask.unzip(new ByteArrayInputStream(BaseSdkHttpTask.compress(body))));
		// Bytes that were never compressed make unzip give null rather than throw.
		assertNull(BaseSdkHttpTask.unzip(new ByteArrayInputStream(body)));

		shadowOf(connectivity).setActiveNetworkInfo(null);
		List<ChargeResult> answers = new ArrayList<ChargeResult>();
		GetOrderIdfromSdkServeTask.newInstance().doRequest(context, url, "{\"orderId\":\"x\"}", answers::add);

		waitFor(() -> !answers.isEmpty());
		assertNull(answers.get(0));
		// Offline, nothing at all reaches the server; the reply is not just ignored.
		assertTrue(server.received.isEmpty());
	}

	@Test
	public void aFailedRequestIsRecordedWithTheDevice() {
		ExceptionLog log = new ExceptionLog();
		log.fileName = "Encrypt2.java";
		log.LineNum = "12";
		log.methodName = "encode";
		log.msg = "bad input";
		log.requestJson = "{}";
		log.requestUrl = url;
		GetDataImpl.getIntance(context).saveExceptionAndDevicesPropertiesToXML(log);

		SharedPreferences saved = exceptionPreferences();
		assertEquals("Encrypt2.java", saved.getString("fileName", null));
		assertEquals("12", saved.getString("LineNum", null));
		assertEquals("encode", saved.getString("methodName", null));
		assertEquals("bad input", saved.getString("msg", null));
		assertEquals("{}", saved.getString("requestJson", null));
		assertEquals(url, saved.getString("requestUrl", null));
		// The model and Android version come from the save itself, not from the log.
		assertEquals(Build.MODEL, saved.getString("model", null));
		assertEquals(Build.VERSION.RELEASE, saved.getString("androidVersion", null));
	}
}
