/*
 * Both picker results lead to upload. upload decides whether the item is an image and hands the
 * Uri to UploadFileHelper. On success it writes path, type and URL into the attachments map, then
 * notifies the listener. The map is the caller's own object, kept by reference, so the screen sees
 * the entries directly. Each successful upload overwrites the previous ones. A failed upload only
 * shows a toast and leaves the map and the listener untouched.
 */
package com.example.infoxmed_android.weight.chat;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import androidx.activity.result.ActivityResult;

import com.example.infoxmed_android.manager.qiniu.UploadFileHelper;
import com.example.infoxmed_android.weight.edittext.NewAgentChatEditTextBottomView;
import com.hjq.toast.ToastUtils;

import java.util.Map;

/**
 * Uploads the file, photo or camera picture chosen from the chat input bar and puts it into the
 * attachments of the next message: "path" (the chosen Uri), "filetype" ("image" or "file") and
 * "url" (where the backend stored it). The screen is then told through OnFileUploadSuccessListener.
 */
public class FileSelectorHelper {
    private final Context mContext;
    private final UploadFileHelper mUploadFileHelper;
    /**
     * The caller's map, not a copy; writes here change the caller's message attachments.
     */
    private final Map<String, Object> mAttachments;
    private OnFileUploadSuccessListener mListener;

    public FileSelectorHelper(Context context, NewAgentChatEditTextBottomView bottomView, UploadFileHelper uploadFileHelper, Map<String, Object> attachments) {
        this.mContext = context;
        this.mUploadFileHelper = uploadFileHelper;
        this.mAttachments = attachments;
    }

    public void setUploadSuccess(OnFileUploadSuccessListener listener) {
        this.mListener = listener;
    }

    /**
     * Result of the file or photo picker; a cancelled pick uploads nothing.
     */
    public void handleFileSelectionResult(ActivityResult result) {
        // All three checks are needed: a cancelled or empty result carries no Intent, and an
        // Intent may carry no single Uri.
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null && result.getData().getData() != null) {
            upload(result.getData().getData(), false);
        }
    }

    /**
     * Result of the camera: the picture was written into imageUri when success is true.
     */
    public void handleCameraResult(Boolean success, Uri imageUri) {
        // Boolean.TRUE.equals also treats a null success as failure.
        if (Boolean.TRUE.equals(success) && imageUri != null) {
            upload(imageUri, true);
        }
    }

    private void upload(Uri uri, boolean isPicture) {
        // The content resolver may report no MIME type; the item then counts as a file unless it
        // came from the camera.
        String mime = mContext.getContentResolver().getType(uri);
        // Camera pictures are always "image". A picked item is "image" only for an image/ type
        // such as image/png, while application/pdf gives "file".
        String fileType = isPicture || (mime != null && mime.startsWith("image/")) ? "image" : "file";
        mUploadFileHelper.upload(uri, new UploadFileHelper.UploadCallback() {
            @Override
            public void onSuccess(String url, String name) {
                // Written only after the upload succeeds, so a failed upload keeps the earlier
                // attachment entries.
                mAttachments.put("path", uri.toString());
                mAttachments.put("filetype", fileType);
                mAttachments.put("url", url);
                if (mListener != null) {
                    // The listener gets the same map instance that was just updated.
                    mListener.onFileUploadSuccess(url, mAttachments);
                }
            }

            @Override
            public void onError(String message) {
                ToastUtils.show("上传失败");
            }
        });
    }

    public interface OnFileUploadSuccessListener {
        void onFileUploadSuccess(String fileUrl, Map<String, Object> attachments);
    }
}
