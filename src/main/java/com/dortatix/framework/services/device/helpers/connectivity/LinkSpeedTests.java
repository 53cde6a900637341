/*
 * Runs three network measurements, each as a TestObject whose Execute starts a background thread
 * and returns true at once. DownlinkTest streams a URL byte by byte. It passes the content length
 * and then timed progress to Enqueue, and finally a Mbit/s figure to EnqueueResult. PingHost times
 * repeated HTTP connects, racing each one against a 3.5 s timer. It reports every attempt and then
 * their average. LatencyTest times a single connect. Results reach the caller only through these
 * inherited Enqueue calls, not through Execute's return value.
 */
package com.dortatix.framework.services.device.helpers.connectivity;

import logging.LogFormatter;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.dortatix.framework.services.device.helpers.TestObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import promise.Promise;

import org.json.JSONObject;

public class LinkSpeedTests {
	/**
	 * IPC support class: preforms downlink speed tests on the
	 * 	supplied URL.
	 * 
	 */
	public class DownlinkTest extends TestObject {
		/**
		 * c'tor - normal, should not be called directly.
		 */
		public DownlinkTest(short usTestIndex, int nDemiseTime, Context ctxContext, Promise prmContinued, Object... pArgs) {
			super(usTestIndex, nDemiseTime, ctxContext, prmContinued, pArgs);
		}
		
		/**
		 * Execute this test.
		 * 
		 * @param pArgs
		 *  - 0 - Download URL.
		 *  - 1 - Maximum test time. 
		 * 
		 * @return true.
		 */
		@Override
		public boolean Execute(Object... pArgs) { 
			// The arguments are cast without checks, so pArgs must hold a String URL and then an
			// Integer limit in milliseconds, because run compares the limit with elapsed
			// milliseconds.
			DownSpeedTester DownTester = new DownSpeedTester();
			DownTester.SetDownUrl((String) pArgs[0]);
			DownTester.SetStraceContext(m_nContext);
			DownTester.SetTimeToFinish((Integer) pArgs[1]);
			new Thread(DownTester).start();
			return true;
		}

		/**
		 * Test processor class.
		 * 
		 */
		public class DownSpeedTester implements Runnable {
			String		sDownUrl 		= ""; 
			/**
			 * Stays -1 unless the read loop ends with at least one byte read and no exception.
			 */
			double		nDownLink		= -1;
			int 		nTraceContext 	= 0;
			int			nTimeToFinish	= 0;

			/**
			 * returned downlink speed in Mbit/s (-1 if failed).
			 */
			public double GetDownSpeed() {
				return nDownLink;
			}

			/**
			 * set the URL to download from
			 */
			public void SetDownUrl(String sUrl) {
				sDownUrl = sUrl;
			}

			/**
			 * set the trace context
			 */
			public void SetStraceContext(int nNewContext) {
				nTraceContext = nNewContext;
			}

			public void SetTimeToFinish(int nTTF) {
				nTimeToFinish = nTTF;
			}
			
			/**
			 * IPC test processor
			 */
			public void run() {
				InputStream in = null;
				try {
					// A null URL skips the measurement, so -1 is reported.
					if (sDownUrl != null) {
						URL urlDown = new URL(sDownUrl);
						URLConnection conncetcion = urlDown.openConnection();
						conncetcion.setUseCaches(false);
						JSONObject jResult 	= new JSONObject(); 
						// URLConnection gives -1 here when the server sends no length, so the
						// FileSize message can be -1.
						jResult.put("FileSize", conncetcion.getContentLength());
						Enqueue(jResult);
						long 			TimeStart 	= System.currentTimeMillis();
						int 			byte_count 	= 0;
						int 			byte_read 	= -1;
						// last byte actually read, stays -1 if nothing was read
						int 			byte_last 	= -1;
						in = conncetcion.getInputStream();
						// This timer is kept apart from TimeStart so that progress messages go out
						// at most about once every 500 ms, while TimeStart keeps measuring the
						// whole download.
						long 			WebTimer 	= System.currentTimeMillis();
						while((byte_read = in.read()) != -1){
							byte_count++;
							byte_last = byte_read;
							// The progress and time-limit checks run only after every 1024th byte,
							// so the limit is checked at 1 KiB steps.
							if ((byte_count % 1024) == 0) {
								long TimePast = System.currentTimeMillis() - TimeStart;
								if ((System.currentTimeMillis() - WebTimer) >= 500) {
									WebTimer 	= System.currentTimeMillis();
									jResult 	= new JSONObject(); 
									jResult.put("BytesDownloaded", byte_count);
									jResult.put("TimePast", TimePast);
									Enqueue(jResult);
								}
	
								// Ends the download early once the time limit passes, so the speed
								// is computed from the partial byte count.
								if (TimePast >= nTimeToFinish) {
									break;
								}
							}
						}
						
						// byte_last still -1 means the body was empty, so no speed is reported.
						if ((byte_count < 0) || (byte_last == -1)) {
							nDownLink = -1;
						} else {
							// Converts bytes to megabits (1024*1024 bits) per second. For example,
							// 2,621,440 bytes in 4000 ms gives 20,971,520 bits, which is 20 Mbit
							// over 4 s, or 5 Mbit/s.
							nDownLink = ((((double) byte_count) * 8) / (1024 * 1024 )) 
														/ ((((double)(System.currentTimeMillis() - TimeStart)) / 1000));
						}
					}
				}
				catch (Exception e) {
					Log.d("mce", LogFormatter.format("[DownSpeedTester] Exception: " + e));
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							Log.d("mce", LogFormatter.format("[DownSpeedTester] failed to close stream: " + e));
						}
					}
				}
				// This is outside try/finally, so a result is enqueued on every path. An exception
				// thrown before the speed is computed leaves it at -1.
				EnqueueResult(nDownLink);
			}
		}
	}


	/**
	 * IPC support class: preforms a ping test on the
	 * 	supplied URL.
	 * 
	 */
	public class PingHost extends TestObject {	
		/**
		 * c'tor - normal, should not be called directly.
		 */
		public PingHost(short usTestIndex, int nDemiseTime, Context ctxContext, Promise prmContinued, Object... pArgs) {
			super(usTestIndex, nDemiseTime, ctxContext, prmContinued, pArgs);
		}
		
		/**
		 * Execute this test.
		 * 
		 * @param pArgs
		 *  - 0 - Test URL
		 * 	- 1 - Amount of pings to perform
		 * 
		 * @return true.
		 */
		@Override
		public boolean Execute(Object... pArgs) {
			try {
						Pinger pingTester = new Pinger();
						// The count is taken only when a second argument exists and is an Integer;
						// otherwise one ping is done.
						if ((pArgs.length > 1) && ((pArgs[1].getClass().equals(Integer.TYPE)) || (pArgs[1].getClass().equals(Integer.class)))) {
							pingTester.SetAmount((Integer) pArgs[1]);
						}
						
						// If this cast or any earlier step throws, the exception is logged and no
						// thread starts, so this test enqueues no result.
						pingTester.SetUrl((String) pArgs[0]);
						new Thread(pingTester).start();
			}
			catch (Exception e) {
				Log.e("mce", LogFormatter.format("[PingHost] (Execute) Exception: " + e));
			}
			return true;
		}
		
		/**
		 * Test processor class.
		 * 
		 */
		public class Pinger implements Runnable {
			long 	ping 					= -1;
			/**
			 * Sums only the successful attempts, which are counted in nNumberOfPingsDone, so that
			 * the average ignores timeouts.
			 */
			long 	uAllPings				= 0;
			int 	nNumberOfPings			= 1;
			int 	nNumberOfPingsDone		= 0;
			String 	sUrl					= "";
			
			/**
			 * Return the ping found by the last ping attempt (-1 if failed).
			 * 
			 * @return ping
			 */
			public long GetPing() {
				return ping;
			}
			
			/**
			 * Set amount of pings to preform.
			 */
			public void SetAmount(int nAmount) {
				nNumberOfPings = nAmount;
			}
			
			/**
			 * Set URL to ping.
			 */
			public void SetUrl(String sNewUrl) {
				sUrl = sNewUrl;
			}
			
			/**
			 * Preform test: ping supplied URL.
			 */
			public void run() {
				try {
					for (int i = 0; i < nNumberOfPings; i++) {
						// Each attempt gets a new Message that serves as both lock and result
						// slot: what 0 means pending and 1 means settled, and obj holds the time
						// in ms or -1.
						final Message MsgToPing = Message.obtain();
						MsgToPing.what 	= 0;	
						MsgToPing.obj 	= -1L;
						
						try {
							Thread pingerThread = new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										long weStarted 	= System.currentTimeMillis();
										
										URL urlPing = new URL(sUrl);
										HttpURLConnection connection = (HttpURLConnection) urlPing.openConnection();
										connection.setConnectTimeout(3500);
										connection.setReadTimeout(3500);
										connection.connect();								
										
										long ping 		= System.currentTimeMillis() - weStarted;
										connection.disconnect();
		
										// The connect thread and the timer thread race here.
										// Whichever first finds what still 0 settles the result
										// and wakes the waiter, and the later one changes nothing.
										synchronized (MsgToPing) {
											if (MsgToPing.what == 0) {
												MsgToPing.what = 1;
												MsgToPing.obj = ping;
												MsgToPing.notify();
											}
										}
									} catch (Exception e) {
										Log.e("mce", LogFormatter.format("PingTest pingerThread iteration Exception: " + e));
									}
								}});
							pingerThread.start();
				
							// The timer settles -1 after 3500 ms, so an attempt never blocks the
							// loop longer than that, even if the connect hangs.
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										Thread.sleep(3500);
										synchronized (MsgToPing) {
											if (MsgToPing.what == 0) {
												MsgToPing.what = 1;
												MsgToPing.obj = -1L;
												MsgToPing.notify();
											}
										}
									} catch (Exception e) {
										Log.e("mce", LogFormatter.format("PingTest-timeoutThread iteration Exception: " + e));
									}
								}
							}).start();
							
							// Waits only if neither thread has settled yet, so a notify that came
							// before this point is not missed.
							synchronized (MsgToPing) {
								if (MsgToPing.what == 0) {
									MsgToPing.wait();
								}
							}
						}
						catch (Exception e) {
						}
						
						ping = ((Long) MsgToPing.obj).longValue();
						// A settled time of 3500 ms or more counts as a failure, like a timeout.
						if ((ping == -1) || (ping >=3500)) {
							ping = -1;
						} else {
							uAllPings += ping;
							nNumberOfPingsDone++;
						}
						
						JSONObject jResult = new JSONObject();
						try {
							jResult.put("Ping", ping);
							Enqueue(jResult);
							// Pauses 100 ms between attempts.
							Thread.sleep(100);
						}
						catch (Exception e) {
						}
					}
				}
				catch (Exception e) {
					Log.e("mce", LogFormatter.format("PingTest Exception: " + e));
				}
				
				// For example, attempts of 40 ms, a timeout and 60 ms give 100 / 2 = 50. If no
				// attempt succeeds, ping keeps its last value, -1.
				if (nNumberOfPingsDone > 0) {
					ping = uAllPings / nNumberOfPingsDone;
				} 
				
				EnqueueResult(ping);
			}
		}
	}
	

	/**
	 * IPC support class: perform latency test on supplied URL.
	 * 
	 */
	public class LatencyTest extends TestObject {
		/**
		 * Takes the Promise before the Context, unlike the other tests, and passes them to super
		 * in the same order they use.
		 */
		public LatencyTest(short usTestIndex, int nDemiseTime, Promise prmContinued, Context ctxContext, Object... pArgs) {
			super(usTestIndex, nDemiseTime, ctxContext, prmContinued, pArgs);
		}
		
		/**
		 * Execute this test.
		 * 
		 * @param pArgs
		 * 	- 0 - Test URL
		 * 
		 * @return true.
		 */
		@Override
		public boolean Execute(Object... pArgs) {
			final String strUrl = (String) pArgs[0];
			new Thread(new Runnable() {
				public void run() {
					// Stays -1 if parsing the URL or connecting throws.
					long nRetval = -1;
					try {
						long 			nTimeBefore = System.currentTimeMillis();
						URL 			url 		= new URL(strUrl);
						URLConnection 	urlc 		= url.openConnection();
						
						urlc.setUseCaches(false);
						urlc.connect();
						
						// The time covers URL parsing and connecting; nothing is sent or read.
						nRetval = System.currentTimeMillis() - nTimeBefore;
					}
					catch (Exception e) {
						Log.e("mce", LogFormatter.format("[LinkSpeedTests] (Execute) Exception: " + e));
					}
					
					EnqueueResult(nRetval);
				}
			}).start();
			
			return true;
		}
	}
}
