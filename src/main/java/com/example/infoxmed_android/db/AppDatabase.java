/*
 * Room generates the implementation: version 1 with the single entity WorkFlowTaskBean, and
 * MyDao() returns its DAO. exportSchema is off, so no schema file is written.
 */
package com.example.infoxmed_android.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.example.infoxmed_android.bean.home.ai.WorkFlowTaskBean;

/**
 * Local Room database.
 */
@Database(entities = {WorkFlowTaskBean.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    public abstract MyDao MyDao();
}
