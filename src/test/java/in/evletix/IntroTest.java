/*
 * Checks the first-run intro: three slides, with Get Started hidden until the last one, and Next
 * and Skip moving the pager. Get Started stores the isIntroOpenend flag in myPrefs and opens
 * login. A second start of the intro goes straight to the splash screen, which, with no agent
 * stored, opens login without any backend request.
 */
package in.evletix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.BackendStub;
import in.evletix.activity.LoginScreen;
import in.evletix.activity.OnBoardingScreen;
import in.evletix.activity.SplashScreen;

/** First run: the intro's slides, Get Started, and the next start through the splash screen. */
public class IntroTest extends AppTest {

    @Test
    public void introThenLoginThenSplashOnNextStart() {
        OnBoardingScreen intro = start(OnBoardingScreen.class, null);
        assertEquals(3, intro.adapter.getCount());
        assertEquals(View.INVISIBLE, intro.getStartedButton.getVisibility());

        intro.nextButton.performClick();
        idle(100);
        assertEquals(1, intro.viewPager.getCurrentItem());
        assertTrue(texts(intro).contains("Pay Bills"));

        // From slide 1, Skip jumps to the last slide (2) rather than stepping forward one.
        intro.skipButton.performClick();
        idle(100);
        assertEquals(2, intro.viewPager.getCurrentItem());
        assertEquals(View.VISIBLE, intro.getStartedButton.getVisibility());
        assertEquals(View.INVISIBLE, intro.nextButton.getVisibility());

        intro.getStartedButton.performClick();
        assertEquals(LoginScreen.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(intro.isFinishing());
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
                .getBoolean("isIntroOpenend", false));

        // The next start skips the intro; with no agent stored the splash screen opens the login screen.
        start(OnBoardingScreen.class, null);
        assertEquals(SplashScreen.class.getName(), nextStarted().getComponent().getClassName());
        // On a later run the intro starts only the splash screen.
        assertNull(nextStarted());
        SplashScreen splash = start(SplashScreen.class, null);
        assertEquals(LoginScreen.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // No request has reached BackendStub at all, so the splash screen decided from local
        // state.
        assertTrue(BackendStub.requests().isEmpty());
    }
}
