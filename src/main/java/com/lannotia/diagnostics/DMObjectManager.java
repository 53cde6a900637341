/*
 * Routes diagnostics bearer requests by class ID to DMObject instances found in a static path
 * tree, and answers through the tool hub. The first constructor call fills that tree from a raw
 * properties resource. Attribute, correlation, post begin/end, status and abort requests are
 * handled inside processMessage. GET, SET and EXECUTE are parked in requestMessages under their
 * sequence number and answered from the ICommandCallback methods the DM object calls. Post tasks
 * are tracked per case id and context so END_POST, ABORT and closeCase can cancel them, and
 * requestTime holds a start time per sequence number until the request is answered or dropped.
 */
package com.lannotia.diagnostics;

import android.content.Context;
import android.os.AsyncTask;

import com.lannotia.core.logger.ApLog;
import com.lannotia.core.utils.StringUtils;
import com.lannotia.diagnostics.casemgmt.CaseManager;
import com.lannotia.diagnostics.messages.bearer.Abort;
import com.lannotia.diagnostics.messages.bearer.Alert;
import com.lannotia.diagnostics.messages.bearer.BeginPost;
import com.lannotia.diagnostics.messages.bearer.DiagnosticsMessages;
import com.lannotia.diagnostics.messages.bearer.EndPost;
import com.lannotia.diagnostics.messages.bearer.Execute;
import com.lannotia.diagnostics.messages.bearer.Get;
import com.lannotia.diagnostics.messages.bearer.GetAttributes;
import com.lannotia.diagnostics.messages.bearer.Result;
import com.lannotia.diagnostics.messages.bearer.Set;
import com.lannotia.diagnostics.messages.bearer.SetCorrelation;
import com.lannotia.diagnostics.messages.bearer.Status;
import com.lannotia.diagnostics.mgmt.node.AlertMessage;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.DMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.messages.bearer.BearerMessage;
import com.lannotia.messages.bearer.BearerRequestMessage;
import com.lannotia.tools.IToolHub;
import com.lannotia.tools.IToolService;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public final class DMObjectManager implements CommandResult.ICommandCallback {

    /**
     * Shared by every instance; getNode walks it and loadNodes adds to it.
     */
    private static Node TREE = Node.getRootNode();
    /**
     * Set by loadNodes even when reading the resource failed, so later constructors never load
     * again.
     */
    private static boolean isLoaded = false;

    private Context context = null;
    private IToolService toolService = null;
    private IToolHub toolHub = null;

    /**
     * Maps case id to (post context to running task). BEGIN_POST fills it; entries leave through
     * END_POST, ABORT and closeCase, while the per-case inner map itself is never removed.
     */
    private ConcurrentHashMap<String, ConcurrentHashMap<String,AsyncTask>> runningPostTasks = new ConcurrentHashMap<String, ConcurrentHashMap<String,AsyncTask>>();
    /**
     * Pending GET, SET and EXECUTE requests keyed by the int sequence number, kept until a
     * callback or a failed dispatch removes them; onCommandCompleted and onCommandInit look the
     * request up here to build the reply.
     */
    private ConcurrentHashMap<Integer, BearerRequestMessage> requestMessages = new ConcurrentHashMap<Integer, BearerRequestMessage>();
    /**
     * Start time per sequence number. It is removed in onCommandCompleted, or at the end of
     * processMessage when no request is left waiting for a callback.
     */
    private ConcurrentHashMap<Long, Long> requestTime = new ConcurrentHashMap<Long, Long>();

    protected DMObjectManager(IToolService toolService, IToolHub toolHub){
        this.context = toolService.getContext();
        this.toolService = toolService;
        this.toolHub = toolHub;
        // isLoaded is static, so only the first instance reads diag_class_paths; later instances
        // reuse the filled TREE.
        if (!isLoaded){
            loadNodes(this.context.getResources().openRawResource(R.raw.diag_class_paths));
        }
    }

    /**
     * Resolves a slash-separated path one segment at a time from TREE and returns null as soon as
     * a segment has no child. Example: for "a/b" the first pass looks up child "a" of the root,
     * leaves "b", then looks up "b" under "a" and returns it; a trailing slash, as in "a/", still
     * returns "a". An empty remainder, or one starting with '/', gives index 0, so the loop never
     * runs and null is returned.
     */
    private Node getNode(String path) {
        if (path == null) {
            throw new IllegalArgumentException("path: " + path + "is not valid");
        }
        path = path.trim();
        // The root is matched case-insensitively by either its name or its full path.
        if (path.equalsIgnoreCase(TREE.getName()) || path.equalsIgnoreCase(TREE.getPath())) {
            return TREE;
        }
        if (path.startsWith(TREE.getPath())) {
            path = path.substring(TREE.getPath().length());
        }
        Node node = null;
        Node parent = TREE;
        int index = path.indexOf('/');
        if (index < 0) {
            index = path.length();
        }
        while (index > 0) {
            String element = path.substring(0, index);
            // Dynamic nodes refresh their children from the tool service before every lookup; a
            // failed refresh is only logged and the lookup uses the children already present.
            if (parent.isDynamic())
            {
                try
                {
                    parent.updateChildren(toolService);
                }
                catch (Exception e)
                {
                    ApLog.printStackTrace(e);
                }
            }
            node = parent.getChild(element);
            if (node == null) {
                return null;
            }
            parent = node;
            if (index < path.length()) {
                path = path.substring(index + 1);
            }
            else {
                path = "";
            }
            index = path.indexOf('/');
            if (index < 0) {
                index = path.length();
            }
        }
        return node;
    }

    /**
     * Each property maps a node path to "ClassName,dynamic". For example, the value "Foo, true"
     * adds the node with class Foo marked dynamic, and any second field other than "true"
     * (ignoring case) means not dynamic. A value without a comma makes value[1] throw, and that
     * exception is not caught here. The method is synchronized on the class so two loads cannot
     * fill TREE at once.
     */
    private static synchronized void loadNodes(InputStream is) {
        Properties prop = new Properties();
        try {
            prop.load(is);
        }
        catch (IOException e) {
            ApLog.printStackTrace(e);
        }
        for (Map.Entry<Object, Object> entry : prop.entrySet()) {
            String key = (String) entry.getKey();
            String[] value = ((String) entry.getValue()).split(",");
            String className = value[0].trim();
            boolean isDynamic = Boolean.parseBoolean(value[1].trim());
            TREE.addOrUpdate(key, className, isDynamic);
        }
        isLoaded = true;
        try {
            is.close();
        }
        catch (IOException e) {
            ApLog.printStackTrace(e);
        }
    }

    /**
     * Returns null when the path resolves to no node, but throws when a node exists without a DM
     * instance; the request branches turn any throw into status 32771.
     */
    private DMObject getDMObject(String nodePath) throws Exception {
        DMObject dmObject = null;
        Node node = getNode(nodePath);

        if (node != null) {
            if ((dmObject = node.getDMInstance(this.toolService)) == null) {
                throw new NullPointerException("DM Object not initialized");
            }
        }
        return dmObject;
    }

    /**
     * Records the start time, dispatches on the class ID, then drops the start time unless a
     * callback is still due. For GET_ATTRIBUTES, GET, SET and EXECUTE, a path that resolves to no
     * node gets no reply at all.
     */
    public void processMessage(BearerMessage bearerMsg){

        //record the start time of the current request
        requestTime.put(bearerMsg.getSequenceNumber(), System.currentTimeMillis());

        ApLog.d("The request message ClassID ", DiagnosticsClassID.get(bearerMsg.getClassID()));
        ApLog.d("The request message sequenceNumber Start", (int) bearerMsg.getSequenceNumber());

        switch(bearerMsg.getClassID()) {

        // Child names are joined with commas and no trailing separator, e.g. children x, y, z give
        // "x,y,z" and a leaf gives "".
        case DiagnosticsClassID.GET_ATTRIBUTES:
            GetAttributes.GetAttributesRequest getAttrRequest = (GetAttributes.GetAttributesRequest) bearerMsg;
            Node node = getNode(getAttrRequest.getNode());
            if (node != null) {
                GetAttributes.GetAttributesResponse attrResponse = new GetAttributes.GetAttributesResponse(getAttrRequest);
                attrResponse.setName(node.getName());
                attrResponse.setPermission(node.getPermission(this.toolService));
                Iterator<Node> iChildren = node.getChildren(this.toolService).iterator();
                String childrenStr = "";
                while (iChildren.hasNext()) {
                    childrenStr = childrenStr + iChildren.next().getName() + (iChildren.hasNext() ? "," : "");
                }
                attrResponse.setChildren(childrenStr);
                attrResponse.setStatus(StatusCodes.Completed);
                this.toolHub.sendBearerMessage(attrResponse);
            }
            break;
        // A lookup failure sends 32771 from the catch and leaves getDMObject null, so nothing
        // further is sent; an unreadable object gets 32769.
        case DiagnosticsClassID.GET:
            Get.GetRequest getRequest = (Get.GetRequest) bearerMsg;
            Get.GetResponse getResponse = new Get.GetResponse(getRequest);
            DMObject getDMObject = null;
            try {
                getDMObject = getDMObject(getRequest.getNode());
            }
            catch (Exception e1) {
                ApLog.printStackTrace(e1);
                getResponse.setStatus(32771);
                this.toolHub.sendBearerMessage(getResponse);
            }
            if (getDMObject != null) {
                if (getDMObject.canRead()) {
                    ApLog.d("GET The request message seq " , (int) getRequest.getSequenceNumber());
                    try {
                        // Registered before the DM call so the callback can find the request
                        // whenever it arrives, and removed again if the call throws.
                        requestMessages.put((int) getRequest.getSequenceNumber(), getRequest);
                        // The sequence number is narrowed to 16 bits for the DM object and
                        // onCommandCompleted widens it back with 0xFFFF: 40000 becomes the short
                        // -25536 and masks back to 40000, matching this key.
                        getDMObject.get(CaseManager.get(this.toolService).getCaseId(),(short) (int) getRequest.getSequenceNumber(),this);
                    }catch (RuntimeException e) {
                        ApLog.printStackTrace(e);
                        //remove the failed request message
                        requestMessages.remove(Integer.valueOf((int) getRequest.getSequenceNumber()));
                        getResponse.setStatus(32768);
                        this.toolHub.sendBearerMessage(getResponse);
                    }
                }
                else {
                    ApLog.d("Diagnostics Message Permission Denied");
                    getResponse.setStatus(32769);
                    this.toolHub.sendBearerMessage(getResponse);
                }
            }
            break;
        // Same flow as GET, but gated by canWrite and passing the request's record to the DM
        // object.
        case DiagnosticsClassID.SET:
            Set.SetRequest setRequest = (Set.SetRequest) bearerMsg;
            Set.SetResponse setResponse = new Set.SetResponse(setRequest);
            DMObject setDMObject = null;
            try {
                setDMObject = getDMObject(setRequest.getNode());
            }
            catch (Exception e1) {
                ApLog.printStackTrace(e1);
                setResponse.setStatus(32771);
                this.toolHub.sendBearerMessage(setResponse);
            }
            if (setDMObject != null) {
                if (setDMObject.canWrite()) {
                    ApLog.d("SET The request message seq " , (int) setRequest.getSequenceNumber());
                    try {
                        requestMessages.put((int) setRequest.getSequenceNumber(), setRequest);
                        setDMObject.set(CaseManager.get(this.toolService).getCaseId(),(short) (int) setRequest.getSequenceNumber(),this,setRequest.getRecord());
                    }catch (RuntimeException e) {
                        ApLog.printStackTrace(e);
                        //remove the failed request message
                        requestMessages.remove(Integer.valueOf((int) setRequest.getSequenceNumber()));
                        setResponse.setStatus(32768);
                        this.toolHub.sendBearerMessage(setResponse);
                    }
                }
                else {
                    setResponse.setStatus(32769);
                    this.toolHub.sendBearerMessage(setResponse);
                }
            }
            break;
        // Gated by canExecute; the DM object gets the record and execution policy and can answer
        // through either onCommandInit, which replies with a correlation id, or
        // onCommandCompleted.
        case DiagnosticsClassID.EXECUTE:
            Execute.ExecRequest execRequest = (Execute.ExecRequest) bearerMsg;
            Execute.ExecResponse execResponse = new Execute.ExecResponse(execRequest);
            DMObject execDMObject = null;
            try {
                execDMObject = getDMObject(execRequest.getNode());
            }
            catch (Exception e1) {
                ApLog.printStackTrace(e1);
                execResponse.setStatus(32771);
                this.toolHub.sendBearerMessage(execResponse);
            }
            if (execDMObject != null) {
                if (execDMObject.canExecute()) {
                    ApLog.d("EXEC The request message seq " , (int) execRequest.getSequenceNumber());
                    requestMessages.put((int) execRequest.getSequenceNumber(), execRequest);
                    try {
                        execDMObject.exec(CaseManager.get(this.toolService).getCaseId(),(short) (int) execRequest.getSequenceNumber(), this, execRequest.getRecord(),execRequest.getExecutionPolicy());
                    } catch (Exception e) {
                        ApLog.printStackTrace(e);
                        //remove the failed request message
                        requestMessages.remove(Integer.valueOf((int) execRequest.getSequenceNumber()));
                        execResponse.setStatus(32768);
                        this.toolHub.sendBearerMessage(execResponse);
                    }
                }
                else {
                    execResponse.setStatus(32769);
                    this.toolHub.sendBearerMessage(execResponse);
                }
            }
            break;
        // Answered synchronously with exactly one reply sent at the end; the permission checked is
        // canExecute, and the DM object's int status becomes the reply status.
        case DiagnosticsClassID.SET_CORRELATION:
            SetCorrelation.SetCorrelationRequest correlationRequest = (SetCorrelation.SetCorrelationRequest) bearerMsg;
            SetCorrelation.SetCorrelationResponse correlationResponse = new SetCorrelation.SetCorrelationResponse(correlationRequest);
            DMObject correlationDMObject = null;
            try {
                correlationDMObject = getDMObject(correlationRequest.getNode());
            }
            catch (Exception e) {
                ApLog.printStackTrace(e);
                correlationResponse.setStatus(32771);
            }
            if (correlationDMObject != null) {
                if (correlationDMObject.canExecute()) {
                    int status = correlationDMObject.setContext(CaseManager.get(this.toolService).getCaseId(),correlationRequest.getCorrelationId(), correlationRequest.getContext());
                    // Keeps only the low 16 bits, e.g. -1 becomes 65535 and 0x12345 becomes
                    // 0x2345.
                    status = 0xFFFF & status;
                    correlationResponse.setStatus(status);
                }
                else {
                    correlationResponse.setStatus(32769);
                }
            }
            this.toolHub.sendBearerMessage(correlationResponse);
            break;
        // Starts the DM object's post task on the diagnostics thread pool and files it under the
        // current case id and the request context, answering 32770 when the object returns no
        // task.
        case DiagnosticsClassID.BEGIN_POST: {
            BeginPost.BeginPostRequest beginPostRequest = (BeginPost.BeginPostRequest) bearerMsg;
            BeginPost.BeginPostResponse beginPostResponse = new BeginPost.BeginPostResponse(beginPostRequest);
            DMObject beginPostDMObject = null;
            try {
                beginPostDMObject = getDMObject(beginPostRequest.getNode());
            }
            catch (Exception e) {
                ApLog.printStackTrace(e);
                beginPostResponse.setStatus(32771);
                this.toolHub.sendBearerMessage(beginPostResponse);
            }
            if (beginPostDMObject != null) {
                String caseId = CaseManager.get(this.toolService).getCaseId();
                AsyncTask task = beginPostDMObject.newPostTask(caseId, beginPostRequest.getContext(), this);
                if (task != null) {
                    task.executeOnExecutor(Diagnostics.THREAD_POOL_EXECUTOR);
                    // The inner map is created on the first post of a case; a later post with the
                    // same context replaces the stored task entry.
                    if(runningPostTasks.get(caseId) == null)
                    {
                        runningPostTasks.put(caseId, new ConcurrentHashMap<String,AsyncTask>());
                    }
                    runningPostTasks.get(caseId).put(beginPostRequest.getContext(), task);
                    beginPostResponse.setStatus(StatusCodes.Completed);
                }
                else {
                    beginPostResponse.setStatus(32770);
                }
                this.toolHub.sendBearerMessage(beginPostResponse);
            }
            else {
                beginPostResponse.setStatus(32771);
                this.toolHub.sendBearerMessage(beginPostResponse);
            }
            break;
        }
        // Cancels, with interruption allowed, the post task stored for the current case and the
        // request context. Replies 32772 when the case has a task map but no task for this
        // context, and 32801 when the case has no task map at all. Since closeCase keeps the
        // emptied inner map, a case whose tasks closeCase dropped yields 32772.
        case DiagnosticsClassID.END_POST: {
            EndPost.EndPostRequest endPostRequest = (EndPost.EndPostRequest) bearerMsg;
            EndPost.EndPostResponse endPostResponse = new EndPost.EndPostResponse(endPostRequest);
            DMObject endPostDMObject = null;
            try {
                endPostDMObject = getDMObject(endPostRequest.getNode());
            }
            catch (Exception e) {
                ApLog.printStackTrace(e);
                endPostResponse.setStatus(32771);
            }
            if (endPostDMObject != null) {
                String caseId = CaseManager.get(this.toolService).getCaseId();
                if(runningPostTasks.get(caseId) != null)
                {
                    AsyncTask task = runningPostTasks.get(caseId).get(endPostRequest.getContext());
                    if (task != null) {
                        try {
                            task.cancel(true);
                        } catch(Exception e)
                        {
                            ApLog.printStackTrace(e);
                        }
                        runningPostTasks.get(caseId).remove(endPostRequest.getContext());
                        endPostResponse.setStatus(StatusCodes.Completed);
                    }
                    else {
                        endPostResponse.setStatus(32772);
                    }
                }
                else
                {
                    endPostResponse.setStatus(32801);
                }
            }
            this.toolHub.sendBearerMessage(endPostResponse);
            break;
        }
        // Always sends exactly one reply, with 32771 when the lookup throws.
        case DiagnosticsClassID.STATUS: {
            Status.StatusRequest statusRequest =(Status.StatusRequest) bearerMsg;
            Status.StatusResponse statusResponse = new Status.StatusResponse(statusRequest);
            DMObject statusDMObject = null;
            try
            {
                statusDMObject = getDMObject(statusRequest.getNode());
            }
            catch (Exception e) {
                ApLog.printStackTrace(e);
                statusResponse.setStatus(32771);
            }
            if (statusDMObject != null) {
                String context = statusRequest.getContext();
                // With a usable context the status is looked up by case and context; otherwise by
                // the referenced sequence number. Completed is reported either way.
                if (StringUtils.isValid(context)) {
                    statusDMObject.getStatus(CaseManager.get(this.toolService).getCaseId(),context);
                }
                else {
                    statusDMObject.getStatus(statusRequest.getRefSeqNumber());
                }
                statusResponse.setStatus(StatusCodes.Completed);
            }
            this.toolHub.sendBearerMessage(statusResponse);
            break;
        }
        // Aborts the DM object's work by context when the context is valid, otherwise by
        // referenced sequence number, and always sends one reply.
        case DiagnosticsClassID.ABORT: {
            Abort.AbortRequest abortRequest =(Abort.AbortRequest) bearerMsg;
            Abort.AbortResponse abortResponse = new Abort.AbortResponse(abortRequest);
            DMObject abortDMObject = null;
            try {
                abortDMObject = getDMObject(abortRequest.getNode());
            }
            catch (Exception e) {
                ApLog.printStackTrace(e);
                abortResponse.setStatus(32771);
            }
            if (abortDMObject != null) {
                String context = abortRequest.getContext();
                if (StringUtils.isValid(context)) {
                    abortDMObject.abort(CaseManager.get(this.toolService).getCaseId(),context);
                }
                else {
                    abortDMObject.abort(abortRequest.getRefSeqNumber());
                }
                abortResponse.setStatus(StatusCodes.Completed);
            }
            this.toolHub.sendBearerMessage(abortResponse);
            //cancel the post async task with the correlation id provided in the abort message
            ConcurrentHashMap<String, AsyncTask> caseTasks = runningPostTasks.get(CaseManager.get(this.toolService).getCaseId());
            // This runs whether or not the DM object was found, and only when the context is
            // non-null and a task is filed under it for the current case.
            if (caseTasks != null && abortRequest.getContext() != null && caseTasks.containsKey(abortRequest.getContext())){
                caseTasks.get(abortRequest.getContext()).cancel(true);
                caseTasks.remove(abortRequest.getContext());
            }
            break;
        }

        }
        // A request still in requestMessages is waiting for a callback, so its start time stays
        // for onCommandCompleted to remove; a request already answered, rejected or failed loses
        // it here.
        if (!requestMessages.containsKey((int) bearerMsg.getSequenceNumber())) {
            requestTime.remove(bearerMsg.getSequenceNumber());
        }
        ApLog.d("The request message sequenceNumber Stop", (int) bearerMsg.getSequenceNumber());

    }

    /**
     * Forwards the DM object's alert code as an alert post that refers back to the request's
     * sequence number.
     */
    @Override
    public void onAlert(short seqNo, AlertMessage alert) {

        Alert.AlertPost alertPost = new Alert.AlertPost();
        alertPost.setCode(alert.getCode());
        alertPost.setRefSeqNumber(seqNo);
        this.toolHub.sendBearerMessage(alertPost);
    }

    /**
     * Takes the pending request and its start time out of the maps, then builds the matching
     * response from the request by reflection and copies in the result's status and record. With
     * no pending request, for example after onCommandInit already removed it, it only logs.
     * Reflection or cast failures are logged and no response is sent.
     */
    @Override
    public void onCommandCompleted(short seqNo, CommandResult result) {
        /*
           The request message ID length is 2 Bytes, so we need bitwise AND to retrieve the first two Bytes
           from the sequence number.
         */
        /* Start get the request message using sequence number */
        int requestSeqNum = 0xFFFF & seqNo;
        BearerRequestMessage requestMessage = requestMessages.get(Integer.valueOf(requestSeqNum));
        /* Stop get the request message using sequence number */
        requestMessages.remove(Integer.valueOf(requestSeqNum));
        // requestTime is keyed by Long, so the masked int is widened before the lookup; a short of
        // -1 reads as 65535L.
        if(requestTime.containsKey((long) requestSeqNum))
        {
            requestTime.remove(Long.valueOf(requestSeqNum));
        }
        if (requestMessage == null) {
            ApLog.d("There is no request message for ",requestSeqNum);
            if(result.getRecord() != null)
            {
                ApLog.d("no request message Data record type ",result.getRecord().getTypeId());
            }
        } else {
            ApLog.d("There is request message for ",requestSeqNum);
            if(result.getRecord() != null)
            {
                ApLog.d("request message Data record type ",result.getRecord().getTypeId());
            }
            try
            {
                DiagnosticsMessages.DiagnosticsResponseMessage response = (DiagnosticsMessages.DiagnosticsResponseMessage)DiagnosticsClassID.getInstance().createResponse(requestMessage);
                response.setStatus(result.getStatus());
                response.setResult(result.getRecord());
                this.toolHub.sendBearerMessage(response);
            }
            catch (IllegalAccessException e)
            {
                ApLog.printStackTrace(e);
            }
            catch (InstantiationException e)
            {
                ApLog.printStackTrace(e);
            }catch (ClassCastException ex){
                ApLog.printStackTrace(ex);
            }
        }
    }

    /**
     * Forwarded as is, without looking up or removing any pending request.
     */
    @Override
    public void onResultPost(Result.ResultPost resultPost) {
        this.toolHub.sendBearerMessage(resultPost);

    }

    /**
     * Acknowledges that an accepted command runs asynchronously. The pending request is removed,
     * and a response built from it is sent with status 2 and the DM object's correlation id. The
     * start time is left for onCommandCompleted to remove. The request must still be pending,
     * because requestMessage is dereferenced without a null check.
     */
    @Override
    public void onCommandInit(short seqNo, int correlationId) {
        int requestSeqNum = 0xFFFF & seqNo;
        BearerRequestMessage requestMessage = requestMessages.get(Integer.valueOf(requestSeqNum));
        if(requestMessage.getClassID() != DiagnosticsClassID.EXECUTE)
        {
        }
        requestMessages.remove(Integer.valueOf(requestSeqNum));
        try
        {
            DiagnosticsMessages.DiagnosticsAsyncResponseMessage response = (DiagnosticsMessages.DiagnosticsAsyncResponseMessage)DiagnosticsClassID.getInstance().createResponse(requestMessage);
            response.setStatus(2);
            response.setCorrelationId(correlationId);
            this.toolHub.sendBearerMessage(response);

        }
        catch (IllegalAccessException e)
        {
            ApLog.printStackTrace(e);
        }
        catch (InstantiationException e)
        {
            ApLog.printStackTrace(e);
        }
    }

    /**
     * Cancels and drops every post task of the current case. The inner map stays registered.
     * Removing keys while iterating is allowed because ConcurrentHashMap iterators are weakly
     * consistent. With no current case (none begun, or ended) there is nothing to cancel.
     */
    public void closeCase(){
        String caseId = CaseManager.get(this.toolService).getCaseId();
        ConcurrentHashMap<String, AsyncTask> caseTasks = caseId == null ? null : runningPostTasks.get(caseId);
        if (caseTasks != null) {
            for(String corId : caseTasks.keySet()){
                AsyncTask task = caseTasks.get(corId);
                if (task != null) {
                    task.cancel(true);
                }
                caseTasks.remove(corId);
            }
        }
    }
}
