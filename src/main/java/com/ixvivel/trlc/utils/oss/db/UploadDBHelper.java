package com.ixvivel.trlc.utils.oss.db;

import android.content.Context;

import com.ixvivel.trlc.bean.record.UploadManagerBean;

import java.util.List;

public class UploadDBHelper {
    public static UploadDBHelper getInstance(Context context) {
        return null;
    }

    public List<UploadManagerBean> selectAllUploadingData(String uid, int status) {
        return null;
    }

    public UploadManagerBean selectUploadTaskForPath(String uid, String path) {
        return null;
    }

    public void updateUploadTask(UploadManagerBean bean) {
    }

    public void deleteUploadTask(UploadManagerBean bean) {
    }
}
