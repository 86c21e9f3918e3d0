package com.galravio.cloud_comm.bsj.company.monitor;

/**
 * Answer of a GeoCoder reverse geocode, on the main thread: the formatted address (null when the
 * lookup failed) and the area code of the place found (null on failure).
 */
public interface CoderResult {
    /**
     * On failure both arguments are null together; on success adCode is whatever the search
     * returned.
     */
    void address(String address, String adCode);
}
