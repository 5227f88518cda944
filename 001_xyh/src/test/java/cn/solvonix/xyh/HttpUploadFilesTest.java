/*
 * Runs HttpUploadFiles against a local multipart server that is started once per class, writing
 * temp files and collecting the callbacks into a Result whose latch the helper waits on. The tests
 * check the server's echoed line, the progress count, and the error messages.
 */
package cn.solvonix.xyh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import stubs.UploadServer;

/**
 * Uploads through HttpUploadFiles to the stand-in upload server.
 */
public class HttpUploadFilesTest {
	static HttpServer server;
	static String base;

	/** What the callbacks were given. */
	static class Result implements EvalCallBack {
		final CountDownLatch done = new CountDownLatch(1);
		/**
		 * One slot per file index, so only uploads of up to two files fit. The first test reads
		 * index 1 as the 12 bytes of its second file.
		 */
		final long[] progress = new long[2];
		String success;
		Exception error;

		public void success(String result) {
			success = result;
			done.countDown();
		}

		public void error(Exception e) {
			error = e;
			done.countDown();
		}

		public void onProgress(int index, long uploadBytes) {
			progress[index] = uploadBytes;
		}
	}

	@BeforeClass
	public static void startServer() throws Exception {
		server = UploadServer.start(0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	static String file(String text) throws Exception {
		File f = File.createTempFile("upload", ".txt");
		f.deleteOnExit();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f.getPath();
	}

	static Result upload(String[] files, EvalParameter parameter) throws Exception {
		Result result = new Result();
		new HttpUploadFiles().uploadFile(files, parameter, result);
		// Waits at most ten seconds. On timeout the result comes back with its fields unset, so
		// the test fails instead of hanging.
		result.done.await(10, TimeUnit.SECONDS);
		return result;
	}

	@Test
	public void uploadsFilesWithQueryParameters() throws Exception {
		EvalParameter parameter = new EvalParameter(base + "/upload");
		parameter.setBodyParameter("user", 7);
		Result result = upload(new String[] { file("hello"), file("hello world!") }, parameter);
		// Body parameters arrive as the query string with a trailing '&'. Each part is field fileN
		// named xxxN.jpg, and 5 and 12 are the byte lengths of the texts.
		assertEquals("user=7& file0:xxx0.jpg:5 file1:xxx1.jpg:12", result.success);
		assertEquals(12, result.progress[1]);
	}

	@Test
	public void missingFileIsNamed() throws Exception {
		String missing = new File("no-such-file.jpg").getAbsolutePath();
		Result result = upload(new String[] { file("hello"), missing }, new EvalParameter(base + "/upload"));
		assertEquals("文件不存在:" + missing, result.error.getMessage());
	}

	@Test
	public void badStatusAndUrlAreErrors() throws Exception {
		Result result = upload(new String[] { file("hello") }, new EvalParameter(base + "/other"));
		assertEquals("网络错误:404", result.error.getMessage());
		// An EvalParameter with no URL must end in error().
		assertNotNull(upload(new String[] { file("hello") }, new EvalParameter()).error);
	}
}
