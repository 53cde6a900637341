/*
 * Handles diagnostics bearer messages that arrive from the tool hub. Feature capability and case
 * lifecycle requests (open, close, begin, end) are answered on the calling thread through
 * CaseManager. Data-model requests are handed to DMObjectManager on Diagnostics' thread pool. A
 * user-consent request opens an AlertAuthentication activity and waits for its answer broadcast.
 * The constructor registers a receiver for disconnect and end-dialog broadcasts.
 * registerMsgListener subscribes this object to every diagnostics class id, and
 * unregisterMsgListener, reached through dispose, undoes both the subscriptions and the receiver.
 */
package com.lannotia.diagnostics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;

import com.lannotia.core.logger.ApLog;
import com.lannotia.core.resources.ApPermissions;
import com.lannotia.core.utils.TelephonyUtils;
import com.lannotia.diagnostics.casemgmt.CaseManager;
import com.lannotia.diagnostics.messages.bearer.BeginCase;
import com.lannotia.diagnostics.messages.bearer.CloseCase;
import com.lannotia.diagnostics.messages.bearer.Disconnect;
import com.lannotia.diagnostics.messages.bearer.EndCase;
import com.lannotia.diagnostics.messages.bearer.FeatureCapability;
import com.lannotia.diagnostics.messages.bearer.OpenCase;
import com.lannotia.diagnostics.messages.bearer.UserConsent;
import com.lannotia.messages.IMessageListener;
import com.lannotia.messages.bearer.BearerMessage;
import com.lannotia.messages.bearer.BearerPostMessage;
import com.lannotia.messages.bearer.BearerRequestMessage;
import com.lannotia.messages.bearer.BearerResponseMessage;
import com.lannotia.tools.IToolHub;
import com.lannotia.tools.IToolService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;

public class MessageListener implements IMessageListener {

	private Context mContext = null;
	private long moduleId = 0;
	private IToolService toolService = null;
	private IToolHub toolHub = null;
	private CaseManager caseManager = null;
	private DMObjectManager dmObjectManager = null;
	/**
	 * Handles remote-control disconnect and end-dialog broadcasts for the lifetime of this
	 * listener; unregisterMsgListener unregisters it.
	 */
	private EndRequestReceiver endRequestReceiver = new EndRequestReceiver();
	/**
	 * True while the end activity is showing. A consent request then does not open its own dialog.
	 */
	private boolean openedEndDialog = false;
	private boolean isDisposed = false;
	/**
	 * Class ids subscribed by registerMsgListener, kept so that unregisterMsgListener removes
	 * exactly those.
	 */
	private HashSet<Byte> registeredClassIds = new HashSet<Byte>();
	
	private class EndRequestReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equalsIgnoreCase("lannotia.remotecontrolcomm")) {
				// A disconnect is acted on unless rc_only is present and true. For example,
				// operation "disconnect" with rc_only false or absent sends a DisconnectRequest.
				if ((!intent.hasExtra("rc_only") || !intent.getBooleanExtra("rc_only", false)) && intent.getExtras().getString("operation").equalsIgnoreCase("disconnect")) {
					disconnectDiagnstics();
				}
			} else if (action.equalsIgnoreCase("lannotia.activityIntent.END_START")) {
				ApLog.d("End Activity Started Additional Use");
				openedEndDialog = true;
			} else if (action.equalsIgnoreCase("lannotia.activityIntent.END_EXIT")) {
				ApLog.d("End Activity Ended Additional Use");
				openedEndDialog = false;
			}
		}
	}
	
	public MessageListener(IToolService toolService, IToolHub toolHub) {
		mContext = toolService.getContext();
		this.toolService = toolService;
		this.toolHub = toolHub;
		caseManager = CaseManager.get(toolService);
		dmObjectManager = new DMObjectManager(toolService, toolHub);
		moduleId = Diagnostics.MODULE_ID;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("lannotia.remotecontrolcomm");
		intentFilter.addAction("lannotia.activityIntent.END_START");
		intentFilter.addAction("lannotia.activityIntent.END_EXIT");
		// Only senders holding the app permission can deliver these broadcasts
		mContext.registerReceiver(endRequestReceiver, intentFilter, ApPermissions.getAppPermission() , null);
	}
	
	/**
	 * Runs one data-model message per task; exceptions are logged so that a failing message does
	 * not end the task with an error.
	 */
	private class AsyncProcess extends AsyncTask<BearerMessage, Void, Void> {
		@Override
		protected Void doInBackground(BearerMessage... bearerMsg) { 
			try {
				if (dmObjectManager != null)
					dmObjectManager.processMessage(bearerMsg[0]);
			} catch (Exception e) {
				ApLog.printStackTrace(e);
			}
			return null; 
		}
	}
	
	@Override
	public void onBearerMessageReceived(final BearerMessage bearerMsg) {
		
		switch (bearerMsg.getClassID()) {
		case DiagnosticsClassID.FEATURE_CAPABILITY: {
			FeatureCapability.FeatureCapabilityRequest req = (FeatureCapability.FeatureCapabilityRequest) bearerMsg;
			FeatureCapability.FeatureCapabilityResponse response = new FeatureCapability.FeatureCapabilityResponse(req);
			// All known cases are reported in the capability response, together with the MDN and
			// the device id.
			ArrayList<String> cases = new ArrayList<String>(Arrays.asList(caseManager.getAllCases()));
			
			for (String casee : cases)
				ApLog.d("Case: ", casee);
			response.setCapabilityList(mContext, cases, TelephonyUtils.getMDN(mContext) , TelephonyUtils.getDeviceId(mContext));
			sendBearerMessage(response);
			break;
		}
		case DiagnosticsClassID.OPEN_CASE:
			if (caseManager != null) {
				OpenCase.OpenCaseRequest request = (OpenCase.OpenCaseRequest) bearerMsg;
				OpenCase.OpenCaseResponse response = new OpenCase.OpenCaseResponse(request);
				// Completed means success; failure is Error for open and Rejected for the other case
				// requests.
				response.setStatus(caseManager.openCase(request.getCaseId()) ? StatusCodes.Completed : StatusCodes.Error);
				sendBearerMessage(response);
			}
			break;
		case DiagnosticsClassID.CLOSE_CASE:
			if (caseManager != null) {
				CloseCase.CloseCaseRequest request = (CloseCase.CloseCaseRequest) bearerMsg;
				CloseCase.CloseCaseResponse response = new CloseCase.CloseCaseResponse(request);
				response.setStatus(caseManager.closeCase(request.getCaseId()) ? StatusCodes.Completed : StatusCodes.Rejected);
				sendBearerMessage(response);
			}
			// The data-model side is closed even when caseManager is null or refused the close;
			// END_CASE does the same.
			if (dmObjectManager != null)
				dmObjectManager.closeCase();
			break;
		case DiagnosticsClassID.BEGIN_CASE:
			if (caseManager != null) {
				BeginCase.BeginCaseRequest request = (BeginCase.BeginCaseRequest) bearerMsg;
				BeginCase.BeginCaseResponse response = new BeginCase.BeginCaseResponse(request);
				response.setCaseId(request.getCaseId());
				response.setStatus(caseManager.beginCase(request.getCaseId()) ? 
						StatusCodes.Completed : StatusCodes.Rejected);
				sendBearerMessage(response);
			}
			break;
		case DiagnosticsClassID.END_CASE:
			if (caseManager != null) {
				EndCase.EndCaseRequest request = (EndCase.EndCaseRequest) bearerMsg;
				EndCase.EndCaseResponse response = new EndCase.EndCaseResponse(request);
				response.setStatus(caseManager.endCase(request.getCaseId()) ? 
						StatusCodes.Completed : StatusCodes.Rejected);
				sendBearerMessage(response);
			}
			if (dmObjectManager != null)
				dmObjectManager.closeCase();
			break;
		// These requests are handed to DMObjectManager on Diagnostics' pool, so this callback
		// returns without waiting for them.
		case DiagnosticsClassID.GET_ATTRIBUTES:
		case DiagnosticsClassID.GET:
		case DiagnosticsClassID.SET:
		case DiagnosticsClassID.EXECUTE:
		case DiagnosticsClassID.SET_CORRELATION:
		case DiagnosticsClassID.BEGIN_POST:
		case DiagnosticsClassID.END_POST:
		case DiagnosticsClassID.STATUS:
		case DiagnosticsClassID.ABORT:
			if (dmObjectManager != null)
				new AsyncProcess().executeOnExecutor(Diagnostics.THREAD_POOL_EXECUTOR, bearerMsg);
			break;
		case DiagnosticsClassID.USERCONSENT: {
			// Each consent request registers its own receiver, which stays registered until the
			// user answers.
			final IntentFilter inFilter = new IntentFilter();
			inFilter.addAction("com.lannotia.diagnostics.auth");
			mContext.registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					boolean isConsentResult = intent.getAction().equalsIgnoreCase("com.lannotia.diagnostics.auth");
					try {
						if (isConsentResult) {
							// Answers carry the request bytes. Matching them against this message
							// stops concurrent consent requests from taking each other's results.
							if (!Arrays.equals(intent.getByteArrayExtra("request"), bearerMsg.getBytes()))
								return;
							boolean backPressed = intent.getBooleanExtra("backpressed", false);
							// Back pressed leaves the request unanswered: the dialog is reopened
							// after 3 seconds on a separate thread, and the receiver keeps
							// waiting.
							if (backPressed) {
								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											Thread.sleep(3000);
											mContext.startActivity(new Intent(mContext, AlertAuthentication.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("request", bearerMsg.getBytes()));
										} catch (InterruptedException e) {
											ApLog.printStackTrace(e);
										}
									}
								}).start();
							} else {
								// Answered: this request's receiver is done.
								mContext.unregisterReceiver(this);
								UserConsent.UserConsentRequest request = new UserConsent.UserConsentRequest();
								request.parse(intent.getByteArrayExtra("request"));
								UserConsent.UserConsentResponse ucResponse = new UserConsent.UserConsentResponse(request);
								boolean accepted = intent.getBooleanExtra("response", false);
								// 0 means accepted and 1 means declined.
								ucResponse.setResponseCode((byte) (accepted?0:1));
								sendBearerMessage(ucResponse);
								if (!accepted) {
									// On decline, a disconnect broadcast goes to this package.
									// EndRequestReceiver takes it because rc_only is absent, and
									// it sends a DisconnectRequest.
									new Thread(new Runnable() {
										@Override
										public void run() {
											Intent intent = new Intent();
											intent.setAction("lannotia.remotecontrolcomm");
											intent.putExtra("operation", "disconnect");
											intent.putExtra("diagnos_only", true);
											intent.setPackage(mContext.getPackageName());
											mContext.sendBroadcast(intent, ApPermissions.getAppPermission());
										}
									}).start();
								}
							} 
						}
					} catch (Exception e) {
						ApLog.printStackTrace(e);
					}

				}
			}, inFilter, ApPermissions.getAppPermission(), null);
			// While the end dialog is open, the consent dialog is not started here, although the
			// receiver above is already registered and waiting.
			if (!openedEndDialog)
				mContext.startActivity(new Intent(mContext, AlertAuthentication.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("request", bearerMsg.getBytes()));
			break;
		}
		}
	}

	public void sendBearerMessage(BearerRequestMessage bearerMessage) {
		// Passes this object as the listener for the request's response.
		toolHub.sendBearerMessage(bearerMessage, this);
	}
	
	public void sendBearerMessage(BearerResponseMessage bearerMessage) {
		toolHub.sendBearerMessage(bearerMessage);
	}

	public void sendBearerMessage(BearerPostMessage bearerMessage) {
		toolHub.sendBearerMessage(bearerMessage);
	}

	@Override
	public void dispose() {
		// Only the first call unregisters; later calls do nothing.
		if (!isDisposed) {
			unregisterMsgListener();
			isDisposed = true;
		}
	}

	public void disconnectDiagnstics() {
		try {
			ApLog.d(mContext.toString(), "disconnectDiagnostics");
			Disconnect.DisconnectRequest disconnectReq = new Disconnect.DisconnectRequest();
			// A send failure is only logged.
			toolHub.sendBearerMessage(disconnectReq);
		} catch (Exception e) {
			ApLog.printStackTrace(e);
		}
	}
	
	public void unregisterMsgListener() {
		synchronized (this) {
			try {
				Iterator<Byte> classIds = registeredClassIds.iterator();
				while (classIds.hasNext()) {
					byte classId = classIds.next().byteValue();
					toolHub.unregisterBearerMessageListener(classId, this);
					// Removing through the iterator empties the set as each id is unregistered.
					classIds.remove();
				}
				// Unregistering a receiver that is not registered throws, and the catch below logs
				// it.
				mContext.unregisterReceiver(endRequestReceiver);
			} catch (Exception e) {
				ApLog.printStackTrace(e);
			}
		}
	}

	public void registerMsgListener() {
		synchronized (this) {
			try {
				// Subscribes to every diagnostics class id and records each one for later removal.
				Enumeration<Byte> classIds = DiagnosticsClassID.getInstance().getAllClassIds();
				while (classIds.hasMoreElements()) {
					byte classId = classIds.nextElement().byteValue();
					toolHub.registerBearerMessageListener(classId, this);
					registeredClassIds.add(classId);
				}
			} catch (Exception e) {
				ApLog.printStackTrace(e);
			}
		}
	}
}
