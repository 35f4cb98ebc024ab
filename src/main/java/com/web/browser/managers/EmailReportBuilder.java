/*
 * Holds the parts of a problem report and writes its params out as text lines.
 */
package com.web.browser.managers;

import java.util.List;
import java.util.Map;

/**
 * The parts of a problem report mail: reason tag, the user's description, the report params and
 * the logs (null when logs are not sent).
 */
public class EmailReportBuilder {

    public static final String NEW_LINE = "\n";

    public final String reason;
    public final String details;
    public final Map<String, String> params;
    public final List<String> logs;

    public EmailReportBuilder(String reason, String details, Map<String, String> params, List<String> logs) {
        this.reason = reason;
        this.details = details;
        this.params = params;
        this.logs = logs;
    }

    /** Appends one "key: value" line per param, in the map's order, and a blank line after them. */
    public static void appendParams(StringBuilder body, Map<String, String> params) {
        // Lines follow the map's iteration order: insertion order for a LinkedHashMap, no fixed
        // order for a HashMap. A null value prints as "null".
        for (Map.Entry<String, String> param : params.entrySet()) {
            body.append(param.getKey()).append(": ").append(param.getValue()).append(NEW_LINE);
        }
        // The extra newline leaves a blank line between the params block and whatever the caller
        // appends next; an empty map still adds it.
        body.append(NEW_LINE);
    }
}
