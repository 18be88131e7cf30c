/*
 * Robolectric tests that drive the PinLock activity through intents, saved preferences and key
 * clicks. They then check the four PIN boxes, view visibility, backgrounds, and which activity is
 * launched or whether the activity finishes. Each test writes its settings before calling start,
 * because the activity reads them while it is set up. Before every test the app's own icon is
 * registered with the shadow package manager. The last test calls LockUtil.blur directly on a
 * synthetic image.
 */
package com.quanodex.applock.Lock;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.quanodex.applock.LockUtil;
import com.quanodex.applock.MainActivity;
import com.quanodex.applock.R;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class PinLockTest {
    private static final String OWN = "com.quanodex.applock", MAIL = "com.example.mail";
    private static final int[] DOTS = {R.id.pinBox0, R.id.pinBox1, R.id.pinBox2, R.id.pinBox3};
    /**
     * The test commits values to this preferences file, and each activity started afterwards in
     * the same test sees them.
     */
    private final SharedPreferences pref = RuntimeEnvironment.getApplication()
            .getSharedPreferences("MyPreferences", 0);

    private PinLock start(String pkg) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PinLock.class);
        // setup runs the activity through create, start and resume, so its preferences have been
        // read by the time get returns. When pkg is null, the extra is left out.
        return Robolectric.buildActivity(PinLock.class, pkg == null ? intent : intent.putExtra("pkgname", pkg)).setup().get();
    }

    private static void press(Activity a, int... ids) {
        for (int id : ids) a.findViewById(id).performClick();
    }

    private static String dots(Activity a) {
        String s = "";
        for (int id : DOTS) {
            // The shadow reports which drawable resource filled the ImageView: filled_dot maps to
            // *, empty_dot to ., and anything else to ?.
            int res = shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
            s += res == R.drawable.filled_dot ? "*" : res == R.drawable.empty_dot ? "." : "?";
        }
        return s;
    }

    private static Drawable install(String pkg) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        if (!pkg.equals(OWN)) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            pm.installPackage(info);
        }
        Drawable icon = new ColorDrawable(Color.RED);
        pm.setApplicationIcon(pkg, icon);
        return icon;
    }

    @Before
    public void setUp() {
        install(OWN); // a device's PackageManager knows the app's own icon
    }

    @Test
    public void showsLockForPackage() {
        Drawable icon = install(MAIL);
        PinLock a = start(MAIL);
        assertSame(icon, ((ImageView) a.findViewById(R.id.imageView1)).getDrawable());
        assertEquals("....", dots(a));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.fp).getVisibility());
        assertEquals(Color.TRANSPARENT, a.getWindow().getStatusBarColor());
        // Without a pkgname extra, the package saved under pk decides which icon is shown.
        pref.edit().putString("pk", MAIL).commit();
        assertSame(icon, ((ImageView) start(null).findViewById(R.id.imageView1)).getDrawable());
    }

    @Test
    public void paintsEachBackground() throws Exception {
        PinLock a = start(OWN);
        // With no bgType saved, the background is a solid colour, semiblack by default or solidclr
        // when set, and the gradient stays hidden.
        assertEquals(a.getColor(R.color.semiblack), ((ColorDrawable) a.findViewById(R.id.rl).getBackground()).getColor());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.gradientView).getVisibility());
        pref.edit().putInt("solidclr", Color.BLUE).commit();
        assertEquals(Color.BLUE, ((ColorDrawable) start(OWN).findViewById(R.id.rl).getBackground()).getColor());

        pref.edit().putInt("bgType", 1).commit();
        assertEquals(View.VISIBLE, start(OWN).findViewById(R.id.gradientView).getVisibility());

        // bgType 2 shows a blurred image exactly the size of the display.
        pref.edit().putInt("bgType", 2).commit();
        a = start(OWN);
        Bitmap blurred = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.bg_layout)).getDrawable()).getBitmap();
        assertEquals(a.getResources().getDisplayMetrics().widthPixels, blurred.getWidth());
        assertEquals(a.getResources().getDisplayMetrics().heightPixels, blurred.getHeight());

        Bitmap picture = Bitmap.createBitmap(blurred.getWidth(), blurred.getHeight(), Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN); // screen-sized, so Glide's centre crop keeps its pixels
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        // bgType 3 decodes a PNG stored as Base64 under bgg.
        pref.edit().putInt("bgType", 3).putString("bgg", Base64.encodeToString(png.toByteArray(), Base64.DEFAULT)).commit();
        ImageView bg = start(OWN).findViewById(R.id.bg_layout);
        // The picture loads asynchronously, so the main looper is pumped every 20 ms for up to
        // about 2 seconds until a drawable appears.
        for (int i = 0; i < 100 && bg.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(Color.GREEN, ((BitmapDrawable) bg.getDrawable()).getBitmap().getPixel(1, 1));

        // Undecodable picture data must not close the lock screen.
        pref.edit().putString("bgg", "not base64!").commit();
        assertFalse(start(OWN).isFinishing());
    }

    @Test
    public void unlocksWithRightPin() {
        PinLock a = start(OWN);
        // With no saved pin, four zeros unlock, and three presses fill three boxes.
        press(a, R.id.button0, R.id.button0, R.id.button0);
        assertEquals("***.", dots(a));
        press(a, R.id.button0);
        // Unlocking the app's own lock opens MainActivity and stores false under the package name
        // plus screen.
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertFalse(pref.getBoolean(OWN + "screen", true));
        assertTrue(a.isFinishing());

        install(MAIL);
        a = start(MAIL);
        press(a, R.id.button0, R.id.button0, R.id.button0, R.id.button0);
        // For another package, no activity is launched; the lock just finishes.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(pref.getBoolean(MAIL + "screen", true));
        assertTrue(a.isFinishing());
    }

    @Test
    public void refusesWrongPinAndLocksKeypad() throws Exception {
        PinLock a = start(OWN);
        press(a, R.id.button1, R.id.button2, R.id.button3, R.id.button4);
        // A wrong four-digit entry starts an animation on the icon.
        assertNotNull(a.findViewById(R.id.imageView1).getAnimation());
        // While the keypad is locked, a digit and a delete change nothing.
        press(a, R.id.button5, R.id.buttonDeleteBack);
        assertEquals("****", dots(a));
        // Waits up to 200 times 20 ms, about 4 seconds, for the boxes to empty again.
        for (int i = 0; i < 200 && dots(a).equals("****"); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals("....", dots(a));
        press(a, R.id.button0, R.id.button0, R.id.button0, R.id.button0);
        assertTrue(a.isFinishing());
    }

    @Test
    public void pinLengthComesFromSavedPin() {
        // The saved pin's length sets how many digits are read: a two-digit pin unlocks after two
        // presses.
        pref.edit().putString("pin", "12").commit();
        PinLock a = start(OWN);
        press(a, R.id.button1, R.id.button2);
        assertTrue(a.isFinishing());

        pref.edit().putString("pin", "12345").commit();
        a = start(OWN);
        press(a, R.id.button1, R.id.button2, R.id.button3, R.id.button4);
        assertEquals("****", dots(a));
        // Four digits of the five-digit pin start no animation. The fifth press leaves one filled
        // box, and the activity stays open.
        assertNull(a.findViewById(R.id.imageView1).getAnimation());
        press(a, R.id.button5);
        assertEquals("*...", dots(a));
        assertFalse(a.isFinishing());
    }

    @Test
    public void deleteRemovesLastDigit() {
        PinLock a = start(OWN);
        // Delete on an empty entry does nothing. After 0 and 1, delete removes the 1, so three
        // more zeros complete 0000.
        press(a, R.id.buttonDeleteBack);
        assertEquals("....", dots(a));
        press(a, R.id.button0, R.id.button1, R.id.buttonDeleteBack);
        assertEquals("*...", dots(a));
        press(a, R.id.button0, R.id.button0, R.id.button0);
        assertTrue(a.isFinishing());
    }

    @Test
    public void exitAndBackGoHome() {
        PinLock a = start(OWN);
        press(a, R.id.buttonExit);
        // Both the exit button and back launch the home screen and finish.
        assertTrue(shadowOf(a).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(a.isFinishing());

        a = start(OWN);
        a.onBackPressed();
        assertTrue(shadowOf(a).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(a.isFinishing());
    }

    @Test
    public void blurSoftensSharpEdge() {
        int[] pixels = new int[64 * 64];
        for (int i = 0; i < pixels.length; i++) pixels[i] = i % 64 < 32 ? Color.BLACK : Color.WHITE;
        Bitmap edge = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        edge.setPixels(pixels, 0, 64, 0, 0, 64, 64);
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // At 64x64 the blur works on an 8x8 copy. Small column 0 averages columns 0 to 2, all
        // black, and column 7 averages columns 5 to 7, all white, so the outermost pixels keep
        // their colour.
        LockUtil.blur(RuntimeEnvironment.getApplication(), edge, view, 64, 64);
        Bitmap out = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(Color.BLACK, out.getPixel(0, 32));
        assertEquals(Color.WHITE, out.getPixel(63, 32));
        // Small column 3 averages three black and two white columns to red 102, so pixels near the
        // edge land strictly between black and white.
        int red = Color.red(out.getPixel(24, 32)); // 8 pixels from the edge
        assertTrue(red > 0 && red < 255);
    }
}
