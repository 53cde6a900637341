/*
 * Runs one serialized script request off the UI thread through Executor's blocking execute and
 * saves the serialized response as <outputPath>/<scriptName>.json. doInBackground parses the
 * request only to keep its script name for the file. onPostExecute decrements the shared
 * pendingScripts counter before anything else, so the count drops even when nothing is written.
 */
package com.lannotia.smartcare.sandra;

import android.os.AsyncTask;

import com.lannotia.core.logger.ApLog;
import com.lannotia.core.utils.StringUtils;
import com.lannotia.sandy.core.JsonSerializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class AsyncScriptExecutor extends AsyncTask<String, Void, String> {

	private String outputPath = null;
	private Executor executor = null;
    private AtomicInteger pendingScripts = null; 
	/**
	 * Filled by Executor.execute, which clears it and writes the serialized SandyResponse,
	 * including failure responses.
	 */
	final StringBuilder output = new StringBuilder();
	SandyRequest request = null;
	
	public AsyncScriptExecutor(Executor sandraExecutor, AtomicInteger pendingScripts, String outPath) {
		super();
		this.outputPath = outPath;
		this.executor = sandraExecutor;
		this.pendingScripts = pendingScripts;
	}
	
	@Override
	protected String doInBackground(String... params) {
		// A request that cannot be parsed returns null, so no script runs and no file is written.
		request = (SandyRequest)JsonSerializer.getInstance().deserialize(params[0], SandyRequest.class);
		if(request == null)
			return null;

		executor.execute(params[0], output);
		return output.toString();
	}

	protected void onPostExecute(String result) {
        // AsyncTask runs this on the UI thread after doInBackground returns.
        pendingScripts.decrementAndGet();
		if(StringUtils.isValid(result) == false)
			return;

		FileOutputStream fos = null;
		try {
			File f = new File(outputPath, request.scriptName+".json");
			// This stops a scriptName containing path parts such as "../" from writing outside
			// outputPath.
			if (!isInsideOutputPath(f)) {
				ApLog.e("Output file outside output path: " + request.scriptName);
				return;
			}
			f.createNewFile();
			
			fos = new FileOutputStream(f);
			fos.write(result.getBytes());
			fos.close();
		} catch (IOException ex) {
			ApLog.printStackTrace(ex);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	private boolean isInsideOutputPath(File f) throws IOException {
		// Appending "." and canonicalizing resolves links and dots. The trailing separator means a
		// base of "/data/out" gives "/data/out/", so "/data/out2/x.json" fails the prefix test
		// while "/data/out/x.json" passes.
		String basePath = new File(outputPath, ".").getCanonicalPath();
		if (!basePath.endsWith(File.separator))
			basePath += File.separator;
		return f.getCanonicalPath().startsWith(basePath);
	}

}
