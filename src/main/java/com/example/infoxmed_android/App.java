/*
 * Builds the app-wide services once per process: utilcode first, then the chat streaming client,
 * then the Room database named infoxmed.db. The static database field is only set here, so
 * getDatabase returns null before Application.onCreate has run.
 */
package com.example.infoxmed_android;

import android.app.Application;

import androidx.room.Room;

import com.blankj.utilcode.util.Utils;
import com.example.infoxmed_android.db.AppDatabase;
import com.example.infoxmed_android.net.sse.ChatSSEClient;

/**
 * Application: sets up utilcode, the chat SSE client and the local database.
 */
public class App extends Application {

    /**
     * App-wide gate for new chat requests.
     */
    public static boolean isCanSend = true;

    private static AppDatabase database;

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
        ChatSSEClient.getInstance().init(this);
        database = Room.databaseBuilder(this, AppDatabase.class, "infoxmed.db").build();
    }

    public static AppDatabase getDatabase() {
        return database;
    }
}
