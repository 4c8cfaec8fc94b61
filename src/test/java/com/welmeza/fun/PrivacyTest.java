/*
 * Drives the first-launch privacy notice through Robolectric. It reads the notice's two clickable
 * spans and follows each one to the web page activity it starts. It closes that page through the
 * title bar's first child, then checks that a second launch shows no new notice and that the agree
 * button closes it. Each test ends with Fan.reset.
 */
package com.welmeza.fun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The privacy notice and its two pages. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {
    @After
    public void tearDown() throws Exception {
        Fan.reset();
    }

    @Test
    public void noticeOnceWithTwoLinks() throws Exception {
        Activity a = Fan.launch(false, false);
        // The latest dialog is the notice that the launch itself showed, since the test opens no
        // dialog of its own.
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        TextView content = notice.findViewById(R.id.dialo_content);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        String[] names = {a.getString(R.string.protocol), a.getString(R.string.privacy)};
        String[] pages = {"userAgreement.html", "SmartFun.html"};
        // Index i pairs the spans in text order with names and pages: the agreement link comes
        // first and the privacy link second.
        for (int i = 0; i < 2; i++) {
            assertEquals(names[i], text.subSequence(text.getSpanStart(links[i]), text.getSpanEnd(links[i])).toString());
            links[i].onClick(content);
            // getNextStartedActivity takes the intent off the shadow's queue, so each click's
            // intent is read exactly once.
            Intent intent = shadowOf(a).getNextStartedActivity();
            assertTrue(intent.getStringExtra("webUrl").endsWith(pages[i]));
            Activity web = Fan.start(intent);
            assertEquals(intent.getStringExtra("webUrl"), shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
            ((android.view.ViewGroup) web.findViewById(R.id.title_view)).getChildAt(0).performClick();
            assertTrue(web.isFinishing());
        }
        assertFalse(notice.isShowing());

        // The relaunch adds no dialog, so the count of shown dialogs stays at 1 and the notice
        // appears once.
        Fan.launch(false, false);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void agreeCloses() throws Exception {
        Fan.launch(false, false);
        Dialog notice = ShadowDialog.getLatestDialog();
        notice.findViewById(R.id.btn_agreed).performClick();
        assertFalse(notice.isShowing());
    }
}
