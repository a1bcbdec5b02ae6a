/*
 * Starts MafiaForumActivity under Robolectric with "url" and "title" extras and checks it through
 * its views and Robolectric's shadows. Helpers find views by type under the content view, read a
 * background as the drawable resource it was made from, and look drawables up by name. Tests cover
 * the loaded page and its title, and the history buttons' backgrounds and clicks. They also cover
 * cancelling by close button, back key or empty URL, the "android" script bridge, and the file
 * chooser's result reaching the page callback.
 */
package com.bravalio.platform.android.mafia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MafiaForumActivityTest {
    private MafiaForumActivity start(String url) {
        Intent intent = new Intent().putExtra("url", url).putExtra("title", "Forum");
        // setup() takes the activity through create, start and resume, so its views and WebView
        // exist when start returns.
        return Robolectric.buildActivity(MafiaForumActivity.class, intent).setup().get();
    }

    /**
     * Depth first with the root checked first, so get(0) on the result is the first match in
     * layout order; the root itself counts when it has the type.
     */
    private static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    private static WebView webView(Activity activity) {
        // Throws IndexOutOfBoundsException when the activity has no WebView.
        return find(activity.findViewById(android.R.id.content), WebView.class).get(0);
    }

    private static int backgroundRes(View view) {
        // Robolectric records which resource a drawable was inflated from, so a background can be
        // compared with a drawable id.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static int drawable(Activity activity, String name) {
        // getIdentifier gives 0 for an unknown name; the assert then fails with that name instead
        // of letting 0 be compared.
        int id = activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
        assertNotEquals(name, 0, id);
        return id;
    }

    @Test
    public void opensThePageUnderItsTitleAndFollowsTheHistory() {
        MafiaForumActivity activity = start("https://forum.example/topic/1");
        WebView web = webView(activity);
        assertEquals("https://forum.example/topic/1", shadowOf(web).getLastLoadedUrl());
        assertEquals("Forum", find(activity.findViewById(android.R.id.content), TextView.class).get(0).getText().toString());

        // Child 0 is previous, child 1 clears the cache and reloads, and child 2 is next, as the
        // clicks below show.
        ViewGroup bottomBar = activity.findViewById(0x0801);
        View previous = bottomBar.getChildAt(0);
        View next = bottomBar.getChildAt(2);
        assertEquals(drawable(activity, "forum_previous_background_disable"), backgroundRes(previous));
        assertEquals(drawable(activity, "document_title_background"), backgroundRes(activity.findViewById(0x0801)));

        // Only going back is made possible, so after onPageFinished the previous background
        // becomes enabled and next stays disabled.
        shadowOf(web).setCanGoBack(true);
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://forum.example/topic/2");
        assertEquals(drawable(activity, "forum_previous_background_enable"), backgroundRes(previous));
        assertEquals(drawable(activity, "forum_next_background_disable"), backgroundRes(next));

        previous.performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // There is no forward page, so clicking next must not call goForward.
        next.performClick();
        assertEquals(0, shadowOf(web).getGoForwardInvocations());
        bottomBar.getChildAt(1).performClick();
        assertTrue(shadowOf(web).wasClearCacheCalled());
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void closeButtonAndBackKeyCancel() {
        MafiaForumActivity activity = start("https://forum.example/");
        // The first ImageButton under the content view is taken as the close button.
        find(activity.findViewById(android.R.id.content), ImageButton.class).get(0).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        activity = start("https://forum.example/");
        // onKeyDown must return true for back, meaning the key was handled.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void emptyUrlIsRefused() {
        MafiaForumActivity activity = start("");
        assertEquals("Invalid Url", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void scriptBridgeClosesWithParamsAndOpensTheChooser() {
        MafiaForumActivity activity = start("https://forum.example/");
        MafiaForumActivity.JavaScriptinterface bridge =
                (MafiaForumActivity.JavaScriptinterface) shadowOf(webView(activity)).getJavascriptInterface("android");

        bridge.openFileChooser();
        // The started intent is a chooser that wraps, in EXTRA_INTENT, a GET_CONTENT pick of any
        // image type.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MafiaForumActivity.FILE_CHOOSER_RESULT_CODE, chooser.requestCode);
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        // closeAndJumpTo finishes with result code 528 and hands its argument back unchanged as
        // the "params" extra.
        bridge.closeAndJumpTo("{\"room\":7}");
        assertTrue(activity.isFinishing());
        assertEquals(528, shadowOf(activity).getResultCode());
        assertEquals("{\"room\":7}", shadowOf(activity).getResultIntent().getStringExtra("params"));
    }

    private Uri[][] chooseFile(Intent result) {
        MafiaForumActivity activity = start("https://forum.example/");
        WebView web = webView(activity);
        // Starts as an array holding Uri.EMPTY, so a callback that never fires leaves a non-null
        // value; only a real call can set null or the chosen Uris.
        final Uri[][] received = {{Uri.EMPTY}};
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                received[0] = value;
            }
        }, null);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MafiaForumActivity.FILE_CHOOSER_RESULT_CODE, chooser.requestCode);
        // A null result intent is sent back as RESULT_CANCELED, and any other as RESULT_OK.
        shadowOf(activity).receiveResult(chooser.intent, result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        return received;
    }

    @Test
    public void fileInputGetsTheChosenImage() {
        Uri image = Uri.parse("content://media/external/images/media/42");
        // A result whose data is one image Uri reaches the page as a one-element array holding
        // that Uri.
        assertArrayEquals(new Uri[]{image}, chooseFile(new Intent().setData(image))[0]);
    }

    @Test
    public void cancelledChooserGivesThePageNull() {
        // A cancelled pick must still call the callback, with null; otherwise received[0] would
        // stay [Uri.EMPTY].
        assertNull(chooseFile(null)[0]);
    }
}
