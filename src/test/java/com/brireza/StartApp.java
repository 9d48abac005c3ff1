/*
 * Runs the app under Robolectric for as long as the step list lasts. The web API starts first, and
 * then one AppDriver carries every step. Each step's name and the screen text after it go to
 * standard output. The "as" step does not touch the screen: it goes through the static
 * AppDriver.call, and the web API's reply is printed before the app settles.
 */
package com.brireza;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import webapi.ApiServer;

/**
 * The README's start command: starts the web API stand-in, then the app from its launcher activity, and prints
 * what the screen shows after the launch and after each step of -Dsteps (separated by ';'):
 * type:id=text, click:id-or-text, longclick:text, menu:id (menu:android:home opens the drawer), swipe:row text,
 * select:spinner id=entry, back, wait:text, pick:image-file (the gallery's answer to the app's pending image pick),
 * allow / deny (the answer to the app's permission request), as:email/password/action/k=v&k=v (another member's
 * request to the web API, e.g. a message whose push then reaches the app). Writes a PNG of the last screen to
 * -Dpng (default target/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void run() throws Exception {
        // Started before the launch, because the start already sends requests to it, such as the
        // configuration and cookie-text requests that StartTest exercises.
        ApiServer.start();
        AppDriver app = new AppDriver().launch();
        System.out.println("== start\n" + app.screenText());
        // Without -Dsteps, the default "" splits into one empty string, which the blank check
        // skips, so only the start screen and the PNG come out.
        for (String step : System.getProperty("steps", "").split(";")) {
            if (step.isBlank()) continue;
            // Only the first ':' splits, so "menu:android:home" gives the name menu and the
            // argument android:home.
            String[] parts = step.trim().split(":", 2);
            String arg = parts.length > 1 ? parts[1] : "";
            switch (parts[0]) {
                // The id is everything before the first '=' and the text is everything after it,
                // so "type:email=a=b" types "a=b" into email. An argument with no '=' makes
                // substring throw, which ends the run.
                case "type" -> app.type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1)).settle();
                case "click" -> app.click(arg);
                case "longclick" -> app.longClick(arg);
                case "menu" -> app.menu(arg);
                case "swipe" -> app.swipeRow(arg);
                case "select" -> app.select(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
                case "back" -> app.back();
                case "wait" -> app.waitForText(arg);
                case "pick" -> app.pickImage(new File(arg));
                // Both words share one case, and only "allow" passes true.
                case "allow", "deny" -> app.answerPermissions(parts[0].equals("allow"));
                case "as" -> {
                    // The limit of 4 keeps the k=v part whole. "a@x/pw/send/text=hi&to=2" gives
                    // email, password, action and "text=hi&to=2", whose split on '&' and '='
                    // yields the flat list text, hi, to, 2.
                    String[] as = arg.split("/", 4);
                    System.out.println(AppDriver.call(as[0], as[1], as[2], as.length > 3 ? as[3].split("[&=]") : new String[0]));
                    // Settles after the request, so the screen printed below is the one after the
                    // app has handled what the request set off.
                    app.settle();
                }
                // An unknown step name stops the whole run instead of being skipped.
                default -> throw new IllegalArgumentException("Unknown step " + step);
            }
            System.out.println("== " + step + "\n" + app.screenText());
        }
        // Only one picture is written, of the screen after the last step.
        File png = new File(System.getProperty("png", "target/screen.png"));
        app.png(png);
        System.out.println("== picture: " + png.getAbsolutePath());
    }
}
