package fr.selranor.api.model;

import fr.selranor.api.ApiManager;
import fr.selranor.api.delegates.history.Loggable;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Representing the status returned from server for a request, identified by its job id.
 * <br/>Warnings are reset each time they are set.
 */
public class RequestStatus implements Loggable {

    private final ArrayList<String> warnings = new ArrayList<>();
    private final MessageResult result;
    private int code = -1;
    private String message = "";
    private String jobId = "";
    private boolean hasResultReturned = false;

    /**
     * Constructor comming laoding expected result. This result is temporary newly created instance of a parameter type
     * generally for {@link MessageRequest#getResult()} that authomatically create a field for each parameter needed
     * @param result the result return from server to iterate
     */
    public RequestStatus(MessageResult result) {
        this.result = result;
    }

    /**
     * Get code as ii_status in json from server
     *
     * @param code status code returned by server, 0 when the request succeeded
     * @return this object for fluent syntax
     */
    public RequestStatus withCode(int code) {
        this.code = code;
        return this;
    }

    /**
     * Message of the status returned by server (is_message)
     *
     * @param message the status message returned by server
     * @return this object for fluent syntax
     */
    public RequestStatus withMessage(String message) {
        this.message = message;
        return this;
    }

    public RequestStatus withWarnings(String warnings) {
        this.warnings.clear();
        // The outer brackets are dropped, e.g. "[w1,w2]" gives two warnings and "[]" gives none.
        // Each call replaces the earlier list.
        String w = warnings.substring(1, warnings.length() - 1);
        String[] wmessages = w.split(",");
        if (wmessages.length > 1) {
            this.warnings.addAll(Arrays.asList(wmessages));
        } else if (!w.trim().isEmpty()) {
            this.warnings.add(w);
        }
        return this;
    }

    /**
     * Add a job id in the current request to identify the returned code
     *
     * @param jobId the Job Id of a request made and completed
     * @return this instance for a fluent invocation
     */
    public RequestStatus withJobId(String jobId) {
        this.jobId = jobId;
        return this;
    }

    /**
     * Add a flag for a result returned that allow to fill result or not
     *
     * @param value true if a result has require, otherwise false
     * @return this instance for a fluent invocation
     */
    public RequestStatus withResultReturned(boolean value) {
        this.hasResultReturned = value;
        return this;
    }

    /**
     * When a request is sent and server return a result processed..
     *
     * @param request to be compared
     * @return true if job ids are equal ignoring case
     */
    public boolean isMatchingRequest(MessageRequest request) {
        // Case is ignored so an id echoed back in another case still matches; the jobId stays
        // empty until withJobId is called.
        return jobId.equalsIgnoreCase(request.getJobId());
    }

    public MessageResult getResult() {
        return result;
    }

    public boolean isValid() {
        // Only code 0 is success; the initial -1 counts as failure until a code is set.
        return code == 0;
    }

    public boolean hasWarning() {
        return warnings.size() > 0;
    }

    public ArrayList<String> getWarnings() {
        return warnings;
    }

    public String getErrorMessage() {
        StringBuilder messageString = new StringBuilder();
        if (!isValid()) {
            // The message is returned only for failures, with a leading space; a success always
            // gives an empty string.
            messageString.append(" ");
            messageString.append(message);
        }
        return messageString.toString();
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();
        out.append("Job : ");
        out.append(jobId);
        out.append("\nhas been finished ");
        if (isValid()) {
            out.append("successfully ");
        } else {
            out.append("with error ");
        }
        if (hasResultReturned) {
            out.append("\nResult : ");
            out.append(result);
        } else {
            out.append("\nResult : no data returned");
        }
        out.append("\nRequest HandshakeMessage : ").append(message);
        return out.toString();
    }

    @Override
    public String format() {
        StringBuilder out = new StringBuilder();
        out.append("[ RESULT  ]\t");
        // This needs the request for this job id to still be known to ApiManager, otherwise
        // getFunction is called on what the lookup returns.
        out.append(String.format("%1$" + (-70) + "s", "[ " + ApiManager.getInstance().getRequestByJobId(jobId)
                .getFunction() + " ]"));
        out.append("\t");
        if (isValid()) {
            if (hasResultReturned) {
                out.append("[");
                out.append(getResult().getRawReturnedJson());
                out.append(" ]\t");
            }
        } else {
            out.append("[");
            out.append(" ERROR MESSAGE : ");
            // The regex "\\n" matches real newlines, keeping each log entry on one line.
            out.append(getErrorMessage().replaceAll("\\n", ""));
            out.append(" ]\t");
        }
        out.append("\n");
        return out.toString();
    }
}
