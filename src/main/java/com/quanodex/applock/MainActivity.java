package com.quanodex.applock;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The app's main screen, opened once the app's own lock is passed.
 */
public class MainActivity extends AppCompatActivity {
}
