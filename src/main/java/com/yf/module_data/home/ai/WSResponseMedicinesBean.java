package com.yf.module_data.home.ai;

/** Gson target for one kind of SSE message content; no field is read. */
public class WSResponseMedicinesBean {
}
