/*
 * Robolectric tests of the app's start. Each test drives a fresh AppRun: it launches the first
 * activity, acts on the SplashDialog or the guide pager, and then follows to whichever screen the
 * top one started. Agreeing on a first start passes through the three-page GuideActivity to
 * LoginActivity and leaves SpConstant's isFistLogin false. Refusing finishes the launched screen
 * with nothing to follow. With isFistLogin already false, the launch leads straight to
 * LoginActivity.
 */
package com.misaria.g08android;

import android.app.Dialog;
import android.support.v4.view.ViewPager;

import com.misaria.g08android.ui.login.GuideActivity;
import com.misaria.g08android.ui.login.LoginActivity;
import com.misaria.g08android.ui.login.SplashActivity;
import com.misaria.g08android.widget.SplashDialog;
import com.en.libcommon.sp.SpConstant;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/** A1: the app's start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /** Ends this test's screens, so that their polls stop before the next test. */
    @After
    public void closeScreens() {
        AppRun.closeAll();
    }


    @Test
    public void firstStartAgreeLeadsThroughGuideToLogin() {
        AppRun app = new AppRun();
        assertTrue(app.launch() instanceof SplashActivity);
        Dialog dialog = AppRun.dialog();
        assertTrue(dialog instanceof SplashDialog);
        dialog.findViewById(R.id.positive).performClick();
        GuideActivity guide = (GuideActivity) app.follow();
        ViewPager pager = guide.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Index 2 is the last of the three pages counted above.
        pager.setCurrentItem(2);
        AppRun.idle();
        guide.findViewById(R.id.bnt_next).performClick();
        assertTrue(app.follow() instanceof LoginActivity);
        assertFalse(SpConstant.INSTANCE.isFistLogin());
    }

    @Test
    public void firstStartRefusingEndsTheApp() {
        AppRun app = new AppRun();
        app.launch();
        AppRun.dialog().findViewById(R.id.negtive).performClick();
        assertTrue(app.top.isFinishing());
        // A null here means the refusal started no further activity.
        assertNull(app.follow());
    }

    @Test
    public void laterStartWithoutSessionOpensLogin() {
        AppRun app = new AppRun();
        // This is set before launch(), so the app starts as a later start from its very first
        // screen.
        SpConstant.INSTANCE.setFistLogin(false);
        app.launch();
        assertTrue(app.follow() instanceof LoginActivity);
    }
}
