// The start: runs the app here, on Robolectric as its Android host, with the stand-in of the
// app's server from stubs/. It opens UpdateProfile for a member, as the app does after its login,
// and then does what a user's fingers would, from commands typed on standard input.
package com.example.ppedmas;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * Resource names of the text fields that show() prints; view() turns each name into an id at
     * run time, so they must match the layout's ids.
     */
    private static final String[] FIELDS = {"fullname", "dob", "commune", "telephone", "email"};
    private static final String[] SPINNERS = {"gender", "region", "country", "usertype", "educationallevel", "lang"};

    /**
     * Set once in run(); view(), update() and show() all read it, so none of them can run before
     * the activity is built.
     */
    private UpdateProfile screen;

    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Built before record() runs, since its constructor loads the member table into the
        // in-memory database that record() queries.
        WebServer server = new WebServer(app.getString(R.string.web_path));
        String member = System.getProperty("member");
        // Both files are written before the activity is built; the tests show the language file
        // choosing the screen's language, "1" English and "0" French. An unset member or language
        // property makes getBytes throw a NullPointerException.
        write(app, "config.txt", member);
        write(app, "LanguageID.txt", System.getProperty("language"));
        Intent intent = new Intent(app, UpdateProfile.class).putExtra("website_response", record(member));
        screen = Robolectric.buildActivity(UpdateProfile.class, intent).setup().get();
        show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            // The limit of 3 keeps the rest of the line whole, so "set fullname Amina Kabore" sets
            // "Amina Kabore" and "pick country Burkina Faso" finds an item with a space; "set dob"
            // alone clears the field.
            String[] words = line.trim().split(" ", 3);
            if (words[0].equals("set") && words.length > 1) {
                ((EditText) view(words[1])).setText(words.length > 2 ? words[2] : "");
            } else if (words[0].equals("pick") && words.length > 2) {
                Spinner spinner = (Spinner) view(words[1]);
                // Each item is compared with the typed name; with no match the selection stays as
                // it was.
                for (int i = 0; i < spinner.getCount(); i++) {
                    if (spinner.getItemAtPosition(i).equals(words[2])) {
                        spinner.setSelection(i);
                    }
                }
            } else if (words[0].equals("update")) {
                update();
            } else if (!words[0].equals("show")) {
                // An unknown command, or an empty line, prints the usage and skips show() through
                // continue; "show" falls through to show() with no other action.
                System.out.println("usage: set FIELD TEXT | pick SPINNER ITEM | update | show | quit");
                continue;
            }
            show();
        }
        server.stop();
    }

    //the member's record as the app's login hands it on: F0 memberid, then the columns in the screen's order
    private static String record(String member) throws Exception {
        // A second connection to the same in-memory database; it sees the server's tables because
        // the server's own connection keeps that database alive.
        try (Connection db = DriverManager.getConnection(WebServer.DATABASE)) {
            PreparedStatement query = db.prepareStatement("SELECT memberid, fullname, gender, dob, commune, region, country,"
                    + " usertype, telephone, email, educationallevel, language FROM tblmember WHERE memberid = ?");
            query.setString(1, member);
            ResultSet row = query.executeQuery();
            JSONArray records = new JSONArray();
            // Each matching row becomes one object and an unknown member gives "[]". Column i + 1
            // goes to key F i, so memberid lands in F0 and language in F11, and SQL nulls become
            // empty strings.
            while (row.next()) {
                JSONObject rec = new JSONObject();
                for (int i = 0; i < 12; i++) {
                    String value = row.getString(i + 1);
                    rec.put("F" + i, value == null ? "" : value);
                }
                records.put(rec);
            }
            return records.toString();
        }
    }

    private static void write(Context app, String file, String text) throws Exception {
        try (OutputStream out = app.openFileOutput(file, Context.MODE_PRIVATE)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    private View view(String id) {
        // Looks the id up by its resource name; an unknown name finds no view, and the caller's
        // cast or method call then fails.
        return screen.findViewById(screen.getResources().getIdentifier(id, "id", screen.getPackageName()));
    }

    //taps Update, then lets the main looper run until the screen shows an error or has opened the menu
    private void update() throws InterruptedException {
        view("update").performClick();
        TextView error = (TextView) view("error");
        // At most 500 passes of 20 ms, about 10 seconds; idling the main looper runs the callbacks
        // the request posts there. peek leaves the started activity recorded, so the check below
        // can still take it.
        for (int i = 0; i < 500 && error.getText().length() == 0 && shadowOf(screen).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // getNext also removes the recorded start, so a later update does not report the same menu
        // again.
        if (shadowOf(screen).getNextStartedActivity() != null) {
            System.out.println("MenuActivity opened");
        }
    }

    private void show() throws Exception {
        System.out.println(((TextView) view("title")).getText() + " | user: " + ((TextView) view("username")).getText());
        for (String id : FIELDS) {
            System.out.println("  " + id + ": " + ((EditText) view(id)).getText());
        }
        for (String id : SPINNERS) {
            System.out.println("  " + id + ": " + ((Spinner) view(id)).getSelectedItem());
        }
        System.out.println("  error: " + ((TextView) view("error")).getText());
        View root = screen.getWindow().getDecorView();
        // Draws the whole window and overwrites target/screen.png on every call, so the file holds
        // the latest state.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream png = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("  (picture: target/screen.png)");
    }
}
