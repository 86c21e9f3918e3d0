// Stand-in for the search SDK (com.amap.api.services.core.AMapException): result codes.
package com.amap.api.services.core;

/** Search result codes passed to the search listeners. */
public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;
    /** A query parameter names nothing the service knows (unknown city, missing point). */
    public static final int CODE_AMAP_CLIENT_INVALID_PARAMETER = 1901;
    /** The service data could not be read. */
    public static final int CODE_AMAP_CLIENT_UNKNOWN_ERROR = 1900;

    public AMapException(String message) {
        super(message);
    }
}
