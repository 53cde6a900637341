package com.lannotia.diagnostics;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lannotia.core.logger.ApLog;
import com.lannotia.diagnostics.casemgmt.CaseManager;

import java.io.File;

/**
 * Started by the purge alarm that DiagnosticsEngine.execAgent sets from the agent's
 * ExecutionPolicy. Deletes the output the agent wrote (out.bin in casePath/correlationContext);
 * the agent's persisted value (persist.bin) stays.
 */
public class DiagnosticsPurge extends Service {

	// Same extras as DiagnosticsEngine puts on the alarm intent.
	private static final String EXTRA_PARAM_CASE_ID = "dm.agent.case.id";
	private static final String EXTRA_PARAM_CORRELATION_CONTEXT = "dm.agent.corrleation.context";
	private static final String OUT_FILE = "out.bin";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String caseId = intent.getStringExtra(EXTRA_PARAM_CASE_ID);
			String correlationContext = intent.getStringExtra(EXTRA_PARAM_CORRELATION_CONTEXT);
			String casePath = CaseManager.getCasePath(getApplicationContext(), caseId);
			if (casePath != null && correlationContext != null) {
				File out = new File(casePath + "/" + correlationContext + "/" + OUT_FILE);
				if (out.exists() && !out.delete()) {
					ApLog.e("Cannot purge " + out.getAbsolutePath());
				}
			}
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
