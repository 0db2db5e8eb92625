// Stand-in for the Firebase Auth SDK: email/password accounts and the signed-in user of this device,
// kept in <stubs.dataDir>/auth.json: {"accounts": [{"email": ..., "password": ...}], "current": email or null}.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private final File file;
    private final JSONObject state;

    /** Returns the auth state of the current stubs.dataDir, loading it afresh when the folder changed. */
    public static synchronized FirebaseAuth getInstance() {
        File file = new File(System.getProperty("stubs.dataDir",
                new File(System.getProperty("java.io.tmpdir"), "india-stub-data").getPath()), "auth.json");
        if (instance == null || !instance.file.equals(file)) instance = new FirebaseAuth(file);
        return instance;
    }

    private FirebaseAuth(File file) {
        this.file = file;
        try {
            state = file.isFile()
                    ? new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"))
                    : new JSONObject().put("accounts", new JSONArray());
        } catch (IOException | JSONException e) {
            throw new RuntimeException("cannot read " + file, e);
        }
    }

    /** The signed-in user, or null when signed out. */
    public synchronized FirebaseUser getCurrentUser() {
        return state.isNull("current") ? null : new FirebaseUser(state.optString("current"));
    }

    public synchronized void signOut() {
        setCurrent(null);
    }

    /** Succeeds for a pair listed in accounts and makes that account the current user. */
    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        JSONArray accounts = state.optJSONArray("accounts");
        for (int i = 0; accounts != null && i < accounts.length(); i++) {
            JSONObject account = accounts.optJSONObject(i);
            if (account.optString("email").equalsIgnoreCase(email) && account.optString("password").equals(password)) {
                setCurrent(account.optString("email"));
                FirebaseUser user = getCurrentUser();
                return Tasks.forResult(() -> user);
            }
        }
        // The real SDK fails with a FirebaseAuthException subclass and rejects an empty email or
        // password before any lookup.
        return Tasks.forException(new Exception("The email address or the password is wrong."));
    }

    private void setCurrent(String email) {
        try {
            state.put("current", email == null ? JSONObject.NULL : email);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), state.toString(2).replace("\\/", "/").getBytes("UTF-8"));
        } catch (IOException | JSONException e) {
            throw new RuntimeException("cannot save " + file, e);
        }
    }
}
