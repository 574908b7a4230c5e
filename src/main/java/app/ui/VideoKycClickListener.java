/*
 * Starts VideoKYCScreen for KycDocumentFragment, passing documentName as the "VideoMessage" extra
 * with request code 259, so the result returns to that fragment. While documentName is still null,
 * a click only shows a toast.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import in.evletix.activity.VideoKYCScreen;

public class VideoKycClickListener implements View.OnClickListener {
    public final KycDocumentFragment fragment;

    public VideoKycClickListener(KycDocumentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.documentName != null) {
            Intent videoKyc = new Intent(fragment.context, VideoKYCScreen.class);
            Bundle bundle = new Bundle();
            bundle.putString("VideoMessage", fragment.documentName);
            videoKyc.putExtras(bundle);
            fragment.startActivityForResult(videoKyc, 259);
        } else {
            Toast.makeText(fragment.context, "Trying to fetch video message", Toast.LENGTH_LONG).show();
        }
    }
}
