package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.RequestContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the upload server that HttpUploadFiles posts to: answers one line,
 * the raw query string, then " fieldName:fileName:byteCount" for each part.
 */
public class UploadServer {

	/**
	 * Starts the server on 127.0.0.1 (port 0: any free port) with the context /upload.
	 */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/upload", new HttpHandler() {
			@Override
			public void handle(final HttpExchange exchange) throws IOException {
				String query = exchange.getRequestURI().getRawQuery();
				StringBuilder answer = new StringBuilder(query == null ? "" : query);
				int code = 200;
				try {
					FileItemIterator items = new FileUpload().getItemIterator(new RequestContext() {
						public String getCharacterEncoding() {
							return "UTF-8";
						}

						public String getContentType() {
							return exchange.getRequestHeaders().getFirst("Content-Type");
						}

						public int getContentLength() {
							return -1;
						}

						public InputStream getInputStream() {
							return exchange.getRequestBody();
						}
					});
					while (items.hasNext()) {
						FileItemStream item = items.next();
						InputStream in = item.openStream();
						byte[] buffer = new byte[2048];
						long count = 0;
						for (int n; (n = in.read(buffer)) != -1;) {
							count += n;
						}
						answer.append(" " + item.getFieldName() + ":" + item.getName() + ":" + count);
					}
				} catch (FileUploadException | IOException e) {
					code = 400;
					answer = new StringBuilder(String.valueOf(e.getMessage()));
				}
				byte[] body = (answer + "\n").getBytes("UTF-8");
				exchange.sendResponseHeaders(code, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("http://127.0.0.1:" + server.getAddress().getPort() + "/upload");
	}
}
