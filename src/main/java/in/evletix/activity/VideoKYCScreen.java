/*
 * Hosts a CameraFragment that records a video and reports its path back through returnVideoPath,
 * which turns it into a RESULT_OK result for the caller. An optional "VideoMessage" extra from the
 * launching intent is logged and passed on to the fragment in its arguments bundle.
 */
package in.evletix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ui.CameraFragment;
import app.core.listener.VideoPathCallback;

import in.evletix.R;

import app.helpers.ViewUtils;

public class VideoKYCScreen extends AppCompatActivity implements VideoPathCallback
{
    public String tag = VideoKYCScreen.class.getSimpleName();
    public String videoMessage = "";

    @Override
    public void returnVideoPath(String videoPath)
    {
        Intent intent = new Intent();
        // The caller reads the recorded file's path from the "videoPath" extra of the result
        // intent.
        intent.putExtra("videoPath", videoPath);
        // setResult must run before finish so the result is delivered to the caller.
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
        // Back closes the activity directly instead of popping the fragment back stack, so no
        // result is set and the caller gets the default RESULT_CANCELED.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_k_y_c_screen);

        FrameLayout rootView = findViewById(R.id.root_view);

        final Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("VideoMessage"))
        {
            videoMessage = extras.getString("VideoMessage");
            ViewUtils.logErrorBuilder(new StringBuilder("onCreate: "), videoMessage, tag);
        }

        // On recreation the fragment manager restores the existing CameraFragment, so adding a new
        // one here would stack a duplicate.
        if (savedInstanceState != null)
        {
            return;
        }
        CameraFragment cameraFragment = new CameraFragment();
        Bundle bundle = new Bundle();
        bundle.putString("VideoMessage", videoMessage);
        cameraFragment.setArguments(bundle);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.root_view, cameraFragment, tag);
        ft.addToBackStack(tag);
        ft.commit();
        // Runs the commit at once, so the fragment is attached before onCreate returns.
        fm.executePendingTransactions();
    }
}
