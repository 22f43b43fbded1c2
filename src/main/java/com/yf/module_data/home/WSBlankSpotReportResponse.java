package com.yf.module_data.home;

/** Gson target for one kind of SSE message content; no field is read. */
public class WSBlankSpotReportResponse {
}
