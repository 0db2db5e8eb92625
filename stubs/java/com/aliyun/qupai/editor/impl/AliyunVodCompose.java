// Stand-in for the Aliyun short-video SDK's composer: there is no renderer, so composing a project
// (the JSON file written by the AlivcSvideoRecordActivity stand-in, {"clip": ..., "music": ...})
// copies its recorded clip, which already carries the music, to the output path.
package com.aliyun.qupai.editor.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.qupai.editor.AliyunIComposeCallBack;
import com.aliyun.qupai.editor.AliyunIVodCompose;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class AliyunVodCompose implements AliyunIVodCompose {

    /** Error code reported when the project cannot be read or the clip cannot be copied. */
    private static final int ERROR_COMPOSE_FAILED = -1;

    AliyunVodCompose() {
    }

    @Override
    public int init(Context context) {
        return 0;
    }

    @Override
    public int compose(String projectJsonPath, String outputPath, AliyunIComposeCallBack callback) {
        Handler mainThread = new Handler(Looper.getMainLooper());
        Thread worker = new Thread(() -> {
            try {
                String json = new String(Files.readAllBytes(new File(projectJsonPath).toPath()), StandardCharsets.UTF_8);
                File clip = new File(new JSONObject(json).getString("clip"));
                File output = new File(outputPath);
                output.getParentFile().mkdirs();
                long total = clip.length();
                long copied = 0;
                int reported = 0;
                try (InputStream in = new FileInputStream(clip); OutputStream out = new FileOutputStream(output)) {
                    byte[] buffer = new byte[64 * 1024];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        copied += read;
                        int percent = (int) (copied * 100 / total);
                        if (percent >= reported + 25 || copied == total) {
                            reported = percent;
                            mainThread.post(() -> callback.onComposeProgress(percent));
                        }
                    }
                }
                mainThread.post(callback::onComposeCompleted);
            } catch (Exception e) {
                System.err.println("AliyunVodCompose: compose failed: " + e);
                mainThread.post(() -> callback.onComposeError(ERROR_COMPOSE_FAILED));
            }
        }, "AliyunVodCompose");
        worker.setDaemon(true);
        worker.start();
        return 0;
    }

    /** Nothing is held between composes, so the instance stays usable after release. */
    @Override
    public void release() {
    }
}
