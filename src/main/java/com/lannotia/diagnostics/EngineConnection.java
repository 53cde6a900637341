/*
 * A lazily created singleton that starts and binds DiagnosticsEngine, then forwards case and agent
 * calls to it through its binder interface. get creates the instance on the first call, and the
 * constructor blocks until onServiceConnected has stored the binder. Each forwarding method
 * returns 0, or does nothing, when the engine is unbound or the remote call throws
 * RemoteException. A caller therefore cannot tell that 0 apart from a real zero result.
 * onServiceDisconnected clears the binder, so later calls fall back the same way until the service
 * reconnects.
 */
package com.lannotia.diagnostics;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.lannotia.core.logger.ApLog;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.ExecutionPolicy;

public class EngineConnection implements ServiceConnection
{
    /**
     * The single shared instance. Only the Context from the first get call is kept, and contexts
     * passed to later calls are ignored.
     */
    private static EngineConnection ourInstance = null;
    private IDiagnosticsEngine diagnosticsEngine = null;
    private Context context = null;

    /**
     * Starts the engine only if no binder is held, then blocks the calling thread, polling every
     * 200 ms, until onServiceConnected has stored the binder.
     */
    private EngineConnection(Context context)
    {
        this.context = context;

        if(isEngineStarted() == false)
            startEngine();

        //wait for engine start
        do
        {
            try{Thread.sleep(200);} catch (Exception ignored){}
        }
        while(isEngineStarted() == false);
    }

    public static EngineConnection get(Context context)
    {
        if(ourInstance == null)
            ourInstance = new EngineConnection(context);

        return ourInstance;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder)
    {
        // Storing the binder here is what ends the constructor's wait loop.
        diagnosticsEngine = IDiagnosticsEngine.Stub.asInterface(iBinder);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName)
    {
        // Later forwarding calls return 0 or do nothing until the service connects again.
        diagnosticsEngine = null;
    }

    private void startEngine()
    {
        Intent engine = new Intent(context, DiagnosticsEngine.class);
        // The engine stops itself on a start that names no agent, so it is the binding that
        // creates it and keeps it running (and brings it back after its process ends).
        // BIND_ABOVE_CLIENT ranks the service as more important than this client.
        context.startService(engine);
        context.bindService(engine, this, Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT);
    }

    public boolean isEngineStarted()
    {
        return diagnosticsEngine != null;
    }

    /**
     * Does nothing; the listener is not stored.
     */
    public void register(IStateChangeListener listener)
    {
    }

    public int createAgent(String caseId, String node, String agent, ExecutionPolicy policy, DataRecord args)
    {
        // 0 is returned when the engine is unbound or the remote call fails.
        int corrId = 0;

        if(diagnosticsEngine != null)
        {
            try
            {
                corrId = diagnosticsEngine.createAgent(caseId, node, agent, policy, args);
            }
            catch (RemoteException e)
            {
                ApLog.printStackTrace(e);
            }
        }

        return corrId;
    }

    public int execAgent(int correlationId, String agent)
    {
        // Uses the same fallback as createAgent: 0 when unbound or on RemoteException.
        int status = 0;

        if(diagnosticsEngine != null)
        {
            try
            {
                status = diagnosticsEngine.execAgent(correlationId, agent);
            }
            catch (RemoteException e)
            {
                ApLog.printStackTrace(e);
            }
        }

        return status;
    }

    public int closeCase(String caseId)
    {
        int status = 0;

        if(diagnosticsEngine != null)
        {
            try
            {
                status = diagnosticsEngine.closeCase(caseId);
            }
            catch (RemoteException e)
            {
                ApLog.printStackTrace(e);
            }
        }

        return status;
    }

    public void abort(String caseId, String agentName)
    {
        // Silently skipped when the engine is unbound; a remote failure is only logged.
        if(diagnosticsEngine != null)
        {
            try
            {
                diagnosticsEngine.abort(caseId, agentName);
            }
            catch (RemoteException e)
            {
                ApLog.printStackTrace(e);
            }
        }
    }

    public int getStatus(String caseId, String agentName)
    {
        int status = 0;

        if(diagnosticsEngine != null)
        {
            try
            {
                status = diagnosticsEngine.getStatus(caseId, agentName);
            }
            catch (RemoteException e)
            {
                ApLog.printStackTrace(e);
            }
        }

        return status;
    }
}
