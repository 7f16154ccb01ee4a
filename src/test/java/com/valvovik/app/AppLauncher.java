package com.valvovik.app;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: Android starts MainActivity (under Robolectric), the page posts the commands
 * given in -Dpage.commands ("plugin|command {payload}" separated by ";"), and what the page
 * received is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    private static final String DEFAULT_COMMANDS =
            "apkinstaller|status {};apkinstaller|cacheDir {};connkeep|deviceInfo {};connkeep|isRunning {};matting|deviceRamMb {}";

    @Test
    public void launch() {
        PageHarness page = PageHarness.start();
        System.out.println("page loaded: " + page.page().getLastLoadedUrl());
        System.out.println("page received: " + page.page().getLastEvaluatedJavascript());
        for (String command : System.getProperty("page.commands", DEFAULT_COMMANDS).split(";")) {
            String[] parts = command.trim().split(" ", 2);
            String[] target = parts[0].split("\\|", 2);
            String reply = page.call(target[0], target[1], parts.length > 1 ? parts[1] : "{}");
            System.out.println(parts[0] + " -> page received: " + reply);
        }
    }
}
