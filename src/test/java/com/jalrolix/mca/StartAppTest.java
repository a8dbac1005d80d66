/*
 * Builds SplashActivity through Robolectric with a launcher MAIN intent, after AppTestSupport
 * prepares a run that has one device contact, then checks that the activity it leads to is
 * IntroduceActivity.
 */
package com.jalrolix.mca;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalrolix.mca.activity.IntroduceActivity;
import com.jalrolix.mca.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: SplashActivity launched as the launcher does, on a first run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Test
    public void firstRunShowsTheGuide() throws Exception {
        AppTestSupport.setUp(null);
        AppTestSupport.addDeviceContact("Lan", "0987654321");
        // setup() runs the activity through create, start, postCreate, resume and visible, so the
        // launch path in those callbacks has already run when AppTestSupport.next is called.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        IntroduceActivity guide = AppTestSupport.next(splash, IntroduceActivity.class);
        System.out.println("The app reached: " + guide.getClass().getSimpleName());
        // Compares exact classes, so a subclass of IntroduceActivity would fail here.
        assertEquals(IntroduceActivity.class, guide.getClass());
        shadowOf(splash);
    }
}
