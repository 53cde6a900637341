/*
 * Runs named scripts and sandbag API methods for serialized requests and reports each result as a
 * serialized SandyResponse. Every name must start with a prefix from the
 * valid_sanskripts_namespace resource. Names under the runtime prefix are turned by
 * SandBagMethodInfo into an interface and method found through the loader. Other names are loaded
 * as script classes with inner In and Out types and a run method. execute has three forms:
 * fire-and-forget, callback-based on a new thread with optional AsyncPurgeTimer interim reports,
 * and blocking with the output in a StringBuilder. get creates one shared instance and dispose
 * clears it.
 */
package com.lannotia.smartcare.sandra;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.lannotia.core.logger.ApLog;
import com.lannotia.sandy.core.JsonSerializer;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.smartcare.R;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

public class Executor {
	private Loader loader;
	/**
	 * These names are joined to a script name with "$" to form the binary names of its nested
	 * argument classes.
	 */
	protected static final String SanskriptInArgTypeName = "In";
	protected static final String SanskriptOutArgTypeName = "Out";
	protected static final String SandBagNamespacePrefix = "com.lannotia.sandy.sandbag.";
	protected static final String SanskriptRuntimeNamespacePrefix = "com.lannotia.sanskripts.runtime.";
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	private Context mContext = null;
	private static Executor executor = null;
	private static final String TAG = "Executor";
	private Executor(Context ctx, Handler handler) {
		mContext = ctx;
		loader = Loader.get(ctx, handler);
	}

	/**
	 * Only the first call's ctx and handler are used; later calls return the same instance until
	 * dispose clears it.
	 */
	public static Executor get(Context ctx, Handler handler) {
		if( executor == null)
			executor = new Executor(ctx, handler);
		return executor;
	}

	private static boolean IsRuntimeSanskript(String ns) {
		ns = ns.trim();
		return ns.startsWith(SanskriptRuntimeNamespacePrefix);
	}
	private boolean validateNamespace(String scriptName) {
		boolean ret = false;
		if(scriptName == null || scriptName.isEmpty())
			return ret;

		// Matching is by prefix only, so any class under a listed package passes; a null or empty
		// name fails before the loop.
		for (String ns  : mContext.getResources().getStringArray(R.array.valid_sanskripts_namespace)) {
			String scriptName_ = scriptName.trim();
			if(scriptName_.startsWith(ns) == true) {
				ret = true;
				break;
			}
		}
		return ret;
	}
	/**
	 * Fire-and-forget form. It returns true as soon as the worker thread starts, and the script's
	 * status and output are discarded. Unlike the callback form, it does not separate runtime
	 * names, so they go through class loading here too.
	 */
	public boolean execute(SandyRequest sandyRequest) {

		if (sandyRequest == null)
			return false;

		final String sessionId = sandyRequest.sessionId;
		final String sanskriptName = sandyRequest.scriptName.trim();
		final String jsonInArg = sandyRequest.input;

		// Validate namespace
		if(validateNamespace(sanskriptName) == false)
			return false;
		
		final String skriptInArgTypeName = sanskriptName + "$"
				+ SanskriptInArgTypeName;
		final String skriptOutArgTypeName = sanskriptName + "$"
				+ SanskriptOutArgTypeName;

		// Loading the nested In class doubles as the existence check for the script; when it is
		// missing the method returns false.
		Class<?> klass = loader.loadClass(skriptInArgTypeName);

		if (klass != null) {
			final Object skript = loader.createInstance(sanskriptName);
			
			// Example: the script "a.b.Foo" uses "a.b.Foo$In" and "a.b.Foo$Out". The input JSON is
			// deserialized into a fresh Foo$In, and if that gives null an empty Foo$In is used, so
			// the script still runs with default input.
			Object inArg_ = loader.deserializeInto(jsonInArg, loader.createInnerClassObject(skript, skriptInArgTypeName));
			if (inArg_ == null) {
				inArg_ = loader.createInnerClassObject(skript,
						skriptInArgTypeName);
			}
			final Object inArgument = inArg_;
			final Object outArg = loader.createInnerClassObject(skript,
					skriptOutArgTypeName);

			final IRuntimeContext runtimeContext = loader
					.getRuntimeContext(sessionId);
			new Thread(new Runnable() {
				@Override
				public void run() {
					Method runMethod = loader.getRunMethod(sessionId,
							sanskriptName);
					try {
						// When any part is missing, nothing runs and nothing is reported.
						if (runtimeContext == null || inArgument == null
								|| outArg == null || skript == null
								|| runMethod == null) {
						} else {
							runMethod.invoke(skript, runtimeContext,
									inArgument, outArg);
						}
					} catch (Exception ex) {
						ApLog.printStackTrace(ex);
					}
				}
			}).start();
			return true;
		} else {
			return false;
		}
	}

	public boolean execute(String request, Callback callback) {
		// A request that cannot be parsed returns false without calling the callback, unlike every
		// other failure in the overload below.
		SandyRequest sandyRequest = loader.deserialize(request);
		return execute(sandyRequest, callback);
	}
	/**
	 * Every path that returns false here first delivers a failure response through answer. Paths
	 * that return true deliver exactly one final response later, from a worker thread.
	 */
	public boolean execute(SandyRequest sandyRequest, Callback callback) {

		if (sandyRequest == null)
			return false;
		
		final SandyResponse response = new SandyResponse();
		final String sessionId = sandyRequest.sessionId;
		final String sanskriptName = sandyRequest.scriptName.trim();
		final String jsonInArg = sandyRequest.input;

		// Validate namespace
		if(validateNamespace(sanskriptName) == false)
		{
			// BadRequest falls through the remaining branches to the answer call at the end of the
			// method.
			response.status = StatsCodes.BadRequest;
		} 
		else if (! IsRuntimeSanskript(sanskriptName))
		{
			final String skriptInArgTypeName = sanskriptName + "$"
				+ SanskriptInArgTypeName;
			final String skriptOutArgTypeName = sanskriptName + "$"
				+ SanskriptOutArgTypeName;

			Class<?> klass = loader.loadClass(skriptInArgTypeName);

			if (klass == null) {
				response.status = StatsCodes.NotImplemented;
			} else {
				final Object skript = loader.createInstance(sanskriptName);
			
				Object inArg_ = loader.deserializeInto(jsonInArg, loader.createInnerClassObject(skript, skriptInArgTypeName));
				if (inArg_ == null) {
					inArg_ = loader.createInnerClassObject(skript,
							skriptInArgTypeName);
				}
				final Object inArgument = inArg_;
				final Object outArg = loader.createInnerClassObject(skript,
						skriptOutArgTypeName);

				final IRuntimeContext runtimeContext = loader
						.getRuntimeContext(sessionId);
				
				// Setup purging
				AsyncPurgeTimer timer = null;
				// Interim reports go through the same callback as the final one, but they carry
				// status 206 and a random responseId that is fixed for this run.
				if(sandyRequest.asyncPurgeInterval > 0) {
					AsyncPurgeTimer.Callback purgeCallback = new AsyncPurgeTimer.Callback() {
						
						@Override
						public void onPurgeDataAvailable(SandyResponse resp) {
							callback.onOutputAvailable(JsonSerializer.getInstance().serialize(resp));
						}
					};
					
					timer = new AsyncPurgeTimer(outArg, UUID.randomUUID().toString(),sandyRequest, purgeCallback);
					timer.start();
				}
				// The interim reports end, and the timer's thread with them, once the run ends.
				final AsyncPurgeTimer purgeTimer = timer;

				new Thread(new Runnable() {
					@Override
					public void run() {
						Method runMethod = loader.getRunMethod(sessionId,
								sanskriptName);
						try {
							if (runtimeContext == null || inArgument == null
									|| outArg == null || skript == null
									|| runMethod == null) {
								response.status = StatsCodes.NotImplemented;
								
							} else {
								// The run method must return an Integer, which becomes the
								// response status; the Out object, serialized after the run,
								// becomes the output.
								response.status = (Integer)runMethod.invoke(skript,
										runtimeContext, inArgument, outArg);
								response.output = loader.serialize(outArg);
							}
							if (purgeTimer != null)
								purgeTimer.cancel();
							callback.onOutputAvailable(JsonSerializer.getInstance().serialize(response));
						} catch (Exception ex) {
							ApLog.printStackTrace(ex); ApLog.e("Exception : " + ex.toString() + "  sanskriptName = " + sanskriptName);
							if (purgeTimer != null)
								purgeTimer.cancel();
							// When every part existed, whatever the script wrote into Out before
							// failing is still sent along with InternalServerError.
							if(runtimeContext != null && inArgument != null && outArg != null && skript != null && runMethod != null) {
								response.output = loader.serialize(outArg);
							}

							response.status = StatsCodes.InternalServerError;
							callback.onOutputAvailable(JsonSerializer.getInstance().serialize(response));
						}
					}
				}).start();
				return true;
			}
		} else {
			// Invoke sandbag methods
			SandBagMethodInfo sandBagMethodInfo = new SandBagMethodInfo();
			// Parse method and type name
			if (!sandBagMethodInfo.tryParseFromString(sanskriptName)){
				response.status = StatsCodes.NotImplemented;
			} else {
				Log.d(TAG, String.format("sandbag to call: %s::%s", sandBagMethodInfo.InterfaceName, sandBagMethodInfo.MethodName));
				loader.getRuntimeContext(sessionId);
				// The interface name comes from SandBagMethodInfo; a null result means the loader
				// has no instance for it.
				Object apiObject = loader.getApiObjectFromTypeName(sandBagMethodInfo.InterfaceName);
				// These early returns report failure through the callback and the false result.
				if(apiObject == null) {
					Log.e(TAG, String.format("object instance of type does not exists: %s", sandBagMethodInfo.InterfaceName));
					response.status = StatsCodes.NotImplemented;
					return answer(response, callback);
				}
			
				Method[] methods = apiObject.getClass().getMethods();
				Method apiMethodToExecute = null;
				java.lang.reflect.Type[] types = null;
				
				// Among public methods of that name, the overload taking as many arguments as the
				// input gives wins, else the last one found.
				for(int i = 0; i < methods.length; i++) {
					if(methods[i].getName().equals(sandBagMethodInfo.MethodName)) {
						apiMethodToExecute = methods[i];
						types = methods[i].getParameterTypes();
						// Example: the input "[1,2]" counts 2, so with overloads get() and
						// get(a,b) the loop stops at get(a,b).
						if(types.length == argumentCount(sandyRequest.input))
							break;
					}
				}
				if(apiMethodToExecute == null) {
					Log.e(TAG, String.format("method not found in type definition: %s::%s", sandBagMethodInfo.InterfaceName, sandBagMethodInfo.MethodName));
					response.status = StatsCodes.NotImplemented;
					return answer(response, callback);
				}
				try {
					// Input that is not a JSON array throws here and is answered as NotImplemented
					// in the catch below.
					JSONArray paramsArray = new JSONArray(sandyRequest.input);
					// This is needed because the loop may have kept an overload whose parameter
					// count differs from the input.
					if(paramsArray.length() != types.length) {
						Log.e(TAG, String.format("unmatched number of parameters in method: %s::%s", sandBagMethodInfo.InterfaceName, sandBagMethodInfo.MethodName));
						response.status = StatsCodes.NotImplemented;
						return answer(response, callback);
					}
					
					final Object[] params = new Object[types.length];
					for(int i = 0; i < params.length; i++) {
						// Each element is read in its string form and converted by JsonSerializer
						// into the declared parameter type at the same position.
						String currParam = paramsArray.getString(i);
						java.lang.reflect.Type paramType = types[i];
						Object paramValue = JsonSerializer.getInstance().deserialize(currParam, paramType);
						params[i] = paramValue;
					}
					final Method finalApiMethodToExecute = apiMethodToExecute;
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							try {
								Object result = finalApiMethodToExecute.invoke(apiObject, params);
								try {
									// The public "value" field of the declared return type is
									// wrapped as {"retValue": ...}; a return type without it
									// leaves output null.
									java.lang.reflect.Field retValField = finalApiMethodToExecute.getReturnType().getField("value");
									response.output = " { \"retValue\" : "  + JsonSerializer.getInstance().serialize(retValField.get(result)) + "}" ;
								} catch (NoSuchFieldException e) {
									response.output = null;
								}
								try {
									// A return type without a "status" field is reported as Ok.
									java.lang.reflect.Field retValField = finalApiMethodToExecute.getReturnType().getField("status");
									response.status = (Integer)retValField.get(result);
								} catch (NoSuchFieldException e) {
									response.status = StatsCodes.Ok;
								}
								// Only the sandbag branch of this method echoes the request's
								// refObj in its reply.
								response.refObj = sandyRequest.refObj;
								callback.onOutputAvailable(JsonSerializer.getInstance().serialize(response));
							} catch (Exception ex) {
								ApLog.printStackTrace(ex); ApLog.e("Exception : " + ex.toString() + "  sanskriptName = " + sanskriptName);
								response.status = StatsCodes.InternalServerError;
								response.refObj = sandyRequest.refObj;
								callback.onOutputAvailable(JsonSerializer.getInstance().serialize(response));
							}
						}
					}).start();
					return true;
				} catch (JSONException e) {
					Log.d(TAG, String.format("invalid json in sandy request input: %s", sandyRequest.input));
					response.status = StatsCodes.NotImplemented;
					return answer(response, callback);
				}
			}
		}
		// 400 and 501 found before any script thread starts
		return answer(response, callback);
	}

	/**
	 * Invalid JSON yields -1, which matches no overload, so the loop keeps the last method with
	 * that name; the later parse then fails.
	 */
	private static int argumentCount(String input) {
		try {
			return new JSONArray(input).length();
		} catch (JSONException e) {
			return -1;
		}
	}

	/**
	 * The response is delivered on the calling thread, and the method returns false so callers can
	 * write return answer(...).
	 */
	private static boolean answer(SandyResponse response, Callback callback) {
		callback.onOutputAvailable(JsonSerializer.getInstance().serialize(response));
		return false;
	}
	public interface Callback {
		void onOutputAvailable(String out);
	}
	
	private class SandBagMethodInfo
	{
		public String InterfaceName = "";
		public String MethodName = "";
		/**
		 * Maps a runtime name to a sandbag interface and method. For example,
		 * "com.lannotia.sanskripts.runtime.net.wifi.GetState" gives the tokens net, wifi and
		 * GetState, the interface "com.lannotia.sandy.sandbag.net.IWifi" and the method
		 * "getState". Fewer than two tokens fail.
		 */
		public boolean tryParseFromString(String ns)
		{
			boolean ret = false;
			// replace removes the prefix wherever it appears in the string, not only at the start.
			ns = ns.replace(SanskriptRuntimeNamespacePrefix, "");
			if(ns.length() == 0)
				return false;

			String[] tokens = ns.split("\\.");
			if(tokens.length < 2)
				return false;

			int interfaceNameIndex = tokens.length-2;
			
			String interfaceName = tokens[interfaceNameIndex];
			// A one-letter token still works, for example "x" becomes "IX".
			if(interfaceName.length() > 1)
				interfaceName = "I"+ Character.toUpperCase(interfaceName.charAt(0)) + interfaceName.substring(1);
			else
				interfaceName = "I"+ Character.toUpperCase(interfaceName.charAt(0));
			
			String methodName = tokens[tokens.length-1];
			if(methodName.length() > 1)
				MethodName = Character.toLowerCase(methodName.charAt(0)) + methodName.substring(1);
			else
				MethodName = ""+ Character.toLowerCase(methodName.charAt(0));
			
			InterfaceName = SandBagNamespacePrefix;
			// All tokens before the second-to-last become package segments under the sandbag
			// prefix.
			for(int i = 0; i < interfaceNameIndex; i++)
				InterfaceName += tokens[i] + ".";
			
			InterfaceName += interfaceName;
			ret = true;

			return ret;
		}
	}
	
	/**
	 * Synchronous variant. Output is always cleared and replaced with the serialized response,
	 * even on failure. It returns true only when a script's run method or a sandbag method completed.
	 */
	public boolean execute(String rInput, StringBuilder output) {
		boolean ret = false;

		SandyResponse response = new SandyResponse();

		try {

			SandyRequest request = loader.deserialize(rInput);
			if (request == null)
				throw new IllegalArgumentException("request could not be parsed");
			String sessionId = request.sessionId;
			String sanskriptName = request.scriptName;
			String jsonInArg = request.input;
			
			// Validate namespace
			if(validateNamespace(sanskriptName) == false)
			{
				response.status = StatsCodes.BadRequest;
			} else {
				sanskriptName = sanskriptName.trim();
				if (! IsRuntimeSanskript(sanskriptName))
				{
					String skriptInArgTypeName = sanskriptName + "$"
						+ SanskriptInArgTypeName;
					String skriptOutArgTypeName = sanskriptName + "$"
						+ SanskriptOutArgTypeName;

					Class<?> klass = loader.loadClass(skriptInArgTypeName);

					if (klass == null) {
						response.status = StatsCodes.NotImplemented;
					} else {
						Object skript = loader.createInstance(sanskriptName);
			
						Object inArg = loader.deserializeInto(jsonInArg, loader.createInnerClassObject(skript, skriptInArgTypeName));

						if (inArg == null) {
							inArg = loader.createInnerClassObject(skript,
									skriptInArgTypeName);
						}
						
						Object outArg = loader.createInnerClassObject(skript,
								skriptOutArgTypeName);

						IRuntimeContext runtimeContext = loader
								.getRuntimeContext(sessionId);
						// Unlike the other forms, the run method is invoked on the calling thread,
						// which blocks until the script returns.
						Method runMethod = loader.getRunMethod(sessionId,
								sanskriptName);
						if (runtimeContext == null || inArg == null
								|| outArg == null || skript == null
								|| runMethod == null) {
							response.status = StatsCodes.NotImplemented;
							
						} else {
							Object objResult = runMethod.invoke(skript,
									runtimeContext, inArg, outArg);
							// A result that is not an Integer throws ClassCastException, which
							// ends up as InternalServerError with ret false.
							int status = (Integer) objResult;
							response.status = status;
							response.output = loader.serialize(outArg);
							ret = true;
						}
					}
				} else {
					// Invoke sandbag methods
					SandBagMethodInfo sandBagMethodInfo = new SandBagMethodInfo();
					// Parse method and type name
					if (!sandBagMethodInfo.tryParseFromString(sanskriptName)){
						response.status = StatsCodes.NotImplemented;
					} else {
						loader.getRuntimeContext(sessionId);
						Object apiObject = loader.getApiObjectFromTypeName(sandBagMethodInfo.InterfaceName);
						if(apiObject == null) {
							Log.e(TAG, String.format("Cannot find sandbag instance of: %1$s",sandBagMethodInfo.InterfaceName));
							response.status = StatsCodes.NotImplemented;
						} else {
							// Only zero-argument sandbag methods are reachable here, and any input
							// is ignored. A missing method throws NoSuchMethodException, which is
							// reported as InternalServerError.
							Method method = apiObject.getClass().getMethod(sandBagMethodInfo.MethodName); 
							if(method == null) {
								Log.e(TAG, String.format("Cannot find method for : %1$s.%2$s",sandBagMethodInfo.InterfaceName, sandBagMethodInfo.MethodName));
								response.status = StatsCodes.NotImplemented;
							} else {
								Object result = method.invoke(apiObject);
								try {
									response.output = " { \"retValue\" : " + loader.serialize(method.getReturnType().getField("value").get(result)) + "}";
								} catch (NoSuchFieldException e) {
									response.output = null;
								}
								try {
									response.status = (Integer) method.getReturnType().getField("status").get(result);
								} catch (NoSuchFieldException e) {
									response.status = StatsCodes.Ok;
								}
								ret = true;
							}
						}
					}
				}
			}
			
		} catch (Exception ex) {
			ApLog.printStackTrace(ex);
			response.status = StatsCodes.InternalServerError;
		}
		
		output.setLength(0);
		output.append(loader.serialize(response));
		
		return ret;

	}

	public void dispose() {
		// After this the next get builds a new Executor, which calls Loader.get again.
		loader.dispose();
		executor = null;
	}


}
