/*
 * Handles the Genie bearer messages that create, edit and play tutorials, answering each with a
 * response sent through the tool hub. The constructor takes its context from the tool service and
 * registers a broadcast receiver for remote-control and end-activity intents; registerMsgListener
 * then subscribes this object to the Genie class ids, and dispose or unregisterMsgListener undoes
 * both. onBearerMessageReceived dispatches on the class id to a handler that starts the work on
 * the builder, player or task pool. Creation, editing and synchronous playback then wait on an
 * AutoResetEvent, signaled by the async callback or a failed start, and answer after the signal or
 * a 10-minute timeout.
 */
package com.lannotia.genie;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.UserHandle;
import android.util.Log;
import android.view.Gravity;

import com.lannotia.core.accessibility.utils.AutoResetEvent;
import com.lannotia.core.interfaces.IDisposable;
import com.lannotia.core.interfaces.Toast;
import com.lannotia.core.logger.ApLog;
import com.lannotia.core.modules.data.EnrollmentData;
import com.lannotia.core.resources.ApPermissions;
import com.lannotia.core.strings.ApStrings;
import com.lannotia.core.threads.ETaskStatus;
import com.lannotia.core.threads.IFeatureTask;
import com.lannotia.core.threads.TaskPoolExecutor;
import com.lannotia.genie.messages.bearer.Disconnect;
import com.lannotia.genie.messages.bearer.EditTutorial;
import com.lannotia.genie.messages.bearer.ExecuteAll;
import com.lannotia.genie.messages.bearer.NewTutorial;
import com.lannotia.messages.IMessageListener;
import com.lannotia.messages.bearer.BearerMessage;
import com.lannotia.messages.bearer.BearerPostMessage;
import com.lannotia.messages.bearer.BearerRequestMessage;
import com.lannotia.messages.bearer.BearerResponseMessage;
import com.lannotia.tools.IToolHub;
import com.lannotia.tools.IToolService;
import com.lannotia.tutorials.CallbackInterface;
import com.lannotia.tutorials.Constants;
import com.lannotia.tutorials.builder.Builder;
import com.lannotia.tutorials.player.PlayResult;
import com.lannotia.tutorials.player.Player;
import com.lannotia.tutorials.xml.model.Tutorial;
import com.lannotia.tutorials.xml.serialization.TutorialXmlImporter;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

public class MessageListener implements IMessageListener, IDisposable
{
	private static final String TAG = "Genie";
	/**
	 * Static, so shared by every instance; set and cleared by the end-activity broadcasts.
	 */
	private static boolean openedEndDialog = false;
	private Context mContext;
	private long moduleId;
	private IToolService toolService;
	private IToolHub toolHub;

	private EndRequestReceiver endRequestReceiver;
	/**
	 * Ids registered with the tool hub, kept so unregisterMsgListener removes exactly those.
	 */
	private HashSet<Byte> registeredClassIds;

	private boolean isDisposed;

	public MessageListener(IToolService toolService, IToolHub toolHub)
	{
		mContext = null;
		moduleId = 0;
		this.toolService = null;
		this.toolHub = null;
		endRequestReceiver = new EndRequestReceiver();
		registeredClassIds = new HashSet<>();
		isDisposed = false;

		mContext = toolService.getContext();
		this.toolService = toolService;
		this.toolHub = toolHub;
		moduleId = Genie.MODULE_ID;

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("lannotia.remotecontrolcomm");
		intentFilter.addAction("lannotia.activityIntent.END_START");
		intentFilter.addAction("lannotia.activityIntent.END_EXIT");
		// Only senders holding the app permission can deliver these broadcasts; the receiver stays
		// registered until unregisterMsgListener runs.
		mContext.registerReceiver(endRequestReceiver, intentFilter, ApPermissions.getAppPermission(), null);
	}

	public static boolean isWorkProfileContext()
	{
		boolean isWorkProfileContext = false;
		// UserHandle.isOwner exists from API 17; on older versions the result stays false.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			UserHandle uh = android.os.Process.myUserHandle();
			// True for any user other than the device owner, such as a secondary user or a managed
			// profile.
			isWorkProfileContext = !uh.isOwner();
		}
		return isWorkProfileContext;
	}

	/**
	 * Builds the storyboard URL from the anchor URL and the tutorial UUID, asks the player to play
	 * it and delivers an ExecuteAll response through callbackInterface. Synchronous requests block
	 * the caller until the player callback or a failed post signals the end event, or for at most
	 * ten minutes.
	 */
	public static void playTutorial(final Context context, final String anchorUrl, final ExecuteAll.Request request, final CallbackInterface<ExecuteAll.Response> callbackInterface) throws InterruptedException
	{
		String tutorialUrl = anchorUrl + "/SelfcareAnchor/DeviceSelfHelp.svc/GetStoryboard/" + request.tutorialUuid.getData();
		Player player = Player.getInstance(context);
		// Starts unsignaled; set by the player callback or by a failed post, and awaited only for
		// synchronous requests.
		final AutoResetEvent tutorialEndedEvent = new AutoResetEvent("tutorialEndedEvent", false);
		CallbackInterface<PlayResult> callback = new CallbackInterface<PlayResult>()
		{
			@Override
			public void returnResult(final PlayResult result)
			{
				// This is the callback (async) from player, called when tutorials ends.
				ExecuteAll.Response response = new ExecuteAll.Response(request);
				response.setIsPosted(result.Posted);
				response.setPostError(result.PostedError);
				response.setRating(result.Rating);
				callbackInterface.returnResult(response);

				tutorialEndedEvent.set();
				Log.d("Genie", "Tutorial ended event signaled");

				// On failure the toast shows the player's error text instead.
				String toastMessage = result.Posted ? "Tutorial ended!" : result.PostedError;
				Toast.showToastShort(context, toastMessage, Gravity.TOP);
			}
		};
		boolean posted = player.postTutorialPlayRequestByUrl(tutorialUrl, request.tutorialUuid.getData(), true, callback, 500, true);
		
		if (!posted)
		{
			Log.e("Genie", "Tutorial was NOT posted for playing: " + tutorialUrl);
			// Signaled here too so a synchronous caller does not wait the full timeout for a
			// tutorial that never started.
			tutorialEndedEvent.set();
			ExecuteAll.Response response = new ExecuteAll.Response(request);
			response.setIsPosted(false);
			response.setPostError("Tutorial was not posted for playing");
			response.setRating(0);
			callbackInterface.returnResult(response);
		} else{
			Log.d("Genie", "Tutorial was posted for playing: " + tutorialUrl);
		}
		
		// Asynchronous requests return at once, and their response comes from the player
		// callback, or from the failed post above.
		if (!request.isAsynchronous())
		{
			Log.d("Genie", "Tutorial waiting for end event.");

			// 600000 ms is 10 minutes; waitOne returns false when that time passes without a
			// signal.
			boolean isTimedOut = !tutorialEndedEvent.waitOne(600000);
			if (isTimedOut){
				Log.d("Genie", "Tutorial ended timed out.");

				// Report the timeout to the caller
				ExecuteAll.Response response = new ExecuteAll.Response(request);
				response.setIsPosted(false);
				response.setPostError("The tutorial execution cannot take longer than 10 min");
				response.setRating(0);
				callbackInterface.returnResult(response);
			} else{
				Log.d("Genie", "Tutorial ended event received.");
			}
		} else{
			Log.d("Genie", "Tutorial is asynchronous.");
		}
	}

	public void registerMsgListener()
	{
		Log.d("Genie", "registerMsgListener");
		try
		{
			// An exception ends the loop; ids registered before it stay recorded so they can still
			// be unregistered.
			Enumeration<Byte> classIds = GenieClassId.getInstance().getAllClassIds();
			while (classIds.hasMoreElements())
			{

				byte classId = classIds.nextElement();
				toolHub.registerBearerMessageListener(classId, this);

				registeredClassIds.add(classId);
			}

		}
		catch (Exception ignored)
		{
		}
	}

	public void unregisterMsgListener()
	{
		Log.d("Genie", "unregisterMsgListener");
		try
		{
			// Removing through the iterator empties the set while walking it without a
			// ConcurrentModificationException, so a later call finds no ids left.
			Iterator<Byte> classIds = registeredClassIds.iterator();
			while (classIds.hasNext())
			{
				byte classId = classIds.next();
				toolHub.unregisterBearerMessageListener(classId, this);
				classIds.remove();
			}
			mContext.unregisterReceiver(endRequestReceiver);
		}
		catch (Exception ignored)
		{
		}
	}

	@Override
	public void onBearerMessageReceived(final BearerMessage bearerMsg)
	{
		// Only the create, play and edit ids are handled; other registered ids are ignored. Each
		// handler can block this thread for up to ten minutes, and its exceptions are logged here
		// instead of reaching the tool hub.
		switch (bearerMsg.getClassID())
		{
			case GenieClassId.NEW_TUTORIAL:
				try
				{
					handleNewTutorialMessage((NewTutorial.Request) bearerMsg);
				}
				catch (Exception newTutorialEx)
				{
					Log.e("Genie", newTutorialEx.toString());
					ApLog.printStackTrace(newTutorialEx);
				}
				break;
			case GenieClassId.EXECUTE_ALL:
				try
				{

					handlePlayTutorialMessage((ExecuteAll.Request) bearerMsg);

				}
				catch (Exception playTutorialEx)
				{
					Log.e("Genie", playTutorialEx.toString());
					ApLog.printStackTrace(playTutorialEx);
				}
				break;
			case GenieClassId.EDIT_TUTORIAL:
				try
				{
					handleEditTutorialMessage((EditTutorial.Request) bearerMsg);
				}
				catch (Exception editTutorialEx)
				{
					Log.e("Genie", editTutorialEx.toString());
					ApLog.printStackTrace(editTutorialEx);
				}
				break;
		}
	}

	/**
	 * Opens a saved storyboard in the builder for editing on a task pool thread, waits for the
	 * builder callback or a failure, and sends an EditTutorial response.
	 */
	private void handleEditTutorialMessage(final EditTutorial.Request request) throws InterruptedException
	{
		final Builder tutorialBuilder = Builder.getInstance(mContext);

		final EditTutorial.Response response = new EditTutorial.Response(request);
		final AutoResetEvent editEndedEvent = new AutoResetEvent("handleEditTutorialMessage", false);
		// Set by every failure path so the status check after the wait does not overwrite the
		// recorded error.
		final AtomicBoolean editFailed = new AtomicBoolean(false);
		// The tutorial id becomes a file name in the new-tutorials folder, e.g. id abc gives
		// abc.astor there.
		final String storyboardFileName = Constants.getNewTutorialsPath(mContext) + File.separator
				+ request.tutorialId.getData() + ".astor";
		HashMap<String, Object> parameters = new HashMap<String, Object>()
		{
			{
				// The work is handed to the task pool inside a parameter map under this key.
				put("prop_feature_task_object", new IFeatureTask()
				{
					boolean posted = false;

					@Override
					public void run()
					{
						try
						{
							File storyboardFile = new File(storyboardFileName);
							File tutorialsFolder = new File(Constants.getNewTutorialsPath(mContext) + File.separator);
							// Rejects ids whose resolved file lies outside the tutorials folder,
							// such as one with ../ segments; the IOException goes to the catch
							// below and fails the edit.
							if (!isInsideFolder(tutorialsFolder, storyboardFile))
								throw new IOException("Invalid tutorial id: " + request.tutorialId.getData());
							Tutorial tutorialToPlay = TutorialXmlImporter.readFromFile(storyboardFile);
							tutorialBuilder.setLocalCreationMode(false, Constants.getNewTutorialsPath(mContext),
									tutorialToPlay.Meta.Title);

							posted = tutorialBuilder.editTutorial(tutorialToPlay, new CallbackInterface()
							{
								@Override
								public void returnResult(final Object o)
								{
									// A non-null result is taken as the Exception that failed the
									// edit; null means success.
									if (o != null)
									{
										response.setIsEdited(false);
										response.setEditError(((Exception) o).getMessage());
										editFailed.set(true);
									}

									ApLog.d(TAG, "Edit tutorial initiated");
									String toastMessage = ApStrings.NEW_GUIDE_CREATED.get();
									if (o != null)
										toastMessage = ApStrings.GUIDE_CREATE_FAILED.get() + ((Exception) o).getMessage();

									Toast.showToastShort(mContext, toastMessage, Gravity.TOP);

									editEndedEvent.set();
								}
							});
							// When the builder refuses the request, the failure is recorded and
							// the event signaled here to end the wait.
							if (!posted)
							{
								response.setIsEdited(false);
								response.setEditError("Edit tutorial request was not posted");
								editFailed.set(true);
								editEndedEvent.set();
							}
						}
						catch (Exception tutorialSaveException)
						{

							ApLog.printStackTrace(tutorialSaveException);
							response.setIsEdited(false);
							response.setEditError(tutorialSaveException.getMessage());
							editFailed.set(true);
							editEndedEvent.set();
						}
					}

					@Override
					public void onStopped()
					{
					}
				});
			}
		};

		int taskId = TaskPoolExecutor.getInstance("").startAsync(parameters);
		// The outcome comes from the task status after the wait, unless a failure was already
		// recorded. A task still pending or running is stopped and reported as failed.
		editEndedEvent.waitOne(600000);                                          // Tutorial editing cannot take longer than 10 min
		if (!editFailed.get() && (TaskPoolExecutor.getInstance("").getTaskStatus(taskId) == ETaskStatus.PENDING ||
				TaskPoolExecutor.getInstance("").getTaskStatus(taskId) == ETaskStatus.RUNNING))
		{
			// Stops the builder before the timeout is reported.
			tutorialBuilder.onStop();
			response.setIsEdited(false);
			response.setEditError("The tutorial edition cannot take longer than 10 min");
		} else if (!editFailed.get())
		{
			response.setIsEdited(true);
			response.setEditError("");
		}
		// Sent once, whatever the outcome.
		toolHub.sendBearerMessage(response);
	}

	private static boolean isInsideFolder(final File folder, final File file) throws IOException
	{
		String folderPath = folder.getCanonicalPath();
		if (!folderPath.endsWith(File.separator))
			folderPath = folderPath + File.separator;
		// The separator appended above keeps a sibling with a longer name from matching, e.g.
		// folder /data/new must not accept /data/newer/x.astor.
		return file.getCanonicalPath().startsWith(folderPath);
	}

	private void handleNewTutorialMessage(final NewTutorial.Request request) throws InterruptedException
	{
		final Builder tutorialBuilder = Builder.getInstance(mContext);
		final NewTutorial.Response response = new NewTutorial.Response(request);
		// Assumed successful until the callback, a refused request or the timeout says otherwise.
		response.setIsPosted(true);
		response.setPostError("");

		final AutoResetEvent newTutorialEndedEvent = new AutoResetEvent("handleNewTutorialMessage", false);
		// The callback treats a non-null result as the Exception that failed creation.
		boolean posted = tutorialBuilder.startNewTutorial(request.tutorialUuid.getData(), new CallbackInterface()
		{
			@Override
			public void returnResult(final Object result)
			{
				// This is the callback (async) from the builder, called when tutorial creation ends.
				if (result != null)
				{
					response.setIsPosted(false);
					response.setPostError(((Exception) result).getMessage());
				}

				newTutorialEndedEvent.set();
				Log.d("Genie", "new tutorial ended event signaled");

				String toastMessage = "New tutorial created";
				if (result != null)
					toastMessage = "Failed to create tutorial + " + ((Exception) result).getMessage();

				Toast.showToastShort(mContext, toastMessage, Gravity.TOP);
			}
		});

		if (!posted)
		{
			Log.e("Genie", "New tutorial request was NOT posted");
			response.setIsPosted(false);
			response.setPostError("New tutorial request was not posted");
			// Signaled here so the wait below returns at once.
			newTutorialEndedEvent.set();
		} else
		{
			Log.d("Genie", "New tutorial request was posted");
		}

		boolean isTimedOut = !newTutorialEndedEvent.waitOne(600000);                                          // Tutorial Creation cannot take longer than 10 min
		if (isTimedOut)
		{
			Log.d("Genie", "Tutorial ended timed out.");
			// Stops the builder before the timeout is reported.
			tutorialBuilder.onStop();
			response.setIsPosted(false);
			response.setPostError("The tutorial creation cannot take longer than 10 min");
		} else
		{
			Log.d("Genie", "Tutorial ended event received.");
		}

		toolHub.sendBearerMessage(response);
	}

	private void handlePlayTutorialMessage(final ExecuteAll.Request request) throws InterruptedException, MalformedURLException
	{
		String storeUrl = "";
		final EnrollmentData enrollmentData = EnrollmentData.getHomeEnrollment(mContext);
		if (enrollmentData != null)
			storeUrl = enrollmentData.getAnchorUrl();
		
		try
		{
			// Responses from playTutorial, including failures and timeouts, go straight to the
			// tool hub; a thrown exception becomes a failure response below.
			playTutorial(mContext,	storeUrl,		request,
            new CallbackInterface<ExecuteAll.Response>()
            {
                @Override
                public void returnResult(final ExecuteAll.Response response)
                {
                	toolHub.sendBearerMessage(response);
                }
            });
		}
		catch (Exception ex)
		{
			Log.e("Genie", "Error playing tutorial: " , ex);
			ExecuteAll.Response response = new ExecuteAll.Response(request);
			response.setIsPosted(false);
			response.setPostError(ex.getMessage());
			response.setRating(0);
			toolHub.sendBearerMessage(response);
		}
	}
	
	public void sendBearerMessage(final BearerRequestMessage bearerMessage)
	{
		// Requests are sent with this listener attached; the response and post overloads below
		// send without it.
		toolHub.sendBearerMessage(bearerMessage, this);
	}
	
	public void sendBearerMessage(final BearerResponseMessage bearerMessage)
	{
		toolHub.sendBearerMessage(bearerMessage);
	}
	
	public void sendBearerMessage(final BearerPostMessage bearerMessage)
	{
		toolHub.sendBearerMessage(bearerMessage);
	}

	@Override
	public void dispose()
	{
		// Makes repeated dispose calls have no effect after the first unregistering.
		if (!isDisposed)
		{
			unregisterMsgListener();
			isDisposed = true;
		}
	}

	public void disconnect()
	{
		try
		{
			ApLog.d(mContext.toString(), "disconnectDiagnostics");
			Disconnect.DisconnectRequest disconnectReq = new Disconnect.DisconnectRequest();
			// Sends a disconnect request over the bearer; failures are only logged.
			toolHub.sendBearerMessage(disconnectReq);
		}
		catch (Exception e)
		{
			ApLog.d("MsgListener.java@disconnectLannotia(): error: ", e);
			ApLog.printStackTrace(e);
		}
	}


	/**
	 * Reacts to the broadcasts registered in the constructor: a remote-control disconnect
	 * operation calls disconnect, and the end-activity start and exit actions set and clear the
	 * shared openedEndDialog flag.
	 */
	private class EndRequestReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if(action.equalsIgnoreCase("lannotia.remotecontrolcomm"))
			{
				//Just drop rc only
				if (intent.hasExtra("rc_only") && intent.getBooleanExtra("rc_only", false)){
					return;
				}
				
				// Expects an operation extra; only disconnect, matched ignoring case, is acted on.
				Bundle extras = intent.getExtras();
				String operation = extras.getString("operation");
				if (operation.equalsIgnoreCase("disconnect"))// Disconnect requested
					disconnect();
			}			
			else if(action.equalsIgnoreCase("lannotia.activityIntent.END_START"))
			{
				ApLog.d("End Activity Started Additional Use");
				MessageListener.openedEndDialog = true;
			}			
			else if(action.equalsIgnoreCase("lannotia.activityIntent.END_EXIT"))
			{
				ApLog.d("End Activity Ended Additional Use");
				MessageListener.openedEndDialog = false;
			}
		}	  	
    }
}
