// Stand-in for LoggingInterceptor's Level (com.ihsanbal.logging), written for this project.
package com.ihsanbal.logging;

public enum Level {
    /** Nothing is logged. */
    NONE,
    /** The request line and the response status. */
    BASIC,
    /** BASIC and the headers. */
    HEADERS,
    /** HEADERS and the response body. */
    BODY
}
