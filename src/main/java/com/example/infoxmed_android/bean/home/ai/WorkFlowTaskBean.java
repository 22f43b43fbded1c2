/*
 * Room entity stored in the work_flow_task table, read and written through the plain getters and
 * setters, so each column needs both. id is the primary key and must be non-null, which is why it
 * defaults to an empty string. MyDao deletes rows by id and lists them ordered by createTime.
 */
package com.example.infoxmed_android.bean.home.ai;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A running workflow task (report, PPT …) of a chat session; id is the session id.
 */
@Entity(tableName = "work_flow_task")
public class WorkFlowTaskBean {

    @PrimaryKey
    @NonNull
    private String id = "";
    private int functionId;
    private String title;
    private int status;
    private long createTime;

    @NonNull
    public String getId() {
        return id;
    }

    public void setId(@NonNull String id) {
        this.id = id;
    }

    public int getFunctionId() {
        return functionId;
    }

    public void setFunctionId(int functionId) {
        this.functionId = functionId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
