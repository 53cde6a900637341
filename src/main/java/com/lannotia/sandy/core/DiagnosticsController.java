/*
 * Drives a request/response diagnostics protocol over a bridge adapter. Each request is sent as
 * bytes, and the calling thread blocks on a per-request wait handle until the adapter's receive
 * callback hands it the matching response or the wait times out. The callback parses incoming
 * bytes and routes responses by reference sequence number to handles found in resCache. Everything
 * else lands in msgQueue for polling through getMessage. The case, get, set and exec operations
 * all funnel through sendWait: a missing response becomes a timeout result, and a protocol status
 * becomes an execution status code through getExecutionStatusCode.
 */
package com.lannotia.sandy.core;

import com.lannotia.core.exceptions.SerializationException;
import com.lannotia.core.helpers.Reference;
import com.lannotia.core.logger.ApLog;
import com.lannotia.core.xml.XmlSerializer;
import com.lannotia.diagnostics.DiagnosticsClassID;
import com.lannotia.diagnostics.StatusCodes;
import com.lannotia.diagnostics.messages.bearer.Abort;
import com.lannotia.diagnostics.messages.bearer.Alert;
import com.lannotia.diagnostics.messages.bearer.BeginCase;
import com.lannotia.diagnostics.messages.bearer.BeginPost;
import com.lannotia.diagnostics.messages.bearer.CloseCase;
import com.lannotia.diagnostics.messages.bearer.DiagnosticsMessages;
import com.lannotia.diagnostics.messages.bearer.EndCase;
import com.lannotia.diagnostics.messages.bearer.EndPost;
import com.lannotia.diagnostics.messages.bearer.Execute;
import com.lannotia.diagnostics.messages.bearer.FeatureCapability;
import com.lannotia.diagnostics.messages.bearer.Get;
import com.lannotia.diagnostics.messages.bearer.GetAttributes;
import com.lannotia.diagnostics.messages.bearer.OpenCase;
import com.lannotia.diagnostics.messages.bearer.Set;
import com.lannotia.diagnostics.messages.bearer.SetCorrelation;
import com.lannotia.diagnostics.messages.bearer.Status;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.messages.bearer.BearerMessage;
import com.lannotia.messages.bearer.BearerMessageProcessor;
import com.lannotia.messages.bearer.BearerPostMessage;
import com.lannotia.messages.bearer.BearerRequestMessage;
import com.lannotia.messages.bearer.BearerResponseMessage;
import com.lannotia.sandy.sandbag.ExecutionStatusCodes;
import com.lannotia.sandy.sandbag.IBridgeAdapter;
import com.lannotia.sandy.sandbag.OnBearerMessageReceived;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DiagnosticsController implements OnBearerMessageReceived {

    IBridgeAdapter bridgeAdapter;
    BearerMessageProcessor msgProcessor;
    /**
     * Holds every parsed message that no handle claimed, meaning unsolicited messages and late or
     * repeated responses, in arrival order until getMessage polls them.
     */
    private ConcurrentLinkedQueue<BearerMessage> msgQueue
            = new ConcurrentLinkedQueue<BearerMessage>();
    /**
     * Maps a request's sequence number to the handle its caller is blocked on; an entry lives only
     * from just before the send until the wait ends.
     */
    private ConcurrentHashMap<Long, ResponseWaitHandle> resCache
            = new ConcurrentHashMap<Long, DiagnosticsController.ResponseWaitHandle>();
    /**
     * Send time in epoch milliseconds for each outstanding sequence number, written by sendRequest
     * and cleared by a matching response or by the end of the wait.
     */
    private ConcurrentHashMap<Long, Long> requestTime = new ConcurrentHashMap<Long, Long>();
    private Object lock = new Object();

    protected DiagnosticsController(IBridgeAdapter adapter) {


        bridgeAdapter = null;
        msgProcessor = DiagnosticsClassID.getInstance();
        bridgeAdapter = adapter;
        // Registers this object as the adapter's receive callback, so incoming bytes reach
        // onBearerMessageReceived; the adapter must not be null.
        bridgeAdapter.setOnBearerMessageReceived(this);
    }

    /**
     * A response goes straight to its wait handle until that handle has its response. Other
     * responses, and all non-response messages, go to msgQueue. Parse failures and
     * mismatched handles are logged, and those bytes are dropped.
     */
    @Override
    public void onBearerMessageReceived(byte[] beareMsg) {
        try {
            BearerMessage bearerMessage = msgProcessor.parse(beareMsg);
            if (bearerMessage.isResponse()) {
                BearerResponseMessage responseMessage = (BearerResponseMessage) bearerMessage;
                // The send time is cleared for any response that references a tracked sequence
                // number, whether or not a caller still waits for it.
                if (requestTime.containsKey(responseMessage.getReferenceSequenceNumber())) {
                    requestTime.remove(responseMessage.getReferenceSequenceNumber());
                }
                if (resCache.containsKey(responseMessage.getReferenceSequenceNumber())) {

                    ResponseWaitHandle waitHandle = resCache.get(responseMessage.getReferenceSequenceNumber());
                    // If this handle has its response already, a repeat falls through to
                    // msgQueue.
                    if (waitHandle != null) {
                        // Checking isWaiting under the handle lock, paired with the locked block
                        // at the end of sendRequest, means a response is either handed to the
                        // waiting caller or queued, not stored on a handle nobody reads.
                        synchronized (waitHandle) {
                            if (waitHandle.isWaiting) {
                                waitHandle.setResponseMessage((BearerResponseMessage) bearerMessage);
                                return;
                            }
                        }
                    }
                }
            }
            msgQueue.add(bearerMessage);
        } catch (Exception ex) {
            ApLog.printStackTrace(ex);
        }
    }

    /**
     * Records the send time under the request's sequence number. The entry is removed when a
     * response referencing that number is received or the wait for it ends.
     */
    private void sendRequest(BearerRequestMessage requestMessage) {
        requestTime.put(requestMessage.getSequenceNumber(), System.currentTimeMillis());
        bridgeAdapter.sendBearerMessage(requestMessage.getBytes());
    }

    /**
     * Posts expect no response, so nothing is recorded in requestTime or resCache.
     */
    private void sendPost(BearerPostMessage postMessage) {
        bridgeAdapter.sendBearerMessage(postMessage.getBytes());
    }

    /**
     * The handle is put in resCache before the bytes go out, so a quick response can find it.
     * Returns null when the wait ends, by timeout or interrupt, without a response. The value of ms
     * follows Object.wait: 0 waits with no limit, and a negative value throws
     * IllegalArgumentException.
     */
    private BearerResponseMessage sendRequest(BearerRequestMessage requestMessage, int ms) {
        BearerResponseMessage responseMessage = null;
        ResponseWaitHandle responseWaitHandle = new ResponseWaitHandle(requestMessage.getSequenceNumber());
        resCache.put(requestMessage.getSequenceNumber(), responseWaitHandle);
        if (!resCache.containsKey(requestMessage.getSequenceNumber())) {
            ms = 0;
        }
        sendRequest(requestMessage);
        try {
            responseWaitHandle.makeWait(ms);
        } catch (InterruptedException ex) {
            ApLog.printStackTrace(ex);
            // Catching InterruptedException cleared the interrupt flag, so it is set again for the
            // caller; the method then returns whatever response was already set, usually null.
            Thread.currentThread().interrupt();
        } finally {
            // Runs even when makeWait throws, for example IllegalArgumentException for a negative
            // ms, so neither the handle nor the send time outlives the call.
            resCache.remove(requestMessage.getSequenceNumber());
            requestTime.remove(requestMessage.getSequenceNumber());
        }
        // A response the receiver looked up before the removal above now finds isWaiting false and
        // goes to msgQueue; one stored just before this block is still read here.
        synchronized (responseWaitHandle) {
            responseWaitHandle.isWaiting = false;
            responseMessage = responseWaitHandle.getResponseMessage();
        }
        return responseMessage;
    }

    /**
     * One-shot rendezvous between the caller in sendRequest and the receiving thread; both
     * synchronize on the handle itself.
     */
    class ResponseWaitHandle {

        ResponseWaitHandle(long sequenceNumber) {
            this.sequenceNumber = sequenceNumber;
        }

        public BearerResponseMessage getResponseMessage() {
            return responseMessage;
        }

        public void setResponseMessage(BearerResponseMessage responseMessage) {

            // A response is stored only when its reference number equals this handle's sequence
            // number, so a handle cannot keep another request's response.
            if (sequenceNumber != responseMessage.getReferenceSequenceNumber()) {
                throw new IllegalArgumentException("Response invalid");
            }
            this.responseMessage = responseMessage;
            signal();
        }

        private BearerResponseMessage responseMessage;
        /**
         * True from the handle's creation, just before its request goes out, so a response that
         * comes back before makeWait is still handed to this handle.
         */
        private boolean isWaiting = true;
        public long sequenceNumber;


        /**
         * Waits only when the response is not here yet. Object.wait releases the monitor, so
         * signal can enter and wake this thread.
         */
        public void makeWait(int ms) throws InterruptedException {
            synchronized (this) {
                // The deadline is fixed once, so early wakeups only shorten the next wait. With ms
                // 6000 and a wakeup after 2000 ms, remaining becomes 4000 and the loop waits
                // again. With ms 0, the remaining time is never recomputed.
                long deadline = System.currentTimeMillis() + ms;
                long remaining = ms;
                while (responseMessage == null) {
                    this.wait(remaining);
                    if (ms != 0) {
                        remaining = deadline - System.currentTimeMillis();
                        if (remaining <= 0) {
                            break;
                        }
                    }
                }
            }

        }

        private void signal() {
            synchronized (this) {
                isWaiting = false;
                // A single notify is enough because the only thread waiting on a handle is the
                // caller of makeWait in sendRequest.
                this.notify();
            }
        }

    }

    /**
     * Does not block: returns the oldest queued message, or null when the queue is empty.
     */
    public BearerMessage getMessage() {
        return msgQueue.poll();
    }

    public BearerResponseMessage sendWait(BearerRequestMessage requestMessage) {

        // Default wait of 6000 ms, six seconds.
        return this.sendWait(requestMessage, 6000);
    }

    public BearerResponseMessage sendWait(BearerRequestMessage requestMessage, int ms) {


        // resp is null after a timeout or interrupt; the instanceof test then fails and null is
        // returned.
        BearerResponseMessage resp = sendRequest(requestMessage, ms);
        BearerResponseMessage roc = resp;
        if (roc instanceof DiagnosticsMessages.DiagnosticsAsyncResponseMessage) {
            DiagnosticsMessages.DiagnosticsAsyncResponseMessage asyncresp = (DiagnosticsMessages.DiagnosticsAsyncResponseMessage) resp;
            // An activated async request gets a fresh correlation context
            if (asyncresp.getStatus() == StatusCodes.Partial) {
                // Only a Partial async response with a positive correlation id triggers the
                // SetCorrelation exchange; any other response is returned unchanged.
                if (asyncresp.getCorrelationId() > 0) {
                    String correlation = UUID.randomUUID().toString();
                    SetCorrelation.SetCorrelationRequest cr = new SetCorrelation.SetCorrelationRequest(asyncresp);
                    cr.setContext(correlation);
                    asyncresp.setCorrelationContext(correlation);
                    // The follow-up waits with the same ms, so sendWait can block for up to twice
                    // ms, 12000 ms with the default.
                    SetCorrelation.SetCorrelationResponse csresp = (SetCorrelation.SetCorrelationResponse) sendRequest(cr, ms);
                    if (csresp == null) {
                        // Without a confirmation, the context set above is cleared to the empty
                        // string while the status stays Partial.
                        asyncresp.setCorrelationContext("");
                        roc = asyncresp;
                    } else {
                        // An error status from SetCorrelation replaces Partial on the returned
                        // response; a non-error status leaves it Partial.
                        if (StatusCodes.isError(csresp.getStatus())) {
                            asyncresp.setStatus(csresp.getStatus());
                        }
                        roc = asyncresp;
                    }
                }
            }

        }
        return roc;
    }


    /**
     * Returns null on timeout. Otherwise it deserializes the response's capability list with
     * XmlSerializer, which may throw SerializationException.
     */
    public FeatureCapability.FeatureCapabilityData requestFeatureCapability() throws SerializationException {
        FeatureCapability.FeatureCapabilityRequest req = new FeatureCapability.FeatureCapabilityRequest();

        FeatureCapability.FeatureCapabilityResponse resp = (FeatureCapability.FeatureCapabilityResponse) sendWait(req);
        if (resp == null) {
            return null;
        }
        XmlSerializer serializer = new XmlSerializer();
        FeatureCapability.FeatureCapabilityData data =
                (FeatureCapability.FeatureCapabilityData) serializer.deserialize(resp.getCapabilityList(), FeatureCapability.FeatureCapabilityData.class);

        return data;
    }


    /**
     * A null caseId is replaced by a random UUID string, and the id actually sent is returned so
     * the caller learns it; null means a timeout or an error status.
     */
    public String openCase(String caseId) {
        if (caseId == null) {
            caseId = UUID.randomUUID().toString();
        }

        OpenCase.OpenCaseRequest req = new OpenCase.OpenCaseRequest();
        req.setCaseId(caseId);
        OpenCase.OpenCaseResponse resp = (OpenCase.OpenCaseResponse) sendWait(req);
        if (resp == null) {
            return null;
        }
        if (StatusCodes.isError(resp.getStatus())) {
            return null;
        }
        return caseId;
    }

    /**
     * Returns true only when a response arrived and its status is not an error, so timeout and
     * error look the same to the caller; beginCase and endCase follow the same rule.
     */
    public boolean closeCase(String caseId) {

        CloseCase.CloseCaseRequest req = new CloseCase.CloseCaseRequest();
        req.setCaseId(caseId);
        CloseCase.CloseCaseResponse resp = (CloseCase.CloseCaseResponse) sendWait(req);
        if (resp == null) {
            return false;
        }
        if (StatusCodes.isError(resp.getStatus())) {
            return false;
        }
        return true;
    }

    public boolean beginCase(String caseId) {

        BeginCase.BeginCaseRequest req = new BeginCase.BeginCaseRequest();
        req.setCaseId(caseId);
        BeginCase.BeginCaseResponse resp = (BeginCase.BeginCaseResponse) sendWait(req);
        if (resp == null) {
            return false;
        }
        if (StatusCodes.isError(resp.getStatus())) {
            return false;
        }
        return true;
    }

    public boolean endCase(String caseId) {

        EndCase.EndCaseRequest req = new EndCase.EndCaseRequest();
        req.setCaseId(caseId);
        EndCase.EndCaseResponse resp = (EndCase.EndCaseResponse) sendWait(req);
        if (resp == null) {
            return false;
        }
        if (StatusCodes.isError(resp.getStatus())) {
            return false;
        }
        return true;
    }


    /**
     * Uses the same 6000 ms default as sendWait.
     */
    public String[] getAttributes(String node) {
        return getAttributes(node, 6000);
    }

    /**
     * Timeout and error status both give an empty array.
     */
    public String[] getAttributes(String node, int ms) {
        GetAttributes.GetAttributesRequest req = new GetAttributes.GetAttributesRequest();
        req.setNode(node);
        GetAttributes.GetAttributesResponse resp = (GetAttributes.GetAttributesResponse) sendWait(req, ms);
        if (resp == null) {
            return new String[0];
        }
        if (StatusCodes.isError(resp.getStatus())) {
            return new String[0];
        }
        // All spaces are stripped before splitting on commas, so "a, b,c" gives ["a","b","c"]. An
        // empty children string gives one empty element, as String.split does.
        return resp.getChildren().replace(" ", "").split(",");
    }

    /**
     * out is both input and output. When a record comes back, its current value must be non-null,
     * because its class picks the type to decode. Timeout sets out to null and returns
     * RequestTimeout. An error status or missing record sets out to null and returns the mapped
     * status.
     */
    public int get(String node, Reference out) {
        Get.GetRequest req = new Get.GetRequest();
        req.setNode(node);
        Get.GetResponse resp = (Get.GetResponse) sendWait(req);
        if (resp == null) {
            out.set(null);
            return ExecutionStatusCodes.RequestTimeout;
        }
        if (StatusCodes.isError(resp.getStatus()) || resp.getRecord() == null) {
            out.set(null);
        } else {
            Object result = resp.getRecord().getData(out.get().getClass());

            // The decoded value's class must equal out's class exactly, so a subclass also counts
            // as a mismatch. On a mismatch out keeps its old value and NotAcceptable is returned.
            if (result == null || result.getClass() != out.get().getClass()) {
                return ExecutionStatusCodes.NotAcceptable;
            }


            out.set(result);

        }
        return getExecutionStatusCode(resp.getStatus());


    }

    /**
     * Same as get(node, out), but with an explicit wait in ms.
     */
    public int get(String node, Reference out, int ms) {
        Get.GetRequest req = new Get.GetRequest();
        req.setNode(node);
        Get.GetResponse resp = (Get.GetResponse) sendWait(req, ms);
        if (resp == null) {
            out.set(null);
            return ExecutionStatusCodes.RequestTimeout;
        }
        if (StatusCodes.isError(resp.getStatus()) || resp.getRecord() == null) {
            out.set(null);
        } else {
            Object result = resp.getRecord().getData(out.get().getClass());

            if (result == null || result.getClass() != out.get().getClass()) {
                return ExecutionStatusCodes.NotAcceptable;
            }


            out.set(result);

        }
        return getExecutionStatusCode(resp.getStatus());

    }

    /**
     * Wraps value in a DataRecord built from the same two constants as exec. Any exception,
     * including the NullPointerException from a null value, is logged and reported as Failure
     * instead of thrown.
     */
    public int set(String node, Object value) {

        try {
            DataRecord rec = new DataRecord(
                    (byte) 1, (byte) 3);
            rec.setData(value.getClass(), value);
            return set(node, rec);
        } catch (Exception ex) {
            ApLog.printStackTrace(ex);
            return ExecutionStatusCodes.Failure;
        }

    }

    /**
     * Waits the default 6000 ms; only a timeout is reported separately, and any response status
     * goes through getExecutionStatusCode.
     */
    private int set(String node, DataRecord value) {
        Set.SetRequest req = new Set.SetRequest();
        req.setNode(node);
        req.setRecord(value);
        Set.SetResponse resp = (Set.SetResponse) sendWait(req);
        if (resp == null) {
            return ExecutionStatusCodes.RequestTimeout;
        }
        return getExecutionStatusCode(resp.getStatus());
    }

    /**
     * Passes -1 so the private exec uses sendWait's default wait. Unlike set, exceptions from a
     * null args or from DataRecord reach the caller.
     */
    public int exec(String node, Object args, Reference result) throws Exception {
        DataRecord rec = new DataRecord(
                (byte) 1, (byte) 3);
        rec.setData(args.getClass(), args);
        return exec(node, rec, result, -1);
    }

    /**
     * An ms of -1 here also selects the default wait.
     */
    public int exec(String node, Object args, Reference result, int ms) throws Exception {

        DataRecord rec = new DataRecord(
                (byte) 1,
                (byte) 0x3);

        rec.setData(args.getClass(), args);
        return exec(node, rec, result, ms);
    }

    /**
     * Sends an exec request with no argument record and reports only the mapped status.
     */
    public int exec(String node) {
        Execute.ExecRequest req = new Execute.ExecRequest();
        req.setNode(node);
        Execute.ExecResponse resp = (Execute.ExecResponse) sendWait(req);
        if (resp == null) {
            return ExecutionStatusCodes.RequestTimeout;
        }
        return getExecutionStatusCode(resp.getStatus());
    }

    public int exec(String node, int ms) {
        Execute.ExecRequest req = new Execute.ExecRequest();
        req.setNode(node);
        Execute.ExecResponse resp = (Execute.ExecResponse) sendWait(req, ms);
        if (resp == null) {
            return ExecutionStatusCodes.RequestTimeout;
        }
        return getExecutionStatusCode(resp.getStatus());
    }

    public int exec(String node, Object args) throws Exception {

        DataRecord rec = new DataRecord(
                (byte) 1,
                (byte) 0x3);

        rec.setData(args.getClass(), args);
        return exec(node, rec);
    }

    public int exec(String node, Object args, int ms) throws Exception {

        DataRecord rec = new DataRecord(
                (byte) 1,
                (byte) 0x3);

        rec.setData(args.getClass(), args);
        return exec(node, rec, ms);
    }

    /**
     * These private variants take a ready DataRecord; the public overloads wrap args first.
     */
    private int exec(String node, DataRecord args) {
        Execute.ExecRequest req = new Execute.ExecRequest();
        req.setNode(node);
        req.setRecord(args);
        Execute.ExecResponse resp = (Execute.ExecResponse) sendWait(req);
        if (resp == null) {
            return ExecutionStatusCodes.RequestTimeout;
        }
        return getExecutionStatusCode(resp.getStatus());
    }

    private int exec(String node, DataRecord args, int ms) {
        Execute.ExecRequest req = new Execute.ExecRequest();
        req.setNode(node);
        req.setRecord(args);
        Execute.ExecResponse resp = (Execute.ExecResponse) sendWait(req, ms);
        if (resp == null) {
            return ExecutionStatusCodes.RequestTimeout;
        }
        return getExecutionStatusCode(resp.getStatus());
    }

    /**
     * Checks run in order: timeout, error status, async, then decoding, and every early exit sets
     * result to null. An async response yields PartialContent with no data. As in get, result's
     * current value serves as a type sample; a missing record, a null decode or a class that is
     * not exactly the same gives NotAcceptable.
     */
    private int exec(String node, DataRecord args, Reference result, int ms) {
        Execute.ExecRequest req = new Execute.ExecRequest();
        req.setNode(node);
        req.setRecord(args);
        Execute.ExecResponse resp;
        // -1 stands for the default wait; any other negative value reaches Object.wait and throws.
        if (ms == -1) {
            resp = (Execute.ExecResponse) sendWait(req);
        } else {
            resp = (Execute.ExecResponse) sendWait(req, ms);
        }

        if (resp == null) {
            result.set(null);
            return ExecutionStatusCodes.RequestTimeout;
        } else if (StatusCodes.isError(resp.getStatus())) {
            result.set(null);
            return getExecutionStatusCode(resp.getStatus());
        } else if (resp.isAsync()) {
            result.set(null);
            return ExecutionStatusCodes.PartialContent;
        } else {
            Object resultData = resp.getRecord() == null ? null
                    : resp.getRecord().getData(result.get().getClass());
            if (resultData == null || result.get().getClass() != resultData
                    .getClass()) {
                result.set(null);
                return ExecutionStatusCodes.NotAcceptable;
            }
            result.set(resultData);
            return getExecutionStatusCode(resp.getStatus());
        }


    }


    /**
     * beginPost and endPost send the node with a correlation context and report success only for a
     * non-error response.
     */
    private boolean beginPost(String node, String correlation) {

        BeginPost.BeginPostRequest req = new BeginPost.BeginPostRequest();
        req.setNode(node);
        req.setContext(correlation);
        BeginPost.BeginPostResponse resp = (BeginPost.BeginPostResponse) sendWait(req);
        if (resp == null) {
            return false;
        }
        if (StatusCodes.isError(resp.getStatus())) {
            return false;
        }
        return true;
    }

    private boolean endPost(String node, String correlation) {

        EndPost.EndPostRequest req = new EndPost.EndPostRequest();
        req.setNode(node);
        req.setContext(correlation);
        EndPost.EndPostResponse resp = (EndPost.EndPostResponse) sendWait(req);
        if (resp == null) {
            return false;
        }
        if (StatusCodes.isError(resp.getStatus())) {
            return false;
        }
        return true;
    }

    /**
     * Status can be requested by correlation context or by reference number; both forms share one
     * send path.
     */
    private DataRecord requestStatus(String node, String correlation) {
        Status.StatusRequest req = new Status.StatusRequest(node, correlation);


        return requestStatus(req);
    }

    private DataRecord requestStatus(String node, long refNo) {
        Status.StatusRequest req = new Status.StatusRequest(node, refNo);
        return requestStatus(req);
    }

    /**
     * Returns the response's record, or null on timeout or error status.
     */
    private DataRecord requestStatus(Status.StatusRequest req) {

        Status.StatusResponse resp = (Status.StatusResponse) sendWait(req);
        if (resp == null) {
            return null;
        }
        if (StatusCodes.isError(resp.getStatus())) {
            return null;
        }
        return resp.getRecord();
    }

    /**
     * Like requestStatus, abort accepts two ways to name the target and shares one send path; it
     * returns true only for a non-error response.
     */
    private boolean abort(String node, String correlation) {
        Abort.AbortRequest req = new Abort.AbortRequest(node, correlation);
        return abort(req);
    }

    private boolean abort(String node, long refNo) {
        Abort.AbortRequest req = new Abort.AbortRequest(node, refNo);
        return abort(req);
    }

    private boolean abort(Abort.AbortRequest req) {

        Abort.AbortResponse resp = (Abort.AbortResponse) sendWait(req);
        if (resp == null) {
            return false;
        }
        if (StatusCodes.isError(resp.getStatus())) {
            return false;
        }
        return true;
    }

    private void sendAlert(DiagnosticsMessages.DiagnosticsRequestMessage req, short alertCode) {

        sendAlert(req.getSequenceNumber(), alertCode);
    }

    /**
     * The sequence number is cast to short, so only its low 16 bits are sent: 70000 becomes 4464.
     * The alert is posted without waiting or tracking.
     */
    private void sendAlert(long refSeqNo, short alertCode) {
        Alert.AlertPost alert = new Alert.AlertPost();
        alert.setRefSeqNumber((short) refSeqNo);
        alert.setCode(alertCode);
        sendPost(alert);
    }


    // Maps a diagnostics status code to an HTTP-style status code
    private static int getExecutionStatusCode(short diagStatusCode) {
        // Listed codes map directly, and several protocol codes share one result; CaseExists, for
        // instance, counts as Ok.
        switch (diagStatusCode) {

            case StatusCodes.Partial:
                return ExecutionStatusCodes.Accepted;

            case StatusCodes.Completed:
            case StatusCodes.EndOfTransmission:
            case StatusCodes.CaseExists:
                return ExecutionStatusCodes.Ok;

            case StatusCodes.PermissionDenied:
                return ExecutionStatusCodes.Forbidden;

            case StatusCodes.NodeNotFound:
            case StatusCodes.ContextNotExists:
            case StatusCodes.CaseNotExists:
                return ExecutionStatusCodes.NotFound;

            case StatusCodes.NotSupported:
                return ExecutionStatusCodes.MethodNotAllowed;

            case StatusCodes.Error:
            case StatusCodes.Rejected:
                return ExecutionStatusCodes.Failure;

            default:
                break;

        }
        // Unlisted codes fall back on StatusCodes.isError: an error becomes Failure, and anything
        // else becomes Ok.
        if (StatusCodes.isError(diagStatusCode)) {
            return ExecutionStatusCodes.Failure;
        }
        return ExecutionStatusCodes.Ok;
    }
}
