package com.bradetro.caibian;

import android.app.Activity;

import com.netease.nimlib.sdk.avchat.AVChatManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import newsroom.NewsroomServer;

/**
 * Starts the app under Robolectric from the manifest's launcher activity, with the newsroom
 * server replacement running in-process, then reads commands from standard input and prints what
 * the screen shows after each:
 * show | start CLASS [KEY=VALUE ...] | tap ID [N] | tap "TEXT" [N] | type ID TEXT | hold ID MS | pull |
 * scroll ID | push KEY=VALUE ... | back | wait MS | ring ACCOUNT | quit
 * Run through the README's command, not as a test (its name keeps it out of mvn test).
 */
@RunWith(RobolectricTestRunner.class)
// a phone of today's size (Robolectric's own is 320 x 470 dp)
@Config(shadows = HostGeocoder.class, qualifiers = "w412dp-h915dp-xxhdpi")
public class Launcher {

    @Test
    public void run() throws Exception {
        NewsroomServer server = NewsroomServer.start(0);
        // The newspaper host is fixed in the app: the proxy setting points it at the replacement.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        System.out.println("server replacement: 127.0.0.1:" + server.getPort() + " (type it into the address screen)");
        // The phone's pictures, videos and documents: a folder of the host (-Dmedia=FOLDER).
        String media = System.getProperty("media");
        if (media != null) {
            Media.serve(new File(media).getAbsoluteFile());
            System.out.println("media store and storage: " + media);
        }
        // The phone's place (its location fix and the address the geocoder gives for it).
        HostGeocoder.place(40.6574, 109.8403, "内蒙古自治区包头市昆都仑区钢铁大街", "包头市");
        Phone phone = new Phone().launch();
        System.out.print(phone.screen());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            List<String> words = split(line);
            if (words.isEmpty()) {
                continue;
            }
            try {
                if (!command(phone, words)) {
                    break;
                }
            } catch (Throwable e) {
                System.out.println("error: " + e);
            }
            System.out.print(phone.screen());
        }
        server.stop();
    }

    @SuppressWarnings("unchecked")
    private static boolean command(Phone phone, List<String> words) throws Exception {
        switch (words.get(0)) {
            case "quit":
                return false;
            case "show":
                break;
            case "start":
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(words.get(1));
                List<String> pairs = keyValues(words, 2);
                Object[] extras = pairs.toArray();
                for (int i = 1; i < extras.length; i += 2) {
                    // A screen that reads a File gets one, as a phone's file manager would hand it.
                    if (pairs.get(i).startsWith("/") && fileExtra(cls, pairs.get(i - 1))) {
                        extras[i] = new File(pairs.get(i));
                    }
                }
                phone.start(cls, extras);
                break;
            case "tap":
                if (words.size() > 2) {
                    phone.tap(words.get(1), Integer.parseInt(words.get(2)));
                } else {
                    phone.tap(words.get(1));
                }
                break;
            case "type":
                phone.type(words.get(1), words.size() > 2 ? String.join(" ", words.subList(2, words.size())) : "");
                break;
            case "hold":
                phone.hold(words.get(1), Long.parseLong(words.get(2)));
                break;
            case "pull":
                phone.pull();
                break;
            case "scroll":
                phone.scroll(words.get(1));
                break;
            case "push":
                phone.push(keyValues(words, 1).toArray(new String[0]));
                break;
            case "back":
                phone.back();
                break;
            case "wait":
                phone.waitFor(Long.parseLong(words.get(1)));
                break;
            case "ring":
                AVChatManager.getInstance().ring(words.get(1));
                phone.waitFor(100);
                break;
            default:
                System.out.println("unknown command: " + words.get(0));
        }
        return true;
    }

    /**
     * The KEY=VALUE words from index from on, as key, value, key, value ...
     */
    private static List<String> keyValues(List<String> words, int from) {
        List<String> keyValues = new ArrayList<>();
        for (String pair : words.subList(from, words.size())) {
            int eq = pair.indexOf('=');
            keyValues.add(pair.substring(0, eq));
            keyValues.add(pair.substring(eq + 1));
        }
        return keyValues;
    }

    /**
     * A BaseActivity<File> reads a File under "data".
     */
    private static boolean fileExtra(Class<? extends Activity> cls, String key) {
        Type type = cls.getGenericSuperclass();
        return "data".equals(key) && type instanceof ParameterizedType
                && ((ParameterizedType) type).getActualTypeArguments()[0] == File.class;
    }

    private static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
        while (m.find()) {
            words.add(m.group(1) != null ? m.group(1) : m.group(2));
        }
        return words;
    }
}
