package com.ts.frescouse.utils;

import android.content.Context;
import android.graphics.Color;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;

/**
 * Stand-in for the FrescoUtils helper library (not served by any registry). It hands every image
 * on to the real Fresco, which it initialises with its native code off, the way Fresco runs here.
 */
public class FrescoUtils {

    public FrescoUtils(Context context) {
        if (!Fresco.hasBeenInitialized()) {
            SoLoader.setInTestMode();
            Fresco.initialize(context, ImagePipelineConfig.newBuilder(context)
                    .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                    .experiment().setNativeCodeDisabled(true).build());
        }
    }

    public void display(SimpleDraweeView view, String url) {
        view.setImageURI(url);
    }

    /** As display, with a grey placeholder until the image is there. */
    public void displayDefault(SimpleDraweeView view, String url) {
        view.getHierarchy().setPlaceholderImage(new android.graphics.drawable.ColorDrawable(Color.LTGRAY));
        view.setImageURI(url);
    }
}
