package com.dorromex.jzfw.util.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.dorromex.jzfw.net.UrlUtils;

/**
 * Uploads files to Aliyun OSS. Endpoint, bucket and keys come from system properties:
 * "jzfw.oss.endpoint" (default APIHTTP + "oss/"), "jzfw.oss.bucket" (default "jzfw"),
 * "jzfw.oss.accessKeyId" and "jzfw.oss.accessKeySecret" (placeholders by default).
 * The callbacks run on an OSS worker thread.
 */
public class OSSOperUtils {

    private final OSS oss;
    private final String bucket;

    private OSSOperUtils(Context context) {
        // The properties are read once per instance. The default endpoint is the API base with
        // "oss/" appended: if getAPIHTTP() gives "X/", the endpoint is "X/oss/".
        String endpoint = System.getProperty("jzfw.oss.endpoint", new UrlUtils().getAPIHTTP() + "oss/");
        bucket = System.getProperty("jzfw.oss.bucket", "jzfw");
        OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(
                System.getProperty("jzfw.oss.accessKeyId", "ACCESS_KEY_ID"),
                System.getProperty("jzfw.oss.accessKeySecret", "ACCESS_KEY_SECRET"));
        // The application context is used so the client does not hold on to the caller's Activity.
        oss = new OSSClient(context.getApplicationContext(), endpoint, credentialProvider);
    }

    /**
     * Each call builds a new client; nothing is shared between instances.
     */
    public static OSSOperUtils newInstance(Context context) {
        return new OSSOperUtils(context);
    }

    /**
     * Uploads the local file at localPath under objectKey.
     */
    public OSSAsyncTask<PutObjectResult> putObjectMethod(String objectKey, String localPath,
            OSSProgressCallback<PutObjectRequest> progressCallback,
            OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback) {
        // Keep the returned task to cancel the upload or wait for it.
        PutObjectRequest request = new PutObjectRequest(bucket, objectKey, localPath);
        request.setProgressCallback(progressCallback);
        return oss.asyncPutObject(request, completedCallback);
    }
}
