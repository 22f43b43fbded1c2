package com.example.infoxmed_android.bean.home.ai;

/** Gson target for one kind of SSE message content; no field is read. */
public class AiReviewWriteOutLineBean {
}
