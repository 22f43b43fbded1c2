package com.yf.module_data.home.ai.more;

/** Gson target for one kind of SSE message content; no field is read. */
public class WSResponseBlankSpotLoadBean {
}
