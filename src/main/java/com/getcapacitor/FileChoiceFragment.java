/*
 * Shows a bottom sheet with file, photo, camera and cancel buttons that settles a pending WebView
 * file-chooser request. A caller first hands over the chooser callback and params through
 * prepareEvent and registers a listener through setOnFileChoiceClickEvent. A choice button
 * forwards its event type with those two values to the listener, marks hasClick and dismisses the
 * sheet. Any dismissal that did not follow a choice button answers the callback with null, which
 * tells the WebView the chooser was cancelled.
 */
package com.getcapacitor;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.getcapacitor.android.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class FileChoiceFragment extends BottomSheetDialogFragment implements View.OnClickListener {
    /**
     * Pending chooser callback stored by prepareEvent; the listener answers it after a choice
     * button, and onDismiss answers it with null otherwise.
     */
    private ValueCallback<Uri[]> filePathCallback;
    private WebChromeClient.FileChooserParams fileChooserParams;
    private String eventType;
    private OnFileChoiceClickEvent onFileChoiceClickEvent;
    /**
     * True once a choice button has passed the callback to the listener, so onDismiss must not
     * answer it too; prepareEvent resets it for each new request.
     */
    private boolean hasClick;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.file_choice_fragment, container, true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All four buttons share this fragment's onClick, which tells them apart by view id.
        view.findViewById(R.id.btnFileChoice).setOnClickListener(this);
        view.findViewById(R.id.btnPhoto).setOnClickListener(this);
        view.findViewById(R.id.btnCamera).setOnClickListener(this);
        view.findViewById(R.id.btnCancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // With no listener set, every button, cancel included, returns here without dismissing, so
        // the sheet stays open.
        if (null == onFileChoiceClickEvent) return;

        if (id == R.id.btnFileChoice) {
            hasClick = true;
            onFileChoiceClickEvent.onFileChoiceEvent("fileChoice", filePathCallback, fileChooserParams);
        } else if (id == R.id.btnCamera) {
            onFileChoiceClickEvent.onFileChoiceEvent("camera", filePathCallback, fileChooserParams);
            hasClick = true;
        } else if (id == R.id.btnPhoto) {
            onFileChoiceClickEvent.onFileChoiceEvent("photo", filePathCallback, fileChooserParams);
            hasClick = true;
        }
        // Cancel reaches this point with hasClick still false, so the dismissal below answers the
        // callback with null.
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!hasClick && filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
        }
    }

    /**
     * Call before showing the sheet; clearing hasClick stops a click from an earlier request from
     * suppressing the null answer for this one.
     */
    public void prepareEvent(final ValueCallback<Uri[]> filePathCallback, final WebChromeClient.FileChooserParams fileChooserParams) {
        this.filePathCallback = filePathCallback;
        this.fileChooserParams = fileChooserParams;
        hasClick = false;
    }

    public void setOnFileChoiceClickEvent(final OnFileChoiceClickEvent onFileChoiceClickEvent) {
        this.onFileChoiceClickEvent = onFileChoiceClickEvent;
    }

    /**
     * Receives "fileChoice", "camera" or "photo" together with the pending callback, and from then
     * on must answer that callback itself.
     */
    public interface OnFileChoiceClickEvent {
        void onFileChoiceEvent(final String eventType, final ValueCallback<Uri[]> filePathCallback, final WebChromeClient.FileChooserParams fileChooserParams);
    }
}
