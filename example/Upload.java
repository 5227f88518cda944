/*
 * Uploads files with HttpUploadFiles, after `mvn -B test`:
 * java -cp 001_xyh/target/classes example/Upload.java http://127.0.0.1:8080/upload user=7 a.jpg b.jpg
 * Arguments with "=" are body parameters, the others file paths.
 */
import java.util.ArrayList;
import java.util.List;

import cn.solvonix.xyh.EvalCallBack;
import cn.solvonix.xyh.EvalParameter;
import cn.solvonix.xyh.HttpUploadFiles;

public class Upload {
	public static void main(String[] args) {
		// args[0] is the URL; with no arguments this throws.
		EvalParameter parameter = new EvalParameter(args[0]);
		List<String> files = new ArrayList<String>();
		for (int i = 1; i < args.length; i++) {
			// Split at the first "=", so "a=b=c" sets a to "b=c", and a path containing "="
			// becomes a parameter.
			int eq = args[i].indexOf('=');
			if (eq < 0) {
				files.add(args[i]);
			} else {
				parameter.setBodyParameter(args[i].substring(0, eq), args[i].substring(eq + 1));
			}
		}
		new HttpUploadFiles().uploadFile(files.toArray(new String[0]), parameter, new EvalCallBack() {
			public void success(String result) {
				System.out.println("success: " + result);
			}

			public void error(Exception e) {
				System.out.println("error: " + e.getMessage());
			}

			public void onProgress(int index, long uploadBytes) {
				System.out.println("file " + index + ": " + uploadBytes + " bytes");
			}
		});
	}
}
