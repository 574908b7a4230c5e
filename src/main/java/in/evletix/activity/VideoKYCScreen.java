package in.evletix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import b.b.k.j_2;
import b.p.a.i_2;
import b.p.a.q;

import app.ui.CameraFragment;
import app.core.listener.VideoPathCallback;

import in.evletix.R;

import c.common.util.text.ViewUtils;

/**
 * Hosts the camera fragment and hands the recorded video path back to the caller as the activity
 * result.
 */
public class VideoKYCScreen extends j_2 implements VideoPathCallback
{
    public String tag = VideoKYCScreen.class.getSimpleName();
    public String videoMessage = "";

    @Override
    public void returnVideoPath(String videoPath)
    {
        Intent intent = new Intent();
        intent.putExtra("videoPath", videoPath);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_k_y_c_screen);

        FrameLayout rootView = findViewById(R.id.root_view);

        final Bundle extras = getIntent().getExtras();
        // Without a "VideoMessage" extra the message stays the empty string and is still passed on
        // to the fragment.
        if (extras != null && extras.containsKey("VideoMessage"))
        {
            videoMessage = extras.getString("VideoMessage");
            ViewUtils.appendAndLog(new StringBuilder("onCreate: "), videoMessage, tag);
        }

        CameraFragment cameraFragment = new CameraFragment();
        Bundle bundle = new Bundle();
        bundle.putString("VideoMessage", videoMessage);
        cameraFragment.setArguments(bundle);

        // Replaces whatever sits in root_view with the camera fragment, adds it to the back stack
        // under this class's tag, commits, then runs pending transactions.
        i_2 fm = getSupportFragmentManager();
        b.p.a.j_2 fragmentManagerImpl = (b.p.a.j_2) fm;
        q ft = new b.p.a.a_2(fragmentManagerImpl);
        ft.l(R.id.root_view, cameraFragment, tag);
        ft.d(tag);
        ft.f();
        // Executing pending transactions here makes the fragment attach during onCreate instead of
        // on a later frame.
        fm.b();
    }
}
