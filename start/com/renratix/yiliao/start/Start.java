package com.renratix.yiliao.start;

import com.renratix.yiliao.start.Phone.StepError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

/**
 * The start: boots the app as the phone does (Robolectric has made the manifest's Application), launches
 * the launcher activity, then plays the steps file named by the system property steps (relative to the
 * project root), one step a line, printing what changes. Blank lines and lines starting with # are skipped.
 * <pre>
 * show              the front activity and its shown views (id name, class, text), dialogs and popups
 * click ID [N]      tap that view (in row N of a list, when given)
 * type ID TEXT      put TEXT into that text field
 * item ID N         tap row N of that list or grid
 * hold ID [N]       long-press row N of that list (or that view): its long-click listener or context menu
 * menu ID           choose that item of the open context menu, else of the options menu
 * back              press back
 * wait [MS]         run the phone until quiet, at most MS (default 5000) ms
 * photo FILE        answer the next camera or gallery request with that picture
 * push JSON         deliver a push payload to the push receiver ("push clientid ID": the client id, action 10002)
 * notify K=V ...    tap a notification: the launcher activity starts with these extras (K:int=N for a number)
 * shot FILE.png     save a picture of the front screen
 * </pre>
 * Each step is followed by a wait of at most 3 s.
 */
@RunWith(StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    static final long STEP_MS = 3000, WAIT_MS = 5000;
    final PrintStream out = System.out;

    @Test
    public void start() throws IOException {
        String steps = System.getProperty("steps", "").trim();
        Phone phone = new Phone();
        List<String> lines = steps.isEmpty() ? Collections.singletonList("show")
                : Files.readAllLines(phone.file(steps).toPath(), StandardCharsets.UTF_8);
        out.println("API stand-in: " + (System.getProperty("http.proxyPort") == null ? "not running"
                : System.getProperty("http.proxyHost") + ":" + System.getProperty("http.proxyPort")));
        out.println("app: " + RuntimeEnvironment.getApplication().getClass().getName()
                + (steps.isEmpty() ? " (no steps given: -Dsteps=FILE)" : ", steps: " + steps));
        try {
            phone.launch();
            phone.settle(STEP_MS);
        } catch (StepError e) {
            out.println(e.getMessage());
            return;
        } catch (Throwable t) {
            crashed(t);
            return;
        }
        for (String raw : lines) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            out.println("> " + line);
            try {
                phone.settle(step(phone, line));
            } catch (StepError e) {
                out.println(e.getMessage());
            } catch (Throwable t) {
                crashed(t);
                return;
            }
        }
        out.println("done");
    }

    /** Does one step; returns how long the phone may then run until quiet. */
    long step(Phone phone, String line) throws IOException {
        String[] w = line.split("\\s+", 3);
        String rest = line.substring(w[0].length()).trim();
        switch (w[0]) {
            case "show":
                phone.show();
                return STEP_MS;
            case "click":
                phone.click(arg(w, 1), w.length > 2 ? num(w[2]) : -1);
                return STEP_MS;
            case "type":
                phone.type(arg(w, 1), w.length > 2 ? w[2] : "");
                return STEP_MS;
            case "item":
                phone.item(arg(w, 1), num(arg(w, 2)), false);
                return STEP_MS;
            case "hold":
                if (w.length > 2) phone.item(w[1], num(w[2]), true);
                else phone.hold(arg(w, 1));
                return STEP_MS;
            case "menu":
                phone.menu(arg(w, 1));
                return STEP_MS;
            case "back":
                phone.back();
                return STEP_MS;
            case "wait":
                return w.length > 1 ? num(w[1]) : WAIT_MS;
            case "photo":
                arg(w, 1);
                phone.photo(rest);
                return STEP_MS;
            case "push":
                arg(w, 1);
                phone.push(rest);
                return STEP_MS;
            case "notify":
                phone.launch(rest);
                return STEP_MS;
            case "shot":
                out.println("shot " + phone.shot(arg(w, 1)));
                return STEP_MS;
            default:
                throw new StepError("error: unknown step: " + w[0]
                        + " (show, click, type, item, hold, menu, back, wait, photo, push, notify, shot)");
        }
    }

    static String arg(String[] w, int i) {
        if (w.length <= i) throw new StepError("error: " + w[0] + " needs more words");
        return w[i];
    }

    static int num(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new StepError("error: not a number: " + s);
        }
    }

    void crashed(Throwable t) {
        out.println("crash: " + (t instanceof Phone.Crash ? t.getMessage() : "the app crashed in the step"));
        (t instanceof Phone.Crash ? t.getCause() : t).printStackTrace(out);
        out.println("stopped");
    }
}
