/*
 * Shows a French or English form for editing a member profile, prefills it from a JSON array
 * passed in the launching intent, and posts the edited values to a web endpoint. On creation the
 * language index is read from a private file, loadLANG fills the labels and the option arrays, and
 * spinner adapters are built over those arrays. Each JSON record then sets text fields and selects
 * spinner rows by matching their text. On Update, the click handler collects localized error text
 * in one label and builds an assignment string, and it sends a request only when that error text
 * is empty. The Volley queue is created on first send and stopped in onDestroy.
 */
package com.example.ppedmas;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputLayout;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the shared state used by the setup in onCreate and by the Update click handler: the
 * language index, the option arrays and the string table.
 */
public class UpdateProfile extends AppCompatActivity {

    /**
     * Spinner option arrays, assigned only by loadLANG for language 0 or 1. Entry 0 of each is "",
     * so position 0 means nothing was chosen; the validation checks rely on that.
     */
    public String[] countryitems, regionitems, typeitems, elevelitems, items, litems;
    /**
     * Row index into LANG, set once in onCreate from LanguageID.txt; 0 gives the French strings
     * and 1 the English ones, as initializeLANG fills them.
     */
    public int langID;
    /**
     * Created lazily on the first valid submit and reused for later ones; still null if the user
     * never submits.
     */
    private RequestQueue queue;

    /**
     * Only rows 0 and 1, columns 0 to 20, are filled by initializeLANG; every other entry stays
     * null.
     */
    public String[][] LANG = new String[5][100];//first index: language, second index: string id
    /**
     * Columns 0 to 13 are screen labels and hints used by loadLANG. Columns 14 to 20 are
     * validation messages that the click handler appends to one label; the bars and trailing
     * spaces keep the joined messages apart.
     */
    public void initializeLANG()
    {
        //LANG[][1] is for English. LANG[][0] is for FRENCH
        LANG[1][0] = "UPDATE PROFILE";
        LANG[1][1] = "username here...";
        LANG[1][2] = "Full Name*";
        LANG[1][3] = "Gender*";
        LANG[1][4] = "Year of Birth";
        LANG[1][5] = "Country*";
        LANG[1][6] = "Region*";
        LANG[1][7] = "Town";
        LANG[1][8] = "Telephone";
        LANG[1][9] = "Email";
        LANG[1][10] = "Educational Level";
        LANG[1][11] = "Profession*";
        LANG[1][12] = "Language Option*";
        LANG[1][13] = "Update";

        // Validation messages start at index 14, and the click handler reads them by these exact
        // indices, so the numbering must stay in step with it.
        LANG[1][14] = "|Please provide your Full Name|  ";
        LANG[1][15] = "|Please provide your Gender|  ";
        LANG[1][16] = "|Please provide a valid year of birth|  ";
        LANG[1][17] = "|Please select a valid region|  ";
        LANG[1][18] = "|Please select a valid country|  ";
        LANG[1][19] = "|Please select a profession|  ";
        LANG[1][20] = "|Please select a preferred language|  ";

        LANG[0][0] = "METTRE À JOUR LE PROFIL";
        LANG[0][1] = "nom d'utilisateur ici...";
        LANG[0][2] = "Nom et prénom";
        LANG[0][3] = "Genre*";
        LANG[0][4] = "Année de naissance";
        LANG[0][5] = "Pays*";
        LANG[0][6] = "Région*";
        LANG[0][7] = "Ville";
        LANG[0][8] = "Téléphone";
        LANG[0][9] = "Adresse e-mail";
        LANG[0][10] = "Niveau d'éducation";
        LANG[0][11] = "Profession*";
        LANG[0][12] = "Option de langue*";
        LANG[0][13] = "Mise à jour";

        LANG[0][14] = "|Veuillez fournir votre nom complet|  ";
        LANG[0][15] = "|Veuillez indiquer votre sexe|  ";
        LANG[0][16] = "|Veuillez fournir une année de naissance valide|  ";
        LANG[0][17] = "|Veuillez sélectionner une région valide|  ";
        LANG[0][18] = "|Veuillez sélectionner un pays valide|  ";
        LANG[0][19] = "|Veuillez sélectionner une profession|  ";
        LANG[0][20] = "|Veuillez sélectionner une langue préférée|  ";
    }

    /**
     * Expects LangID to be 0 or 1. A value of 2 to 4 leaves labels null and the option arrays
     * unassigned, and 5 or more throws ArrayIndexOutOfBoundsException. It must run after
     * setContentView, since it looks up the views, and before the adapters are built.
     */
    public void loadLANG(int LangID)
    {
        initializeLANG();

        TextView lbltitle = findViewById(R.id.title);
        lbltitle.setText(LANG[LangID][0]);

        TextView lblusername = findViewById(R.id.username);
        lblusername.setText(LANG[LangID][1]);

        EditText lblfullname = findViewById(R.id.fullname);
        // The hint is set on both the EditText and its enclosing TextInputLayout; the same pairing
        // is repeated for year of birth, town, telephone and email.
        lblfullname.setHint(LANG[LangID][2]);

        TextInputLayout lblfullname_box = findViewById(R.id.fullname_box);
        lblfullname_box.setHint(LANG[LangID][2]);

        TextView lblgenderCaption = findViewById(R.id.genderCaption);
        lblgenderCaption.setText(LANG[LangID][3]);

        EditText lblyear_of_birth = findViewById(R.id.dob);
        lblyear_of_birth.setHint(LANG[LangID][4]);

        TextInputLayout lblyear_of_birth_box = findViewById(R.id.dob_box);
        lblyear_of_birth_box.setHint(LANG[LangID][4]);

        TextView lblcountry = findViewById(R.id.countryCaption);
        lblcountry.setText(LANG[LangID][5]);

        TextView lblRegionCaption = findViewById(R.id.regionCaption);
        lblRegionCaption.setText(LANG[LangID][6]);

        EditText lbltown = findViewById(R.id.commune);
        lbltown.setHint(LANG[LangID][7]);

        TextInputLayout lbltown_box = findViewById(R.id.commune_box);
        lbltown_box.setHint(LANG[LangID][7]);

        EditText lbltelephone = findViewById(R.id.telephone);
        lbltelephone.setHint(LANG[LangID][8]);

        TextInputLayout lbltelephone_box = findViewById(R.id.telephone_box);
        lbltelephone_box.setHint(LANG[LangID][8]);

        EditText lblEmail = findViewById(R.id.email);
        lblEmail.setHint(LANG[LangID][9]);

        TextInputLayout lblEmail_box = findViewById(R.id.email_box);
        lblEmail_box.setHint(LANG[LangID][9]);

        TextView lbleducational_levelCaption = findViewById(R.id.educationallevelCaption);
        lbleducational_levelCaption.setText(LANG[LangID][10]);

        TextView lblprofessionCaption = findViewById(R.id.usertypeCaption);
        lblprofessionCaption.setText(LANG[LangID][11]);

        TextView lbllangCaption = findViewById(R.id.langCaption);
        lbllangCaption.setText(LANG[LangID][12]);

        Button lblupdate = findViewById(R.id.update);
        lblupdate.setText(LANG[LangID][13]);

        // Stored profile values are matched against these arrays by exact text in onCreate. A
        // value saved in the other language does not match: for example, "Homme" is not found in
        // the English gender array, and getPosition returns -1.
        if (LangID == 1) {
            litems = new String[]{"", "French", "English"};
            elevelitems = new String[]{"", "High School", "Graduate", "Postgraduate"};
            typeitems = new String[]{"", "Farmer", "Extension Officer", "Researcher", "Student", "Others"};
            // Country and region names are the same in both languages, so those stored values
            // match whichever language is active.
            countryitems = new String[]{"", "Burkina Faso"};
            items = new String[]{"", "Male", "Female"};
            regionitems = new String[]{"", "Boucle du Mouhoun", "Cascades", "Centre", "Centre-Est", "Centre-Nord", "Centre-Ouest", "Centre-Sud", "Est", "Hauts-Bassins", "Nord", "Plateau-Central", "Sahel", "Sud-Ouest"};
        }

        if (LangID == 0) {
            litems = new String[]{"", "Français", "Anglais"};
            elevelitems = new String[]{"", "Lycée", "Diplômé", "Études supérieures"};
            typeitems = new String[]{"", "Agriculteur", "Agent de vulgarisation", "Chercheur", "Étudiant", "Autres"};
            countryitems = new String[]{"", "Burkina Faso"};
            items = new String[]{"", "Homme", "Femme"};
            regionitems = new String[]{"", "Boucle du Mouhoun", "Cascades", "Centre", "Centre-Est", "Centre-Nord", "Centre-Ouest", "Centre-Sud", "Est", "Hauts-Bassins", "Nord", "Plateau-Central", "Sahel", "Sud-Ouest"};
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_profile);

        // readLanguageID prefixes each line with a newline, so a file holding "1" yields "\n1",
        // which trim turns into "1", giving English. A missing file yields "", and parseInt then
        // throws NumberFormatException.
        langID = Integer.parseInt(readLanguageID(getApplicationContext()).trim());
        loadLANG(langID);

        Spinner gender = findViewById(R.id.gender);
        // ArrayAdapter.getPosition compares entries with equals, so the prefill below needs the
        // stored text to match an entry exactly, including case.
        ArrayAdapter genderAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, items);
        gender.setAdapter(genderAdapter);

        Spinner country = findViewById(R.id.country);
        ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, countryitems);
        country.setAdapter(countryAdapter);

        Spinner usertype = findViewById(R.id.usertype);
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, typeitems);
        usertype.setAdapter(typeAdapter);

        Spinner educationallevel = findViewById(R.id.educationallevel);
        ArrayAdapter<String> elevelAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, elevelitems);
        educationallevel.setAdapter(elevelAdapter);

        Spinner lang = findViewById(R.id.lang);
        ArrayAdapter<String> langAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, litems);
        lang.setAdapter(langAdapter);

        Spinner region = findViewById(R.id.region);
        ArrayAdapter<String> regionAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, regionitems);
        region.setAdapter(regionAdapter);

        //filling the form Fields with member info
        TextView lbluser = findViewById(R.id.username);
        EditText txtfullname = findViewById(R.id.fullname);
        Spinner spngender = findViewById(R.id.gender);
        EditText txtDOB = findViewById(R.id.dob);
        EditText txtCommune = findViewById(R.id.commune);
        Spinner spnregion = findViewById(R.id.region);
        Spinner spncountry = findViewById(R.id.country);
        Spinner spnusertype = findViewById(R.id.usertype);
        EditText txttelephone = findViewById(R.id.telephone);
        EditText txtEmail = findViewById(R.id.email);
        Spinner spneducationallevel = findViewById(R.id.educationallevel);
        Spinner spnlang = findViewById(R.id.lang);
        String tempstring = "";

        // Expected to be a JSON array of objects with string keys F0 to F11. Every record
        // overwrites the same fields, so with several records the last one wins; an empty array
        // leaves the form blank.
        String jsonresponse = getIntent().getStringExtra("website_response");
        try {
            JSONArray jArray = new JSONArray(jsonresponse);
            for (int x = 0; x < jArray.length(); x++) {
                JSONObject rec = jArray.getJSONObject(x);
                lbluser.setText(rec.getString("F0"));
                txtfullname.setText(rec.getString("F1"));
                tempstring = rec.getString("F2");
                // For example, "Female" with the English array gives position 2, which selects
                // that row.
                int gposition = genderAdapter.getPosition(tempstring);
                spngender.setSelection(gposition);
                tempstring = rec.getString("F3");
                // An empty F3 leaves the year-of-birth field empty, so its localized hint stays
                // visible.
                if (!tempstring.isEmpty()) {
                    txtDOB.setText(tempstring);
                }
                txtCommune.setText(rec.getString("F4"));
                tempstring = rec.getString("F5");
                int rposition = regionAdapter.getPosition(tempstring);
                spnregion.setSelection(rposition);
                tempstring = rec.getString("F6");
                int cposition = countryAdapter.getPosition(tempstring);
                spncountry.setSelection(cposition);
                tempstring = rec.getString("F7");
                int uposition = typeAdapter.getPosition(tempstring);
                spnlang.setSelection(uposition);
                spnusertype.setSelection(uposition);
                txttelephone.setText(rec.getString("F8"));
                txtEmail.setText(rec.getString("F9"));
                tempstring = rec.getString("F10");
                int eposition = elevelAdapter.getPosition(tempstring);
                spneducationallevel.setSelection(eposition);
                tempstring = rec.getString("F11");
                int lposition = langAdapter.getPosition(tempstring);
                // This selection from F11 replaces the one made for this spinner from F7 a few
                // lines above.
                spnlang.setSelection(lposition);
            }
        } catch (JSONException e) {
            // getString throws if a key is missing, so fields set before the failing key keep
            // their values. The toast shows the last field value that was read, followed by the
            // exception message.
            tempstring = tempstring + e.getMessage();
            Toast.makeText(getApplicationContext(), tempstring, Toast.LENGTH_LONG).show();
        }

        // These lookups return the same views as above; they are declared final so the anonymous
        // click listener can capture them.
        final EditText fullname = findViewById(R.id.fullname);
        final Spinner gender1 = findViewById(R.id.gender);
        final EditText DOB = findViewById(R.id.dob);
        final EditText Commune = findViewById(R.id.commune);
        final Spinner spnregion1 = findViewById(R.id.region);
        final Spinner spncountry1 = findViewById(R.id.country);
        final Spinner spnusertype1 = findViewById(R.id.usertype);
        final EditText telephone = findViewById(R.id.telephone);
        final EditText Email = findViewById(R.id.email);
        final Spinner spneducationallevel1 = findViewById(R.id.educationallevel);
        final Spinner lang1 = findViewById(R.id.lang);
        final TextView errorNotification1 = findViewById(R.id.error);
        // The member id is read once, when the activity is created, and trimmed to drop the
        // leading newline that readFromFile adds; it becomes the where clause of each update.
        String user = readFromFile(getApplicationContext()).trim();

        Button UpdateButton = findViewById(R.id.update);
        UpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // errMsg restarts empty on every click, and the label is cleared first so messages
                // from an earlier attempt disappear.
                String errMsg = "";
                errorNotification1.setText(errMsg);
                String sqlvalues = "";

                if (fullname.getText().toString().isEmpty()) {
                    errMsg += LANG[langID][14];
                    errorNotification1.setText(errMsg);
                }
                String temp = fullname.getText().toString();
                // Full name is always the first clause and has no leading comma; every later
                // clause starts with ", ", so this order keeps the list well formed even when
                // optional fields are left out.
                sqlvalues += " fullname = '" + temp + "'";
                // Any text MyUtils.catchQuote returns for a value is appended to errMsg, so a
                // non-empty result blocks the submit just like a validation message.
                errMsg += MyUtils.catchQuote(temp);
                errorNotification1.setText(errMsg);

                // Position 0 is the blank entry, so a gender must be chosen explicitly.
                if (gender1.getSelectedItemPosition() > 0) {
                    temp = gender1.getSelectedItem().toString();
                    sqlvalues += ", gender = '" + temp + "'";
                } else {
                    errMsg += LANG[langID][15];
                    errorNotification1.setText(errMsg);
                }

                // Year of birth is required here even though its label has no asterisk; an empty
                // field adds message 16.
                if (!DOB.getText().toString().isEmpty()) {
                    temp = DOB.getText().toString();
                    sqlvalues += ", dob = '" + temp + "'";
                    errMsg += MyUtils.catchQuote(temp);
                    errorNotification1.setText(errMsg);
                } else {
                    errMsg += LANG[langID][16];
                    errorNotification1.setText(errMsg);
                }

                if (!Commune.getText().toString().isEmpty()) {
                    temp = Commune.getText().toString();
                    sqlvalues += ", commune = '" + temp + "'";
                    errMsg += MyUtils.catchQuote(temp);
                    errorNotification1.setText(errMsg);
                }



                // A blank region adds message 17, and the blank value is still appended below.
                // Since errMsg is then non-empty, that clause is never sent.
                if (spnregion1.getSelectedItemPosition() <= 0) {
                    errMsg += LANG[langID][17];
                    errorNotification1.setText(errMsg);
                }
                temp = spnregion1.getSelectedItem().toString();
                sqlvalues += ", region = '" + temp + "'";



                if (spncountry1.getSelectedItemPosition() <= 0) {
                    errMsg += LANG[langID][18];
                    errorNotification1.setText(errMsg);
                }
                temp = spncountry1.getSelectedItem().toString();
                sqlvalues += ", country = '" + temp + "'";



                // The same pattern applies to profession: it is appended even when blank, and the
                // message blocks the send.
                if (spnusertype1.getSelectedItemPosition() <= 0) {
                    errMsg += LANG[langID][19];
                    errorNotification1.setText(errMsg);
                }

                String type = spnusertype1.getSelectedItem().toString();
                sqlvalues += ", usertype = '" + type + "'";

                // Telephone, email and town are optional: an empty field leaves its column out of
                // the update, so the stored value stays unchanged.
                if (!telephone.getText().toString().isEmpty()) {
                    temp = telephone.getText().toString();
                    sqlvalues += ", telephone = '" + temp + "'";
                    errMsg += MyUtils.catchQuote(temp);
                    errorNotification1.setText(errMsg);
                }

                if (!Email.getText().toString().isEmpty()) {
                    temp = Email.getText().toString();
                    sqlvalues += ", email = '" + temp + "'";
                    errMsg += MyUtils.catchQuote(temp);
                    errorNotification1.setText(errMsg);
                }

                // Educational level is optional, and the blank entry leaves that column out.
                if (spneducationallevel1.getSelectedItemPosition() > 0) {
                    temp = spneducationallevel1.getSelectedItem().toString();
                    sqlvalues += ", educationallevel = '" + temp + "'";
                }

                // The language spinner must have a non-blank choice; its text is stored as shown,
                // for example "Anglais" when the form is in French.
                if (lang1.getSelectedItemPosition() == 0) {
                    errMsg += LANG[langID][20];
                    errorNotification1.setText(errMsg);
                }

                String selectedlang = lang1.getSelectedItem().toString();
                sqlvalues += ", language = '" + selectedlang + "'";
                errMsg += MyUtils.catchQuote(selectedlang);
                errorNotification1.setText(errMsg);

                // Only a click that produced no messages sends a request. For example, a name of
                // A, Male, and the other required fields give "update tblmember set  fullname =
                // 'A', gender = 'Male', ... where memberid = '<id>'".
                if (errMsg.isEmpty()) {
                    final String PassSql = "update tblmember set " + sqlvalues + " where memberid = '" + user + "'";
                    // One queue is kept for the whole life of the activity and reused by later
                    // clicks.
                    if (queue == null) {
                        queue = Volley.newRequestQueue(getApplicationContext());
                    }
                    // The endpoint is the web_path string resource followed by insert_update.php.
                    String url = getResources().getString(R.string.web_path)+ "insert_update.php";
                    StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    // An empty body counts as success and opens MenuActivity; this
                                    // activity is not finished, so it stays on the back stack.
                                    if (response.isEmpty()) {
                                        Intent intent = new Intent(getApplicationContext(), MenuActivity.class);
                                        startActivity(intent);
                                    } else {
                                        // Any response containing "DOB", in any letter case,
                                        // clears the error label instead of showing the text; all
                                        // other responses are shown as they are.
                                        if (response.toUpperCase().indexOf("DOB") >= 0) {
                                            errorNotification1.setText("");
                                        } else {
                                            errorNotification1.setText(response);
                                        }
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Network and HTTP failures show the VolleyError's toString
                                    // text in the same error label.
                                    errorNotification1.setText(error.toString());
                                }

                            }) {
                        @Override
                        public Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("pass_sql", PassSql);

                            return params;
                        }
                    };
                    // The request runs asynchronously, and Volley delivers the listeners above on
                    // the main thread, so they can update views directly.
                    queue.add(stringRequest);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatch threads; the null check covers activities where
        // nothing was ever submitted.
        if (queue != null) {
            queue.stop();
        }
        super.onDestroy();
    }

    /**
     * Reads the app-private config.txt. A missing or unreadable file is logged and yields "".
     */
    public String readFromFile(Context context) {
        String ret = "";

        try (InputStream inputStream = context.openFileInput("config.txt")) {

            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();


                // Each line is prefixed with "\n", so a one-line file holding abc returns "\nabc";
                // callers trim the result before use.
                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    stringBuilder.append("\n").append(receiveString);
                }

                ret = stringBuilder.toString();
            }
        }
        catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());
        }

        return ret;

    }

    /**
     * Reads the app-private LanguageID.txt in the same way as readFromFile: each line is prefixed
     * with a newline, and a missing file yields "". onCreate trims the result and parses it into
     * langID.
     */
    public String readLanguageID(Context context) {
        String ret = "";

        try (InputStream inputStream = context.openFileInput("LanguageID.txt")) {

            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();


                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    stringBuilder.append("\n").append(receiveString);
                }

                ret = stringBuilder.toString();
            }
        }
        catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());
        }

        return ret;
    }
}
