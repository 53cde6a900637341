/*
 * Measures HTTPS download and upload throughput in bits per second. A background thread moves the
 * data while the calling thread samples progress once a second. The public initiate methods run
 * one test per iteration and average the positive results. Each test shares atomic flags and
 * counters with its worker: the worker sets startTimer once data flows and errored on failure. The
 * caller polls these and computes bytes times 8 over elapsed seconds, then ends the transfer by
 * clearing startTimer for a download or counting the shared timer down to 0 for an upload.
 */
package com.lannotia.diagnostics.modules.objects.bin.tests.net;

import com.lannotia.core.logger.ApLog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.HttpsURLConnection;

public class SpeedTester {


	public static double initiateDownloadTest(String fileUrl, int iteration, int duration) throws SpeedException
	{
		double speed = -1;
		double totalSpeed = 0.0;
		int successfulIter = 0;

		// A SpeedException from any run leaves this loop and drops the remaining iterations. Runs
		// returning 0 or -1 are skipped, so results 4e6, -1 and 6e6 average to 5e6. With no
		// positive run, or an iteration of 0 or less, the result is -1.
		for (int i = 0; i < iteration; ++i) {
			double testSpeed = testDownload(fileUrl, duration);

			if (testSpeed > 0.0) {
				totalSpeed += testSpeed;
				++successfulIter;
			}
		}

		if (successfulIter > 0)
			speed = totalSpeed / successfulIter;
		return speed;
	}

	public static double initiateUploadTest(String fileUrl, int bufSize, int iteration, int duration) throws SpeedException
	{
		double speed = -1;
		double totalSpeed = 0.0;
		int successfulIter = 0;

		for (int i = 0; i < iteration; ++i) {
			double testSpeed = testUpload (fileUrl, bufSize, duration);

			if (testSpeed > 0.0) {
				totalSpeed += testSpeed;
				++successfulIter;
			}
		}
		if (successfulIter > 0)
			speed = totalSpeed / successfulIter;
		return speed;
	}




	private static double  testDownload(final String urlString, final int duration) throws SpeedException {
		final AtomicInteger content_length = new AtomicInteger(0);
		final AtomicBoolean finished = new AtomicBoolean(false);
		final AtomicBoolean startTimer = new AtomicBoolean(false);
		final AtomicBoolean errored = new AtomicBoolean(false);

		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpsURLConnection connection = null;
				try {
					byte[] data = new byte[8192];
					URL url = new URL (urlString);
					connection = (HttpsURLConnection)url.openConnection();
					connection.setRequestMethod("GET");
					// A server that takes the connection and never answers ends the test after
					// its duration instead of holding the waiting loop below for good.
					connection.setConnectTimeout(duration * 1000);
					connection.setReadTimeout(duration * 1000);
					int status_code = connection.getResponseCode();
					DataInputStream reader = new DataInputStream(connection.getInputStream());
					if (status_code == HttpsURLConnection.HTTP_OK) {
						startTimer.set (true);
						int length;
						// Reading stops at end of stream or once the sampling thread clears
						// startTimer; only end of stream (read returning -1) marks the download
						// finished.
						while ((length = reader.read(data)) > 0 && length <= 8192 && startTimer.get()) {
							content_length.getAndAdd (length);
						}
						if (length < 0)
							finished.set(true);
					}
					else
					{
						errored.getAndSet(true);
					}
					reader.close();
				}
				catch (Exception ex)
				{
					errored.getAndSet(true);
					ApLog.printStackTrace(ex);
				}
				finally
				{
					if (connection != null)
						connection.disconnect();
				}
			}
		}).start();

		int timer = duration;
		double speed = -1;
		// If the worker fails before data starts, this wait ends on errored, the sampling loop
		// below is skipped and the test returns -1 rather than throwing.
		while (true) {   //Wait for download to begin
			if (startTimer.get() == true || errored.get() == true)
				break;
			try {
				Thread.sleep(200);
			}
			catch (InterruptedException e)
			{
				ApLog.printStackTrace(e);
			}
		}

		while ((timer != 0) && (startTimer.get()==true)) {
			try {
				Thread.sleep(1000);
			}
			catch (InterruptedException e)
			{
				ApLog.printStackTrace(e);
			}

			--timer;

			if (!errored.get())
			{
				boolean done = finished.get();
				// Bytes so far times 8 over seconds since sampling began: 500000 bytes after 2
				// seconds gives 4000000 / 2 = 2000000 bits per second. Each sample replaces the
				// last, so the final one is returned.
				long  noOfbits = content_length.intValue() * 8L;
				int timeElapse = duration - timer;
				speed =  (double)noOfbits / (double) timeElapse;
				ApLog.i("SPEED D time"+timeElapse + "  cl:"+noOfbits +" "+speed);
				if (done)
					break;

			}
			else
			{
				if (startTimer.get() == true)
					startTimer.set(false);
				// An error seen after data started flowing becomes a SpeedException rather than a
				// rate.
				throw new SpeedException();
			}
		}

		// Clearing startTimer stops the worker's read loop when the duration runs out before the
		// download ends.
		startTimer.set(false);
		return speed;
	}

	private static double testUpload(final String uriString, final int bufferSize, final int duration) throws SpeedException {
		final AtomicLong writtenBytes = new AtomicLong(0);
		final AtomicBoolean startTimer = new AtomicBoolean(false);
		final AtomicBoolean errored = new AtomicBoolean(false);
		final AtomicInteger timer = new AtomicInteger(duration);

		new Thread(new Runnable() {
			@Override
			public void run() {
				int datalength = 8192;
				HttpsURLConnection connection = null;

				try {
					// A bufferSize of 0 or less falls back to 8192-byte blocks; the block size
					// also sets the chunk size of the streamed request.
					if (bufferSize > 0)
						datalength = bufferSize;

					byte []data = new byte[datalength];

					Arrays.fill (data, (byte)101);
					URL  url = new URL(uriString);
					connection = (HttpsURLConnection) url.openConnection();
					connection.setRequestMethod("POST");
					connection.setConnectTimeout(duration * 1000);
					connection.setReadTimeout(duration * 1000);
					connection.setDoOutput(true);
					connection.setChunkedStreamingMode (datalength); //We use datalength as the chunk
					DataOutputStream outputStream = new DataOutputStream (connection.getOutputStream());
					startTimer.set (true);
 					// Writes at least one block even when duration is 0, then keeps writing until
 					// the sampling loop counts the shared timer down to 0.
 					do
					{
						outputStream.write(data);
						outputStream.flush();
						// size() is the running byte count of this stream, so writtenBytes holds
						// the total sent so far, not the last block.
						writtenBytes.set (outputStream.size());
					}while (timer.intValue() != 0);

					startTimer.set (false);
					outputStream.flush();
					outputStream.close();

				}
				catch (Exception ex)
				{
					errored.getAndSet(true);
					ApLog.printStackTrace(ex);
				}
				finally
				{
					if (connection != null)
						connection.disconnect();
				}
			}
		}).start();

		while (true) {   //Wait for upload to begin
			// With duration 0 there is nothing to sample, and the writer's one block can start and
			// end between two polls, so there is no wait.
			if (startTimer.get()==true ||errored.get()==true || timer.intValue() == 0)
				break;
			try {
				Thread.sleep(200);
			}
			catch (InterruptedException e)
			{
				ApLog.printStackTrace(e);

			}
		}
		//errored may be true at this point, if connection was closed or terminated.
		double speed = -1;
		while ((timer.intValue() != 0) && (startTimer.get()==true)) {
			try {
				Thread.sleep(1000);
			}
			catch (InterruptedException e)
			{
				ApLog.printStackTrace(e);

			}

			// Decrementing the shared timer is what ends the upload: at 0 the worker leaves its
			// write loop and closes the stream.
			timer.decrementAndGet();
			if (!errored.get())     //Dont calculate the Bps if it was errored
			{
				long  noOfbits = writtenBytes.longValue() * 8;
				int timeElapse = duration - timer.get();
				speed = (double)noOfbits / (double) timeElapse;
				ApLog.i("SPEED U time"+timeElapse + "  cl:"+noOfbits +" "+speed);
            }
			else
			{
				if (startTimer.get() == true)
					startTimer.set(false);
				throw new SpeedException();
			}
		}

		return speed;
	}



}
