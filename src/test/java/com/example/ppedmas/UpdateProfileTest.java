/*
 * Checks the profile screen under Robolectric: open() writes the member and language files and
 * builds the activity with a login-style JSON record, and the tests read labels, fields and
 * spinners back through the view helpers. tapUpdateAndIdle() taps Update and pumps the main looper
 * so answers to the request can arrive. Tests that need saving start a WebServer on web_path after
 * open(), since that address comes from the screen's resources, and stop it in finally; tests
 * without one see either no request or Volley's connection error.
 */
package com.example.ppedmas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateProfileTest {

    /**
     * A record in the login's form: F0 memberid, then fullname, gender, dob, commune, region,
     * country, profession, telephone, email, education and language, with English item names so
     * the English screen can select them.
     */
    private static final String AMINA = "[{\"F0\":\"amina\",\"F1\":\"Amina Ouedraogo\",\"F2\":\"Female\",\"F3\":\"1990\","
            + "\"F4\":\"Koudougou\",\"F5\":\"Centre-Ouest\",\"F6\":\"Burkina Faso\",\"F7\":\"Farmer\",\"F8\":\"70112233\","
            + "\"F9\":\"amina@example.com\",\"F10\":\"Graduate\",\"F11\":\"English\"}]";
    /**
     * Same layout with French item names, for the screen opened with language "0".
     */
    private static final String ISSA = "[{\"F0\":\"issa\",\"F1\":\"Issa Sawadogo\",\"F2\":\"Homme\",\"F3\":\"1985\","
            + "\"F4\":\"Ouahigouya\",\"F5\":\"Nord\",\"F6\":\"Burkina Faso\",\"F7\":\"Chercheur\",\"F8\":\"76445566\","
            + "\"F9\":\"issa@example.com\",\"F10\":\"Études supérieures\",\"F11\":\"Français\"}]";

    private UpdateProfile screen;

    private UpdateProfile open(String member, String languageID, String websiteResponse) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        write(app, "config.txt", member);
        write(app, "LanguageID.txt", languageID);
        Intent intent = new Intent(app, UpdateProfile.class).putExtra("website_response", websiteResponse);
        screen = Robolectric.buildActivity(UpdateProfile.class, intent).setup().get();
        return screen;
    }

    private static void write(Context app, String file, String text) throws Exception {
        try (OutputStream out = app.openFileOutput(file, Context.MODE_PRIVATE)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    /**
     * Works for the fields and the Update button alike, since both are TextViews.
     */
    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private String selected(int id) {
        return ((Spinner) screen.findViewById(id)).getSelectedItem().toString();
    }

    private void set(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Sleeps 20 ms and idles the main looper on each pass until answered is true or millis have
     * passed; with () -> false it always waits the full time.
     */
    private void tapUpdateAndIdle(long millis, BooleanSupplier answered) throws InterruptedException {
        screen.findViewById(R.id.update).performClick();
        for (long end = System.currentTimeMillis() + millis; !answered.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void opensInEnglishFilledFromTheRecord() throws Exception {
        open("amina", "1", AMINA);
        assertEquals("UPDATE PROFILE", text(R.id.title));
        // The labels are English because the language file holds "1"; the field values below come
        // from F1, F3, F4, F8 and F9 of the record.
        assertEquals("Full Name*", ((TextInputLayout) screen.findViewById(R.id.fullname_box)).getHint().toString());
        assertEquals("Profession*", text(R.id.usertypeCaption));
        assertEquals("Update", text(R.id.update));
        assertEquals("amina", text(R.id.username));
        assertEquals("Amina Ouedraogo", text(R.id.fullname));
        assertEquals("1990", text(R.id.dob));
        assertEquals("Koudougou", text(R.id.commune));
        assertEquals("70112233", text(R.id.telephone));
        assertEquals("amina@example.com", text(R.id.email));
        assertEquals("Female", selected(R.id.gender));
        assertEquals("Centre-Ouest", selected(R.id.region));
        assertEquals("Burkina Faso", selected(R.id.country));
        assertEquals("Farmer", selected(R.id.usertype));
        assertEquals("Graduate", selected(R.id.educationallevel));
        assertEquals("English", selected(R.id.lang));
    }

    @Test
    public void opensInFrenchWithFrenchItems() throws Exception {
        open("issa", "0", ISSA);
        assertEquals("METTRE À JOUR LE PROFIL", text(R.id.title));
        assertEquals("Mise à jour", text(R.id.update));
        assertEquals("Homme", selected(R.id.gender));
        assertEquals("Chercheur", selected(R.id.usertype));
        assertEquals("Études supérieures", selected(R.id.educationallevel));
        assertEquals("Français", selected(R.id.lang));
    }

    @Test
    public void aResponseThatIsNotJsonEndsInAToast() throws Exception {
        open("amina", "1", "<html>login failed</html>");
        // The HTML body cannot be parsed as a JSON array, and the toast text mentions JSONArray.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("JSONArray"));
    }

    @Test
    public void missingValuesAreListedInTheScreensLanguageAndNothingIsSent() throws Exception {
        open("amina", "1", AMINA);
        set(R.id.fullname, "");
        set(R.id.dob, "");
        // Position 0 counts as nothing chosen; education is left as it was, so it has no message
        // below.
        for (int id : new int[]{R.id.gender, R.id.region, R.id.country, R.id.usertype, R.id.lang}) {
            ((Spinner) screen.findViewById(id)).setSelection(0);
        }
        // Each missing value adds "|message|  " in field order: name, gender, year of birth,
        // region, country, profession, language; the empty dob gets the year-of-birth message.
        String expected = "|Please provide your Full Name|  |Please provide your Gender|  |Please provide a valid year of birth|  "
                + "|Please select a valid region|  |Please select a valid country|  |Please select a profession|  "
                + "|Please select a preferred language|  ";
        // No server runs here, so a request sent during the full second would put Volley's error
        // in the error view; the exact match shows none was sent.
        tapUpdateAndIdle(1000, () -> false);
        assertEquals(expected, text(R.id.error));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aQuoteIsRefusedAndNothingIsSent() throws Exception {
        open("amina", "1", AMINA);
        set(R.id.commune, "Bobo'");
        tapUpdateAndIdle(1000, () -> false);
        // The only error is the quote message for commune, since every other value stays valid.
        assertEquals(MyUtils.catchQuote("Bobo'"), text(R.id.error));
        assertTrue(text(R.id.error).contains("'"));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void updateSavesTheMemberAndOpensTheMenu() throws Exception {
        open("amina", "1", AMINA);
        WebServer server = new WebServer(screen.getString(R.string.web_path));
        try (Connection db = DriverManager.getConnection(WebServer.DATABASE)) {
            set(R.id.fullname, "Amina Kabore");
            ((Spinner) screen.findViewById(R.id.region)).setSelection(3);
            // Waits up to 10 seconds for the menu's start; peek leaves it recorded for the
            // assertion that follows.
            tapUpdateAndIdle(10000, () -> shadowOf(screen).peekNextStartedActivity() != null);
            assertEquals(MenuActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            // Reads, through the test's own connection, the row the server just updated.
            PreparedStatement query = db.prepareStatement("SELECT fullname, region FROM tblmember WHERE memberid = ?");
            query.setString(1, "amina");
            ResultSet row = query.executeQuery();
            assertTrue(row.next());
            assertEquals("Amina Kabore", row.getString(1));
            assertEquals("Centre", row.getString(2));
        } finally {
            server.stop();
        }
    }

    @Test
    public void theDatabasesErrorIsShown() throws Exception {
        open("amina", "1", AMINA);
        WebServer server = new WebServer(screen.getString(R.string.web_path));
        try {
            set(R.id.telephone, "7011223344556677889900112233");
            tapUpdateAndIdle(10000, () -> !text(R.id.error).isEmpty());
            assertTrue(text(R.id.error), text(R.id.error).startsWith("Value too long for column \"TELEPHONE"));
            assertNull(shadowOf(screen).getNextStartedActivity());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aFailedRequestShowsVolleysError() throws Exception {
        open("amina", "1", AMINA);
        // No WebServer is started here, so nothing answers on web_path and the request fails to
        // connect.
        tapUpdateAndIdle(10000, () -> !text(R.id.error).isEmpty());
        assertTrue(text(R.id.error), text(R.id.error).startsWith("com.android.volley.NoConnectionError"));
    }
}
