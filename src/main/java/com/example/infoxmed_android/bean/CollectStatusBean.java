package com.example.infoxmed_android.bean;

/** Gson target of the add-collect answer; its arrival means success, no field is read. */
public class CollectStatusBean {
}
