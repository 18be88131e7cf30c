/*
 * Shows a four-digit PIN screen in front of a locked app and unlocks it when the typed digits
 * equal the PIN stored in shared preferences. onCreate resolves the target package name, shows its
 * icon, paints a background chosen by the stored "bgType" value, and wires the keypad, delete and
 * exit buttons. Keypad presses build the userEntered string and fill the matching dot; a full
 * match clears the package's flag and closes the screen. A wrong entry shakes the icon and locks
 * the keypad until LockKeyPadOperation resets the state about a second later.
 */
package com.quanodex.applock.Lock;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.quanodex.applock.CircleRippleLayout;
import com.quanodex.applock.LockUtil;
import com.quanodex.applock.MainActivity;
import com.quanodex.applock.R;
import com.quanodex.applock.ScreenUtil;
import com.quanodex.applock.StatusBarUtil;
import com.quanodex.applock.Theme.GradientView;

public class PinLock extends AppCompatActivity {

    private KeyguardManager keyguardManager;
    /**
     * Sets the dot count and caps how many digits one attempt can hold.
     */
    private final int PIN_LENGTH = 4;
    private ImageView[] pinBoxArray;
    /**
     * While true, the digit and delete listeners return at once; set after a wrong PIN and cleared
     * by LockKeyPadOperation.
     */
    private boolean keyPadLockedFlag = false;
    private CircleRippleLayout button0, button1, button2, button3, button4, button5, button6, button7, button8,
            button9;
    private ImageView pinBox0, pinBox1, pinBox2, pinBox3;
    /**
     * Digits typed so far; its length is the index of the next dot to fill.
     */
    private String userEntered;
    private ImageView appIconView;
    private Drawable icon = null;
    private LinearLayout skLayout;
    private SharedPreferences pref;
    private String pkgName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = getApplication().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        // The package comes from the launching intent, else from the last value saved under "pk".
        pkgName = getIntent().getStringExtra("pkgname");
        if (pkgName == null) {
            pkgName = pref.getString("pk", "");
        }
        Log.e("pk", pkgName);

        try {
            // If the package is not installed, icon stays null, so the image view shows nothing
            // and the blurred-icon background is skipped.
            icon = getPackageManager().getApplicationIcon(pkgName);
            Log.e("app str", "icon");
        } catch (PackageManager.NameNotFoundException e) {
            icon = null;
            e.printStackTrace();
        }

        userEntered = "";

        StatusBarUtil.setTransparent(PinLock.this);


        setContentView(R.layout.pin);


        appIconView = findViewById(R.id.imageView1);

        try {
            appIconView.setImageDrawable(icon);

        } catch (Exception e) {
            e.printStackTrace();
        }

        GradientView gradientView = findViewById(R.id.gradientView);

        ImageView bgLayout = findViewById(R.id.bg_layout);

        appIconView = findViewById(R.id.imageView1);

        try {
            appIconView.setImageDrawable(icon);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // bgType picks the background: 0 a solid colour, 1 a gradient, 2 a blurred copy of the app
        // icon, 3 a Base64 image from preferences; any other value leaves the layout as inflated.
        if (pref.getInt("bgType", 0) == 0) {
            gradientView.setVisibility(View.INVISIBLE);
            RelativeLayout rl = findViewById(R.id.rl);
            rl.setBackgroundColor(pref.getInt("solidclr", getResources().getColor(R.color.semiblack)));
        } else if (pref.getInt("bgType", 0) == 1) {
            gradientView.setVisibility(View.VISIBLE);
            gradientView.setStart(pref.getInt("startColor", Color.parseColor("#FFFFFF")));
            gradientView.setEnd(pref.getInt("endColor", Color.parseColor("#000000")));
            gradientView.setAlphaStart(pref.getFloat("startAlpha", 1));
            gradientView.setAlphaEnd(pref.getFloat("endAlpha", 1));


            // Direction codes 1 to 4 map to left-right, right-left, top-bottom and bottom-top; 3
            // is also the default when none is stored.
            if (pref.getInt("direction", 3) == 1) {
                gradientView.setDirection(GradientView.GradientDirection.LEFT_TO_RIGHT);

            } else if (pref.getInt("direction", 3) == 2) {
                gradientView.setDirection(GradientView.GradientDirection.RIGHT_TO_LEFT);

            } else if (pref.getInt("direction", 3) == 3) {
                gradientView.setDirection(GradientView.GradientDirection.TOP_TO_BOTTOM);


            } else if (pref.getInt("direction", 3) == 4) {
                gradientView.setDirection(GradientView.GradientDirection.BOTTOM_TO_TOP);


            }

        } else if (pref.getInt("bgType", 0) == 2) {
            if (icon != null) {
                gradientView.setVisibility(View.INVISIBLE);

                // The icon is drawn at full screen size, then passed through LockUtil.big and
                // LockUtil.blur into bgLayout; an IllegalArgumentException from them is ignored
                // and leaves the background unchanged.
                Bitmap bitmap = LockUtil.drawableToBitmap(icon, ScreenUtil.getPhoneWidth(getApplicationContext()), ScreenUtil.getPhoneHeight(getApplicationContext()));
                try {
                    Bitmap b = LockUtil.big(bitmap);
                    LockUtil.blur(getApplicationContext(), b, bgLayout, ScreenUtil.getPhoneWidth(getApplicationContext()), ScreenUtil.getPhoneHeight(getApplicationContext()));

                } catch (IllegalArgumentException e) {
                }

            }
        } else if (pref.getInt("bgType", 0) == 3) {
            String bgString = pref.getString("bgg", "");
            try {
                // A bad string or decode failure is caught and logged, and the gradient view then
                // keeps its visibility from the layout.
                byte[] imageAsBytes = Base64.decode(bgString, Base64.DEFAULT);
                Bitmap bb = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);

                Glide.with(this).load(bb).thumbnail().into(bgLayout);

                gradientView.setVisibility(View.INVISIBLE);


            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        ImageView fingerprintIcon = findViewById(R.id.fp);
        fingerprintIcon.setVisibility(View.INVISIBLE);
        skLayout = findViewById(R.id.sk);

        appIconView = findViewById(R.id.imageView1);

        try {
            icon = getPackageManager().getApplicationIcon(pkgName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        try {
            appIconView.setImageDrawable(icon);

        } catch (Exception e) {
            e.printStackTrace();
        }

        CircleRippleLayout buttonDelete = findViewById(R.id.buttonDeleteBack);
        buttonDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignored while the keypad is locked after a wrong PIN.
                if (keyPadLockedFlag == true) {
                    return;
                }
                if (userEntered.length() > 0) {
                    // After the cut, the new length is the index of the dot just vacated: "12"
                    // becomes "1", so pinBoxArray[1] is emptied.
                    userEntered = userEntered.substring(0, userEntered.length() - 1);
                    pinBoxArray[userEntered.length()].setImageResource(R.drawable.empty_dot);
                }
            }
        });

        // PIN indicator dots
        pinBox0 = findViewById(R.id.pinBox0);
        pinBox1 = findViewById(R.id.pinBox1);
        pinBox2 = findViewById(R.id.pinBox2);
        pinBox3 = findViewById(R.id.pinBox3);

        // Dot order in the array matches digit order, so pinBoxArray[n] shows the (n+1)th digit.
        pinBoxArray = new ImageView[PIN_LENGTH];
        pinBoxArray[0] = pinBox0;
        pinBoxArray[1] = pinBox1;
        pinBoxArray[2] = pinBox2;
        pinBoxArray[3] = pinBox3;

        // Click on any button in the keypad
        View.OnClickListener listenerForButtons = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (keyPadLockedFlag == true) {
                    return;
                }
                // Below four digits the pressed digit is appended and its dot filled; the check
                // runs once the entry is as long as the stored PIN.
                if (userEntered.length() < PIN_LENGTH) {
                    userEntered = userEntered + click(view);

                    pinBoxArray[userEntered.length() - 1].setImageResource(R.drawable.filled_dot);
                    // With no PIN stored, the entry is compared with "0000". With a stored "1234",
                    // typing 1, 2, 3, 4 reaches length 4, matches, and unlocks.
                    if (userEntered.length() == pref.getString("pin", "0000").length()) {
                        if (userEntered.equals(pref.getString("pin", "0000"))) {
                            // When the locked package is this app itself, its main screen is
                            // opened before this one closes.
                            if (pkgName.equals(getPackageName())) {
                                startActivity(new Intent(getApplicationContext(), MainActivity.class));

                            }


                            SharedPreferences.Editor editor = pref.edit();
                            // The key joins package name and "screen" with no separator, so
                            // "com.example.app" gives "com.example.appscreen".
                            editor.putBoolean("" + pkgName + "screen", false);


                            editor.commit();//commit writes the change to disk synchronously

                            editor.apply();//apply updates memory at once and writes to disk asynchronously
                            finish();
                            overridePendingTransition(R.anim.fade_in,
                                    R.anim.fade_out);


                        } else {

                            // Mismatch: the icon shakes, input is blocked, and the background task
                            // later empties the dots and the entry.
                            Animation shake = AnimationUtils.loadAnimation(PinLock.this, R.anim.shake);
                            appIconView.startAnimation(shake);
                            keyPadLockedFlag = true; //Lock buttons for about a second
                            // after wrong input
                            new LockKeyPadOperation().execute("");
                        }
                    }
                } else {

                    // Reached when four digits are already held without the check resetting them,
                    // as when the stored PIN is not four characters long; all dots are cleared and
                    // the pressed digit starts a new entry.
                    pinBoxArray[0].setImageResource(R.drawable.empty_dot);
                    pinBoxArray[1].setImageResource(R.drawable.empty_dot);
                    pinBoxArray[2].setImageResource(R.drawable.empty_dot);
                    pinBoxArray[3].setImageResource(R.drawable.empty_dot);
                    userEntered = "";
                    userEntered = userEntered + click(view);
                    Log.v("PinView", "User entered length=" + userEntered.length());
                    pinBoxArray[userEntered.length() - 1].setImageResource(R.drawable.filled_dot);
                }

            }
        };

        button0 = findViewById(R.id.button0);
        button0.setOnClickListener(listenerForButtons);

        button1 = findViewById(R.id.button1);
        button1.setOnClickListener(listenerForButtons);

        button2 = findViewById(R.id.button2);
        button2.setOnClickListener(listenerForButtons);

        button3 = findViewById(R.id.button3);
        button3.setOnClickListener(listenerForButtons);

        button4 = findViewById(R.id.button4);
        button4.setOnClickListener(listenerForButtons);

        button5 = findViewById(R.id.button5);
        button5.setOnClickListener(listenerForButtons);

        button6 = findViewById(R.id.button6);
        button6.setOnClickListener(listenerForButtons);

        button7 = findViewById(R.id.button7);
        button7.setOnClickListener(listenerForButtons);

        button8 = findViewById(R.id.button8);
        button8.setOnClickListener(listenerForButtons);

        button9 = findViewById(R.id.button9);
        button9.setOnClickListener(listenerForButtons);


        // Exit Button
        CircleRippleLayout buttonExit = findViewById(R.id.buttonExit);
        buttonExit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Exit();
            }
        });


    }

    /**
     * Runs the wrong-PIN delay off the main thread so the UI stays responsive while the keypad is
     * locked.
     */
    private class LockKeyPadOperation extends AsyncTask<String, Void, String> {

        /*
         * Waits about a second in the background, then clears
         * the entered PIN and unlocks the keypad
         */

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            // Two 500 ms sleeps give about one second of lockout; an interrupt only shortens the
            // wait.
            for (int i = 0; i < 2; i++) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {

            // onPostExecute runs on the main thread, so it can touch the dot views and reset the
            // shared entry state.
            pinBoxArray[0].setImageResource(R.drawable.empty_dot);
            pinBoxArray[1].setImageResource(R.drawable.empty_dot);
            pinBoxArray[2].setImageResource(R.drawable.empty_dot);
            pinBoxArray[3].setImageResource(R.drawable.empty_dot);
            userEntered = "";

            // Unlocked only after the entry is cleared, so the next press starts a fresh attempt.
            keyPadLockedFlag = false;
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }

    void Exit() {
        // Sends the user to the home screen instead of the locked app, then closes this screen
        // with a fade.
        Intent in = new Intent(Intent.ACTION_MAIN);

        in.addCategory(Intent.CATEGORY_HOME);

        // NEW_TASK is set so the home intent starts its activity in its own task.
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(in);
        finish();
        overridePendingTransition(R.anim.fade_in,
                R.anim.fade_out);
    }

    /**
     * Maps a keypad view to its digit by view id; an id outside button0 to button9 leaves the
     * result null.
     */
    String click(View v) {
        String linkedto = null;
        if (v.getId() == R.id.button0) {
            linkedto = "0";
        } else if (v.getId() == R.id.button1) {
            linkedto = "1";
        } else if (v.getId() == R.id.button2) {
            linkedto = "2";
        } else if (v.getId() == R.id.button3) {
            linkedto = "3";
        } else if (v.getId() == R.id.button4) {
            linkedto = "4";
        } else if (v.getId() == R.id.button5) {
            linkedto = "5";
        } else if (v.getId() == R.id.button6) {
            linkedto = "6";
        } else if (v.getId() == R.id.button7) {
            linkedto = "7";
        } else if (v.getId() == R.id.button8) {
            linkedto = "8";
        } else if (v.getId() == R.id.button9) {
            linkedto = "9";
        }

        return linkedto;

    }

    @Override
    public void onBackPressed() {
        // Back is handled like the exit button, so leaving the lock goes home rather than into the
        // locked app.
        Exit();
        super.onBackPressed();
    }
}
