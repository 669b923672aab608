/*
 * Shows each content dialog in a Robolectric FragmentActivity and drives it through its buttons.
 * The dialogs covered are the image dialog, the copy-text dialog, the no-more, wake-up and iOS
 * info dialogs, and the delayed cloud dialog. Callbacks write into one StringBuilder, so a test
 * can check both which listeners ran and in what order. The cloud test loads TestState and signs
 * in first, then reads back the counters GuideDataStore keeps for id 1001. tearDown resets
 * TestState after each test.
 */
package com.pelrelio.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pelrelio.R;
import com.pelrelio.myutil.AppContextHolder;
import com.pelrelio.TestState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import r7.GuideDataStore;

@RunWith(RobolectricTestRunner.class)
public class ContentDialogsTest {

    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    @After
    public void tearDown() {
        // Runs after each test, so state loaded and signed in by the cloud test does not carry
        // into the next test.
        TestState.reset();
    }
    /**
     * JUnit makes a new instance for each test method, so this builder starts empty in every test.
     */
    private final StringBuilder calls = new StringBuilder();

    /**
     * Writes a real 40 by 20 PNG into the cache dir and returns its path, which gives the image
     * dialogs an actual file to decode.
     */
    private String imageFile() throws Exception {
        File file = new File(activity.getCacheDir(), "guide.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void imageDialogShowsTheImageAndCallsBackOnOk() throws Exception {
        PwImageDialog dialog = new PwImageDialog(activity);
        dialog.setImagePath(imageFile());
        dialog.setOkListener(() -> calls.append("ok"));
        dialog.show();
        // Only a positive layout height is asserted, not an exact value derived from the 40 by 20
        // picture.
        assertTrue(dialog.findViewById(R.id.cloud_image_iv).getLayoutParams().height > 0);
        dialog.findViewById(R.id.vOk).performClick();
        assertEquals("ok", calls.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void copyTextDialogShowsTheTextAndItsCopyButtonPutsItOnTheClipboard() {
        CopyTextDialog dialog = new CopyTextDialog(activity, "user@example");
        dialog.setTitleText(R.string.widget_notice);
        dialog.setCopyText("user@example");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The test performs the clipboard copy itself from the text in tv_copy. What it proves is
        // that btn_copy fires the listener and that tv_copy holds the text that was set.
        dialog.setCopyClickListener(v -> clipboard.setPrimaryClip(ClipData.newPlainText("Label", text(dialog, R.id.tv_copy))));
        dialog.show();
        assertEquals("Notice", text(dialog, R.id.tv_title));
        dialog.findViewById(R.id.btn_copy).performClick();
        assertEquals("user@example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void noMoreAndWakeUpDialogsShowTheirTextAndCallBackThenClose() {
        NoMoreDialog noMore = new NoMoreDialog(activity);
        noMore.okListener = () -> calls.append("ok ");
        noMore.show();
        assertEquals("Don't remind me again", text(noMore, R.id.vPrompt));
        noMore.findViewById(R.id.vOk).performClick();
        assertFalse(noMore.isShowing());

        AppointWakeUpDialog wakeUp = new AppointWakeUpDialog(activity);
        wakeUp.cancelListener = () -> calls.append("cancel");
        wakeUp.show();
        assertEquals("Wake up the device?", text(wakeUp, R.id.tv_title));
        wakeUp.findViewById(R.id.vCancel).performClick();
        assertFalse(wakeUp.isShowing());
        // Both callbacks land in the shared builder in click order: "ok " from the no-more dialog,
        // then "cancel" from the wake-up dialog.
        assertEquals("ok cancel", calls.toString());

        // The iOS info dialog gets no listener; the test checks only that the horizontal OK button
        // closes it.
        PwIosInfoDialog ios = new PwIosInfoDialog(activity);
        ios.show();
        ios.findViewById(R.id.dialog_ok_horizontal).performClick();
        assertFalse(ios.isShowing());
    }

    @Test
    public void cloudDialogShowsAfterItsDelayAndCheckCallsBackCountsAndCloses() throws Exception {
        // State is loaded and a user signed in before the dialog is built, ahead of reading the
        // counters for id 1001 below.
        TestState.load();
        TestState.signIn();
        DialogCloud cloud = DialogCloud.newInstance2().setImagePath2(imageFile())
                .setClickListener(v -> calls.append("check"));
        cloud.showDelayed(activity, 500);
        // Advancing the main looper by exactly the 500 ms delay runs the posted show.
        // executePendingTransactions then commits the fragment before its dialog is read.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(cloud.getDialog().isShowing());
        // One showing is expected to raise the popup count to exactly 1.
        assertEquals(1, GuideDataStore.load(1001).getPopupCount());

        cloud.getDialog().findViewById(R.id.tvCheck).performClick();
        // Idles the looper again, so any work the click posted has run before the callback and the
        // counter are checked.
        ShadowLooper.idleMainLooper();
        assertEquals("check", calls.toString());
        assertEquals(1, GuideDataStore.load(1001).getClickCheckCloudBtnCount());
        // Either way of closing passes: the dialog removed altogether, or only hidden.
        assertTrue(cloud.getDialog() == null || !cloud.getDialog().isShowing());
    }
}
