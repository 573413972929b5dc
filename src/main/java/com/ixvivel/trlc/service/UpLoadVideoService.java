package com.ixvivel.trlc.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class UpLoadVideoService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
