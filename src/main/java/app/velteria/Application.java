package app.velteria;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class Application extends android.app.Application {

    private static Application instance;

    public static boolean isOpenConnect = false;
    public static boolean isConnected = false;

    // the Firestore document holding so_url and reset_url
    public DocumentReference ref;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ref = FirebaseFirestore.getInstance().collection("config").document("urls");
    }

    public static Application getInstance() {
        return instance;
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    // kept in the app's own files, where LoginActivity reads it back as "username~~password"
    public void writeCredentialsFile(String username, String password) {
        writeFile(new File(getFilesDir(), "velteria"), "cred.txt", username + "~~" + password);
    }

    public void writeUDIDToSDFile(String udid) {
        writeFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/velteria"), "udid.txt", udid);
    }

    private void writeFile(File dir, String name, String text) {
        dir.mkdirs();
        try (FileWriter writer = new FileWriter(new File(dir, name))) {
            writer.write(text);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void runInBackground(Runnable runnable) {
        new Thread(runnable).start();
    }
}
