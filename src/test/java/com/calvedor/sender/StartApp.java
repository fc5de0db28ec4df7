package com.calvedor.sender;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.calvedor.sender.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): opens the app at LoginActivity against the backend stand-in,
 * or logs in first when -Duser and -Dpwd are given, then saves target/screen.png and prints the
 * texts the screen shows. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        System.out.println("backend stand-in at " + backend.baseUrl());
        String user = System.getProperty("user");
        Activity shown = user == null
                ? Robolectric.buildActivity(LoginActivity.class).setup().get()
                : logIn(user, System.getProperty("pwd", ""));
        settle();
        View root = shown.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen " + shown.getClass().getSimpleName() + " saved to " + png.getAbsolutePath());
        for (String text : shownTexts(shown)) {
            System.out.println("  " + text);
        }
    }
}
