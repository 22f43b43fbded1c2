/*
 * Room generates the queries. Deleting by id removes nothing when no row matches, and the listing
 * returns every task ordered by createTime, oldest first.
 */
package com.example.infoxmed_android.db;

import androidx.room.Dao;
import androidx.room.Query;

import com.example.infoxmed_android.bean.home.ai.WorkFlowTaskBean;

import java.util.List;

/**
 * Workflow task rows.
 */
@Dao
public interface MyDao {

    @Query("DELETE FROM work_flow_task WHERE id = :id")
    void deleteWorkFlowTaskById(String id);

    @Query("SELECT * FROM work_flow_task ORDER BY createTime")
    List<WorkFlowTaskBean> getAllWorkFlowTask();
}
