package com.zalrerix.lelink2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

/**
 * README's start command: launches the app as Android would and, for each line of the actions file
 * (-Dactions=FILE), acts as a user: "tap <id or text>", "type <id> <text>", "page <pager id> <index>"
 * (swipe to a page), "back", "wait <ms>", "restart" (start the app again, keeping what it stored),
 * "sms <field id> <+86 number>" (type the code that the cloud stand-in last texted to that number),
 * "scroll <list id>" (scroll the on-screen list to its end), "press <id>" (touch the on-screen view),
 * "seek <id> <progress>", "contact <number> <name>" (a contact on the phone),
 * "captcha <field id>" (type the text of the last captcha image), "mail <address> <password>" (open the
 * last link mailed there and set that password in its form), "start <activity class>" (open a screen that
 * nothing in the app starts),
 * "hold <id> <ms>" (hold a finger on a view), "swipe <id> <dx> <dy>" (drag a finger from a view's middle),
 * "record <mobile> <minutes ago> [card]" (the cameras of that account record a 30 s clip that started then;
 * with "card" onto their SD card only),
 * "item <list id> <index>" (tap a row or grid cell), "alarm <mobile> <camera id>" (that camera of the account detects motion now),
 * "item <id or text>" / "longpress <id or text>" (tap / long-press that list row), "link <text>" (follow a link of the shown web page),
 * "turn <wheel id> <index>" (turn a picker wheel to that item),
 * "wifi <ssid> <password>" (a Wi-Fi network around, the phone joins it), "wifi <ssid>" or "wifi camera" (the phone
 * joins that network or the camera's access point), "camera new|reset" (another camera unboxed, or the reset button),
 * "qr" (the camera reads the QR code on screen); the camera hears what the phone plays,
 * "cloud <mobile> <days>" (the cameras of that account get that many days of cloud storage, as a paid plan would give),
 * "release <version name> <notes>" (a newer build of the app is published), "phone <mobile> <password>" (another phone
 * signs in to that account), "notice <mobile> online|drop <camera id>" or "notice <mobile> marketing" (the cloud sends
 * the account that notice), "rate <KB/s>" (the cloud sends clip media at that rate; 0: at once).
 * After the start and each action it prints the screen and writes target/screens/NN.png.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost().start();
        String file = System.getProperty("actions", "");
        List<String> actions = file.isEmpty() || file.startsWith("${") ? Collections.<String>emptyList()
                : Files.readAllLines(new File(file).toPath(), StandardCharsets.UTF_8);
        show(host, 0, "start");
        int step = 0;
        for (String line : actions) {
            String[] words = line.trim().split("\\s+", 3);
            if (words[0].isEmpty() || words[0].startsWith("#")) continue;
            switch (words[0]) {
                case "tap": host.tap(line.trim().substring(4).trim()); break;
                case "type": host.type(words[1], words.length > 2 ? words[2] : ""); break;
                case "back": host.back(); break;
                case "page": host.page(words[1], Integer.parseInt(words[2])); break;
                case "restart": host.restart(); break;
                case "sms": host.sms(words[1], words[2]); break;
                case "wait": host.settle(Long.parseLong(words[1])); break;
                case "scroll": host.scroll(words[1]); break;
                case "press": host.press(host.onScreen(words[1])); break;
                case "seek": host.seek(words[1], Integer.parseInt(words[2])); break;
                case "contact": host.contact(words[1], words.length > 2 ? words[2] : words[1]); break;
                case "captcha": host.captcha(words[1]); break;
                case "mail": host.mailLink(words[1], words[2]); break;
                case "start": host.startActivity(words[1]); break;
                case "gesture": host.gesture(words[1], words[2]); break;
                case "hold": host.hold(words[1], Long.parseLong(words[2])); break;
                case "swipe": host.swipe(words[1], Integer.parseInt(words[2].split("\\s+")[0]), Integer.parseInt(words[2].split("\\s+")[1])); break;
                case "record":
                    for (org.json.JSONObject c : standin.CloudStandIn.store().cameras(standin.CloudStandIn.store().byMobile("86", words[1])).values()) {
                        java.util.Date start = new java.util.Date(System.currentTimeMillis() - Long.parseLong(words[2].split("\\s+")[0]) * 60000);
                        if (words[2].endsWith(" card")) standin.ClipsRoutes.record(c, start, 30, false);
                        else standin.ClipsRoutes.record(c, start, 30);
                    }
                    break;
                case "item":
                    if (words.length == 3 && words[2].matches("\\d+")) host.tapItem(words[1], Integer.parseInt(words[2]));
                    else host.tapItem(line.trim().substring(5).trim(), false);
                    break;
                case "alarm": standin.MessagesRoutes.alarm(standin.CloudStandIn.store().byMobile("86", words[1]), words[2], System.currentTimeMillis() / 1000); break;
                case "longpress": host.tapItem(line.trim().substring(10).trim(), true); break;
                case "link": host.link(line.trim().substring(5).trim()); break;
                case "turn": host.turn(words[1], Integer.parseInt(words[2])); break;
                case "wifi": if (words.length > 2) host.wifi(words[1], words[2]); else host.joinWifi(words[1].equals("camera") ? standin.CameraStandIn.accessPoint() : words[1]); break;
                case "camera": if (words[1].equals("new")) standin.CameraStandIn.unbox(); else standin.CameraStandIn.reset(); host.settle(300); break;
                case "qr": host.showQrCode(); break;
                case "cloud":
                    for (org.json.JSONObject c : standin.CloudStandIn.store().cameras(standin.CloudStandIn.store().byMobile("86", words[1])).values())
                        standin.MineRoutes.addDays(c, Integer.parseInt(words[2]));
                    break;
                case "release": standin.MineRoutes.publish(words[1], words.length > 2 ? words[2] : ""); break;
                case "phone": System.out.println("other phone: " + host.otherPhone(words[1], words[2])); break;
                case "notice":
                    String[] n = words[2].split("\\s+");
                    standin.MessagesRoutes.notice(standin.CloudStandIn.store().byMobile("86", words[1]), n[0], n.length > 1 ? n[1] : null);
                    break;
                case "rate": standin.ClipsRoutes.rate = Integer.parseInt(words[1]); break;
                default: throw new IllegalArgumentException("unknown action: " + line);
            }
            show(host, ++step, line.trim());
        }
    }

    private static void show(AppHost host, int step, String action) throws Exception {
        File png = new File("target/screens/" + String.format("%02d", step) + ".png");
        host.screenshot(png);
        System.out.println("== " + step + ": " + action + " -> " + png);
        System.out.print(host.describe());
    }
}
