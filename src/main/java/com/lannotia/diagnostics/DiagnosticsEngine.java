package com.lannotia.diagnostics;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.lannotia.core.logger.ApLog;
import com.lannotia.core.utils.StringUtils;
import com.lannotia.diagnostics.casemgmt.AgentHelper;
import com.lannotia.diagnostics.casemgmt.AgentInfo;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.DMAgent;
import com.lannotia.diagnostics.mgmt.node.ExecutionPolicy;

import java.util.Calendar;
import java.util.HashMap;

//Service for encapsulating the DMAgent Scheduling.
//It creates agents as requested by the client, runs and schedules them,
//and cleans them up when a case is closed or aborted.
public class DiagnosticsEngine extends Service implements IStateChangeListener {

	/**
	 * Extra keys shared by the intents built in execAgent and read back in onStartCommand.
	 */
	private static final String EXTRA_PARAM_CASE_ID = "dm.agent.case.id";
	private static final String EXTRA_PARAM_CORRELATION_CONTEXT = "dm.agent.corrleation.context";
	private static final String EXTRA_PARAM_REQUEST_CODE = "dm.agent.schedule.request.code";
	IStateChangeListener listener = null;
	private Handler handler = new Handler();

	/**
	 * Case ID to correlation context to running agent. An emptied case is removed, so an empty map
	 * means no case is running.
	 */
	private HashMap<String, HashMap<String, DMAgent>> runningAgents = new HashMap<String, HashMap<String, DMAgent>>();

	// binder object to implement all remote methods declared in the interface
	private final IDiagnosticsEngine.Stub mBinder = new IDiagnosticsEngine.Stub() {

		//Create Agents for a given case
		@Override
		public int createAgent(String caseId, String node, String agent,
				ExecutionPolicy policy, DataRecord args) throws RemoteException {
			// Returns 0 without storing anything unless caseId, node and agent are all valid.
			// Otherwise it returns the result of putAgent.
			int ret = 0;
			AgentInfo info = new AgentInfo();
			info.setCaseId(caseId);
			info.setAgentClassPath(agent);
			info.setDmObjPath(node);
			info.setExecutionPolicy(policy);
			// agent object created
			info.setState(DMAgent.AgentStates.Init);
			info.setArgs(args);
			
			if (StringUtils.isValid(caseId)
					&& StringUtils.isValid(node)
					&& StringUtils.isValid(agent))
				ret = AgentHelper.getInstance(getApplicationContext())
						.putAgent(info);

			return ret;
		}

		//Execute the agent with given correlation Context
		@Override
		public int execAgent(int correlationId, String context) throws RemoteException {
			AgentInfo info = AgentHelper.getInstance(getApplicationContext())
					.saveContext(correlationId, context);
			// use this to start and trigger a service
			// context containing the correlation Context and type of operation to trigger
			Intent intent = new Intent(getApplicationContext(),
					DiagnosticsEngine.class); // Build the intent for the service

			intent.putExtra(EXTRA_PARAM_CORRELATION_CONTEXT,
					info.getCorrelationContext());
			intent.putExtra(EXTRA_PARAM_CASE_ID, info.getCaseId());
			// The record ID is also the PendingIntent request code, giving each agent its own
			// pending intent.
			intent.putExtra(EXTRA_PARAM_REQUEST_CODE, info.getId()); // Unique
			PendingIntent pendingIntent = PendingIntent.getService(
					getApplicationContext(), info.getId(), intent,
					0);

			AlarmManager alarmMgr = (AlarmManager) getApplicationContext()
					.getSystemService(Context.ALARM_SERVICE);

			ExecutionPolicy policy = info.getExecutionPolicy();
			long startTime = policy.getStartTime();
			// A start time of 0 runs the agent now, within this call, in addition to any alarm set
			// below.
			if (startTime == 0)
				executeAgent(info);

			Calendar calendar = Calendar.getInstance();
			// Relative: the first run is startTime plus the frequency. The frequency is in
			// milliseconds but is added as whole seconds, so 90500 ms adds 90 s, while the repeat
			// interval keeps the full 90500 ms.
			if (policy.getExecFrequency() > 0) {
				if (policy.isExecFrequencyRelative()) {
					calendar.setTimeInMillis(startTime);
					calendar.add(Calendar.SECOND,
							(int) (policy.getExecFrequency() / 1000));

					alarmMgr.setRepeating(AlarmManager.RTC,
							calendar.getTimeInMillis(),
							policy.getExecFrequency(), pendingIntent);
				} else {
					// Absolute: the frequency value itself is used as the trigger time in
					// milliseconds, and the alarm repeats once a day.
					calendar.setTimeInMillis(policy.getExecFrequency());
					// if the start time is already crossed for this day, add
					// from the next day.
					if (startTime > policy.getExecFrequency())
						calendar.add(Calendar.DAY_OF_MONTH, 1);

					alarmMgr.setRepeating(AlarmManager.RTC,
							calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
							pendingIntent);
				}
			}

			if (policy.getPurgeFrequency() > 0) {
				// The purge alarm needs its own intent and PendingIntent; the exec one would
				// replace the exec alarm.
				intent = new Intent(intent).setClass(getApplicationContext(),
						DiagnosticsPurge.class); // Build the intent for the service
				pendingIntent = PendingIntent.getService(getApplicationContext(),
						info.getId(), intent, 0);

				if (policy.isPurgeFrequencyRelative()) {
					calendar.setTimeInMillis(startTime);
					calendar.add(Calendar.SECOND,
							(int) (policy.getPurgeFrequency() / 1000));

					alarmMgr.setRepeating(AlarmManager.RTC,
							calendar.getTimeInMillis(),
							policy.getPurgeFrequency(), pendingIntent);
				} else {
					calendar.setTimeInMillis(policy.getPurgeFrequency());
					// if the start time is already crossed for this day, add
					// from the next day.
					if (startTime > policy.getPurgeFrequency())
						calendar.add(Calendar.DAY_OF_MONTH, 1);

					alarmMgr.setRepeating(AlarmManager.RTC,
							calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
							pendingIntent);
				}
			}

			// Always 1, whether or not any alarm was set.
			return 1;
		}

		//register for calbacks and updates from various Agents running accross 
		//an instance of the service
		@Override
		public void register(IStateChangeListener stateListener) throws RemoteException {

			// Only one listener is kept; a later register replaces it.
			DiagnosticsEngine.this.listener = stateListener;
		}

		//Close a case and cleanup all agents runnign for that case
		@Override
		public int closeCase(String caseId) throws RemoteException {
			int result = 0;

			synchronized (runningAgents) {
			HashMap<String, DMAgent> agentsPerCase = runningAgents.get(caseId);
			// Every stored agent of the case goes, running or not, with the exec and purge alarms
			// that execAgent set under its id.
			AlarmManager alarmMgr = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
			Cursor agents = AgentHelper.getInstance(getApplicationContext()).getReadableDatabase().query(
					AgentInfo.TABLE_NAME, new String[] {"id"}, "case_id = ?", new String[] {caseId}, null, null, null);
			while (agents.moveToNext()) {
				alarmMgr.cancel(PendingIntent.getService(getApplicationContext(), agents.getInt(0),
						new Intent(getApplicationContext(), DiagnosticsEngine.class), 0));
				alarmMgr.cancel(PendingIntent.getService(getApplicationContext(), agents.getInt(0),
						new Intent(getApplicationContext(), DiagnosticsPurge.class), 0));
			}
			agents.close();
			AgentHelper.getInstance(getApplicationContext())
					.deleteAgents(caseId);
			if (agentsPerCase == null)
				result = 0;
			else {
				for (String corrlationCtx : agentsPerCase.keySet()) {
					DMAgent ob = agentsPerCase.get(corrlationCtx);
					ob.cancel(true);
				}
				
				runningAgents.remove(caseId);
				result = 1;

				//No more cases running kill the service.
				if (runningAgents.size() == 0) {
					// Delayed by 500 ms so this call returns its result before the service stops
					// and the process is killed.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							stopSelf();
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					}, 500);
				}
			}
			}
			return result;
		}

		@Override
		public int getStatus(String caseId, String correlationCtx)
				throws RemoteException {
			// Prefers the live agent's state, then the stored record's state, and gives 0 when
			// neither exists.
			byte state;
			DMAgent ob = null;
			synchronized (runningAgents) {
				HashMap<String, DMAgent> agentsPerCase = runningAgents.get(caseId);
				if (agentsPerCase != null)
					ob = agentsPerCase.get(correlationCtx);
			}
			if (ob != null) {
				state = ob.getState();
			} else {
				AgentInfo info = AgentHelper.getInstance(
						getApplicationContext()).getAgent(correlationCtx);
				if (info != null)
					state = info.getState();
				else
					state = 0;
			}

			return state;
		}

		@Override
		public void abort(String caseId, String correlationCtx)
				throws RemoteException {
			DMAgent ob = null;
			synchronized (runningAgents) {
				HashMap<String, DMAgent> agentsPerCase = runningAgents.get(caseId);
				if (agentsPerCase != null)
					ob = agentsPerCase.get(correlationCtx);
			}
			if (ob != null)
				ob.cancel(true);
			// The stored record is deleted even when no running agent was found.
			AgentInfo info = AgentHelper.getInstance(
					getApplicationContext()).getAgent(correlationCtx);
			if (info != null) {
				AgentHelper.getInstance(getApplicationContext()).deleteAgent(
						info);
			}
		}
	};

	@Override
	public IBinder onBind(final Intent intent) {

		return mBinder;
	}

	@Override
	public IBinder asBinder() {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Only intents built in execAgent carry the request code; any other start just stops.
		if (intent != null && intent.hasExtra(EXTRA_PARAM_REQUEST_CODE)) {

			String caseId = intent.getStringExtra(EXTRA_PARAM_CASE_ID);
			String correlationContext = intent
					.getStringExtra(EXTRA_PARAM_CORRELATION_CONTEXT);

			if (caseId != null && correlationContext != null) {
				AgentInfo info = AgentHelper.getInstance(getApplicationContext())
						.getAgent(correlationContext);
				// An aborted agent or a closed case leaves no record: its repeating alarm ends.
				if (info != null)
					executeAgent(info);
				else
					((AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE)).cancel(PendingIntent.getService(
							getApplicationContext(), intent.getIntExtra(EXTRA_PARAM_REQUEST_CODE, 0), intent, 0));
				// stopSelf(startId) stops the service only if no later start has arrived.
				stopSelf(startId);
			} else {
				stopSelf(startId);
			}
		} else {
			stopSelf(startId);
		}

		return super.onStartCommand(intent, flags, startId);
	}

	private void executeAgent(AgentInfo info) {
		// Create the agent, start it and track it under its case
		try {
		DMAgent agent = DMAgent.createAgent(
				getApplicationContext(), info, this);
		agent.execute(new DataRecord[] { info.getArgs() });
		// agent started
		agent.setState(DMAgent.AgentStates.Running);
			synchronized (runningAgents) {
			// The map is put back because a new one may have been created just above.
			HashMap<String, DMAgent> agentsPerCase = runningAgents
					.get(info.getCaseId());
			if (agentsPerCase == null)
				agentsPerCase = new HashMap<String, DMAgent>();

			agentsPerCase.put(info.getCorrelationContext(), agent);
			runningAgents.put(info.getCaseId(), agentsPerCase);
			}
		} catch (Exception e) {
			// On any failure the stored record is deleted, so the agent leaves no state behind.
			ApLog.printStackTrace(e);
			AgentHelper.getInstance(getApplicationContext()).deleteAgent(info);
		}

	}

	@Override
	public void onStateChanged(String caseId, String correlationCtx,
			int newState, int type) throws RemoteException {
		AgentInfo info = AgentHelper.getInstance(getApplicationContext())
				.getAgent(correlationCtx);

		//We will hit this case only when the Agent has finished (Completed) or was aborted (Faulted)
		if (newState == DMAgent.AgentStates.Completed || 
				newState == DMAgent.AgentStates.Faulted) {
			synchronized (runningAgents) {
			HashMap<String, DMAgent> agentsPerCase = runningAgents.get(caseId);
			if (agentsPerCase == null)
				agentsPerCase = new HashMap<String, DMAgent>();
			
			agentsPerCase.remove(correlationCtx);
			// An emptied case is dropped so that runningAgents.size() counts only cases that still
			// have agents.
			if (agentsPerCase.size() > 0)
				runningAgents.put(caseId, agentsPerCase);
			else
				runningAgents.remove(caseId);
			}
			
			if (info!=null)
				AgentHelper.getInstance(getApplicationContext()).deleteAgent(info);
			
			if (listener!=null)
				listener.onStateChanged(caseId, correlationCtx, newState,
					type);
		} else {
			// Any other state is stored with its exec type and passed to the listener. Without a
			// stored record, nothing is reported.
			if (info!=null){
				info.setExecState((byte)type);
				info.setState((byte) newState);
				int recCnt=AgentHelper.getInstance(getApplicationContext()).putAgent(info);
				if (recCnt <= 0) {
					// TODO the agent state could not be stored
				}
				if (listener != null) {
					listener.onStateChanged(caseId,correlationCtx, newState, type);
				}
			}

		}
		
		//if no more cases running kill the service.
		if (runningAgents.size()==0){
			stopSelf();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
			
	}

}
